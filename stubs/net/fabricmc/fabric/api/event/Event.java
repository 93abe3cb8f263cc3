// Stand-in for Fabric API's Event: its listeners, which the stand-in server fires.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public Event() {
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }

    /**
     * Events are static, so a new server in the same JVM drops the listeners of the last one.
     */
    public static void resetAll() {
        ALL.forEach(event -> event.listeners.clear());
    }
}
