// Stand-in for Minecraft's World (class_1937): key, blocks, time of day and weather.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class class_1937 {
    private static final class_2680 AIR = new class_2680(new class_2248());
    public final boolean field_9236 = false;
    private final class_5321 key;
    private final Map<class_2338, class_2680> blocks = new ConcurrentHashMap<>();
    protected long timeOfDay;
    protected volatile boolean raining, thundering;

    protected class_1937(String id) {
        this.key = new class_5321(class_2960.method_12829(id));
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /**
     * Stores the state with no block updates or neighbor notifications, unlike Minecraft.
     */
    public void setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
    }

    public synchronized long method_8532() {
        return timeOfDay;
    }

    public boolean method_8546() {
        return thundering;
    }

    public boolean method_8419() {
        return raining;
    }

    public class_5321 method_27983() {
        return key;
    }

    public abstract void method_43128(class_1657 source, double x, double y, double z, class_3414 sound,
                                      class_3419 category, float volume, float pitch);
}
