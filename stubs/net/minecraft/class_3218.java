// Stand-in for Minecraft's ServerWorld (class_3218): its players, time, weather, sounds and particles.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps only players, time and rain flags; particles and sounds become printed lines instead of
 * packets to players.
 */
public class class_3218 extends class_1937 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3218(String id) {
        super(id);
    }

    public synchronized void method_29199(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /**
     * The game uses both durations to time the weather; this stub ignores them.
     */
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public List<class_3222> method_18456() {
        return players;
    }

    public void method_65096(class_2400 particle, double x, double y, double z, int count,
                             double offsetX, double offsetY, double offsetZ, double speed) {
        MinecraftServer.print(method_27983().method_29177() + " shows " + count + " " + particle
            + " particles at " + x + ", " + y + ", " + z);
    }

    /**
     * Heard by every player within 16 blocks (more for a volume above 1), except the source.
     */
    @Override
    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound,
                             class_3419 category, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (class_3222 player : players) {
            double dx = player.method_23317() - x, dy = player.method_23318() - y, dz = player.method_23321() - z;
            if (player != source && dx * dx + dy * dy + dz * dz <= range * range) {
                player.receive("hears " + sound.id());
            }
        }
    }

    public synchronized void tick() {
        timeOfDay++;
    }

    public String describe() {
        return method_27983().method_29177() + ": time " + method_8532() + " (" + method_8532() % 24000 + " of the day), "
            + (thundering ? "thunder" : raining ? "rain" : "clear");
    }
}
