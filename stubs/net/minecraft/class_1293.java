// Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect that runs down a tick at a time.
package net.minecraft;

public class class_1293 {
    final class_2960 effect;
    int duration;
    final int amplifier;

    public class_1293(class_2960 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override
    public String toString() {
        return effect.path() + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
