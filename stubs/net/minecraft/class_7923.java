// Stand-in for Minecraft's Registries (class_7923): the particle types and sounds the mod names.
package net.minecraft;

/**
 * Holds just two particle types and two sounds, registered once when the class loads.
 */
public final class class_7923 {
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>();
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        for (String particle : new String[]{"happy_villager", "end_rod"}) {
            field_41180.register(particle, new class_2400(particle));
        }
        for (String sound : new String[]{"block.note_block.chime", "entity.experience_orb.pickup"}) {
            field_41172.register(sound, new class_3414(class_2960.method_12829(sound)));
        }
    }

    private class_7923() {
    }
}
