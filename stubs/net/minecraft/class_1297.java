// Stand-in for Minecraft's Entity (class_1297): identity, world and position.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final UUID uuid;
    private final String name;
    private final class_3218 world;
    /**
     * Position never changes here, where a Minecraft entity's does.
     */
    private final double x = 0.5, y = 64.0, z = 0.5;

    protected class_1297(UUID uuid, String name, class_3218 world) {
        this.uuid = uuid;
        this.name = name;
        this.world = world;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_5705(float tickDelta) {
        return 0.0f;
    }
}
