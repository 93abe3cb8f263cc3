// Stand-in for Minecraft's ServerBossBar (class_3213): who sees the bar; changes are printed once a tick.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;
import net.minecraft.server.MinecraftServer;

/**
 * Unlike the game's boss bar, which sends packets to its players, a change here only records the
 * bar in a static set that each tick prints and empties; setting visibility counts as a change
 * even when the value is the same.
 */
public class class_3213 extends class_1259 {
    private static final Set<class_3213> CHANGED = ConcurrentHashMap.newKeySet();
    private final Set<class_3222> players = new CopyOnWriteArraySet<>();
    private volatile boolean visible = true;

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(name, color, style);
    }

    public void method_14091(boolean visible) {
        this.visible = visible;
        changed();
    }

    public void method_14088(class_3222 player) {
        if (players.add(player)) {
            changed();
        }
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player)) {
            changed();
        }
    }

    public void method_14094() {
        players.clear();
        changed();
    }

    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableSet(players);
    }

    @Override
    protected void changed() {
        CHANGED.add(this);
    }

    /**
     * Prints each bar that changed since the last call; a new server forgets the last one's bars.
     */
    public static void printChanges(boolean forget) {
        if (forget) {
            CHANGED.clear();
            return;
        }
        for (class_3213 bar : CHANGED) {
            CHANGED.remove(bar);
            String seenBy = bar.players.stream().map(p -> p.method_7334().getName()).collect(Collectors.joining(", "));
            MinecraftServer.print("boss bar \"" + bar.name.getString() + "\" " + Math.round(bar.percent * 100) + "% "
                + (bar.visible ? "visible" : "hidden") + ", players: " + (seenBy.isEmpty() ? "none" : seenBy));
        }
    }
}
