// Stand-in for Minecraft's LivingEntity (class_1309): health and status effects.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class class_1309 extends class_1297 {
    private volatile float health = 20.0f;
    final List<class_1293> effects = new CopyOnWriteArrayList<>();

    protected class_1309(UUID uuid, String name, class_3218 world) {
        super(uuid, name, world);
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return 20.0f;
    }

    /**
     * A new instance of an effect the entity already has replaces it.
     */
    public boolean method_6092(class_1293 effect) {
        effects.removeIf(existing -> existing.effect.equals(effect.effect));
        return effects.add(effect);
    }

    float health() {
        return health;
    }

    void tickEffects() {
        effects.forEach(effect -> effect.duration--);
        effects.removeIf(effect -> effect.duration <= 0);
    }
}
