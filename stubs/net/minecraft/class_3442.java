// Stand-in for Minecraft's ServerStatHandler (class_3442): a player's statistics.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3442 {
    private final Map<class_3445<?>, Integer> values = new ConcurrentHashMap<>();

    public void method_15023(class_1657 player, class_3445<?> stat, int value) {
        values.put(stat, value);
    }

    /**
     * The tick: both time statistics count up one, as in the game.
     */
    void tick() {
        for (class_2960 id : new class_2960[]{class_3468.field_15429, class_3468.field_15400}) {
            values.merge(class_3468.field_15419.method_14956(id), 1, Integer::sum);
        }
    }

    int get(class_2960 id) {
        return values.getOrDefault(class_3468.field_15419.method_14956(id), 0);
    }
}
