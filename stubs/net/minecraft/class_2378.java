// Stand-in for Minecraft's Registry (class_2378): values by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain class here, where Minecraft's Registry is an interface.
 */
public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    T register(String id, T value) {
        entries.put(class_2960.method_12829(id), value);
        return value;
    }

    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    public T method_63535(class_2960 id) {
        return entries.get(id);
    }
}
