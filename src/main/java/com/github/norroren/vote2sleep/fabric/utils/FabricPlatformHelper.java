/*
 * Implements PlatformHelper by casting the plain Object worlds and players it receives to
 * server-side types and forwarding to them, returning fixed defaults such as "unknown", 0, null or
 * an empty list when the cast fails. setServer must run first: until then op checks, player
 * lookups, world lookups and scheduling do nothing or return null or false. Boss bars made here
 * are tracked by UUID so shutdown can remove every one, and runTaskLater waits on a four-thread
 * scheduler before handing each task to the server's own executor. Permission checks try two
 * optional permission APIs through reflection, then an op fallback.
 */
package com.github.norroren.vote2sleep.fabric.utils;

import com.github.norroren.vote2sleep.utils.PlatformHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FabricPlatformHelper implements PlatformHelper {

    private static final Logger LOGGER = LogManager.getLogger("Vote2Sleep");

    /**
     * Keyed by each bar's getId(); filled in createBossBar and emptied by removeBossBar or
     * shutdown.
     */
    private final Map<UUID, FabricBossBar> bossBars = new ConcurrentHashMap<>();
    /**
     * Keys are the identifier strings from method_27983().method_29177(), the same form
     * getWorldName returns; the map is only ever rebuilt whole.
     */
    private final Map<String, class_3218> worldCache = new ConcurrentHashMap<>();
    private MinecraftServer server;

    /**
     * Threads here only wait out delays; the task itself is passed to server.execute.
     */
    private final ScheduledExecutorService taskScheduler = Executors.newScheduledThreadPool(4);

    public void setServer(MinecraftServer server) {
        this.server = server;
        if (server != null) {
            updateWorldCache();
        }
    }

    /**
     * Clearing before refilling drops worlds the server no longer lists; runs on setServer and on
     * each cache miss in getWorldByName.
     */
    private void updateWorldCache() {
        worldCache.clear();
        if (server != null) {
            server.method_3738().forEach(world -> {
                String worldName = world.method_27983().method_29177().toString();
                worldCache.put(worldName, world);
                LOGGER.debug("Cached world: {}", worldName);
            });
        }
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public File getConfigDirectory() {
        // Creates the vote2sleep folder inside the loader's config directory on first use; a
        // failed mkdirs is not logged and the path is returned either way.
        File configDir = FabricLoader.getInstance().getConfigDir().resolve("vote2sleep").toFile();
        if (!configDir.exists()) {
            boolean created = configDir.mkdirs();
            if (created) {
                LOGGER.info("Created config directory: {}", configDir.getAbsolutePath());
            }
        }
        return configDir;
    }

    @Override
    public String getWorldName(Object world) {
        if (world instanceof class_3218 serverWorld) {
            return serverWorld.method_27983().method_29177().toString();
        }
        return "unknown";
    }

    @Override
    public long getWorldTime(Object world) {
        if (world instanceof class_3218 serverWorld) {
            return serverWorld.method_8532();
        }
        return 0L;
    }

    @Override
    public boolean isWorldStormy(Object world) {
        if (world instanceof class_3218 serverWorld) {
            return serverWorld.method_8546() || serverWorld.method_8419();
        }
        return false;
    }

    @Override
    public void skipNight(Object world) {
        if (world instanceof class_3218 serverWorld) {
            long currentTime = serverWorld.method_8532();
            // Position within a 24000 cycle, for example currentTime 42000 gives 18000.
            long timeInDay = currentTime % 24000;

            // Only positions from 12542 to 23459 inclusive advance time; at 6000 nothing changes.
            // At 18000, timeToAdd is 6000 + 1000 = 7000, so 42000 becomes 49000, which is 1000
            // into the next cycle, and the absolute time keeps growing instead of wrapping.
            if (timeInDay >= 12542 && timeInDay <= 23459) {
                long timeToAdd = (24000 - timeInDay) + 1000;
                serverWorld.method_29199(currentTime + timeToAdd);
            }
        }
    }

    @Override
    public void clearWeather(Object world) {
        if (world instanceof class_3218 serverWorld) {
            serverWorld.method_27910(6000, 0, false, false);
        }
    }

    @Override
    public List<Object> getPlayersInWorld(Object world) {
        List<Object> players = new ArrayList<>();
        if (world instanceof class_3218 serverWorld) {
            // Returns a fresh list, so a caller adding to or removing from it leaves the world's
            // own collection untouched.
            serverWorld.method_18456().forEach(player -> players.add(player));
        }
        return players;
    }

    @Override
    public void spawnParticles(Object world, String particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        if (world instanceof class_3218 serverWorld) {
            try {
                class_2960 particleId = class_2960.method_12829(particle);
                // An id that fails to parse or is not registered is skipped without a log line.
                if (particleId != null && class_7923.field_41180.method_10250(particleId)) {
                    class_2396<?> particleType = class_7923.field_41180.method_63535(particleId);

                    // Only particle types of class class_2400 are spawned; any other registered
                    // type is silently ignored.
                    if (particleType instanceof class_2400 simpleParticleType) {
                        serverWorld.method_65096(simpleParticleType, x, y, z, count, offsetX, offsetY, offsetZ, speed);
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to spawn particles: " + particle, e);
            }
        }
    }

    @Override
    public String getPlayerName(Object player) {
        if (player instanceof class_1657 playerEntity) {
            return playerEntity.method_5477().getString();
        }
        return "unknown";
    }

    @Override
    public UUID getPlayerUUID(Object player) {
        if (player instanceof class_1657 playerEntity) {
            return playerEntity.method_5667();
        }
        return null;
    }

    @Override
    public double[] getPlayerPosition(Object player) {
        if (player instanceof class_1657 playerEntity) {
            return new double[]{playerEntity.method_23317(), playerEntity.method_23318(), playerEntity.method_23321()};
        }
        // A non-player yields 0, 0, 0, which a caller cannot tell apart from a real position at
        // the origin.
        return new double[]{0, 0, 0};
    }

    @Override
    public float getPlayerYaw(Object player) {
        if (player instanceof class_1657 playerEntity) {
            return playerEntity.method_5705(1.0f);
        }
        return 0;
    }

    @Override
    public Object getPlayerWorld(Object player) {
        if (player instanceof class_1657 playerEntity) {
            return playerEntity.method_37908();
        }
        return null;
    }

    @Override
    public String getPlayerGameMode(Object player) {
        if (player instanceof class_3222 serverPlayer) {
            // The game mode's name is upper-cased; anything that is not a class_3222 is reported
            // as "SURVIVAL".
            return serverPlayer.field_13974.method_14257().method_8381().toUpperCase();
        }
        return "SURVIVAL";
    }

    @Override
    public boolean isPlayerOp(Object player) {
        // The op check needs setServer to have run; before that every player reads as non-op.
        if (player instanceof class_3222 serverPlayer && server != null) {
            return server.method_3760().method_14569(serverPlayer.method_7334());
        }
        return false;
    }

    @Override
    public Object getPlayerByUUID(UUID uuid) {
        if (server != null) {
            // Returns null whenever setServer has not supplied a server.
            return server.method_3760().method_14602(uuid);
        }
        return null;
    }

    @Override
    public List<Object> getAllOnlinePlayers() {
        List<Object> players = new ArrayList<>();
        if (server != null) {
            server.method_3760().method_14571().forEach(player -> players.add(player));
        }
        return players;
    }

    @Override
    public void sendMessage(Object player, String message) {
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43470(message), false);
        }
    }

    @Override
    public void sendActionBar(Object player, String message) {
        if (player instanceof class_3222 serverPlayer) {
            try {
                // Sent as one packet straight over the player's field_13987 connection.
                class_5894 packet = new class_5894(class_2561.method_43470(message));
                serverPlayer.field_13987.method_14364(packet);
            } catch (Exception e) {
                LOGGER.warn("Failed to send action bar message", e);
            }
        }
    }

    @Override
    public void sendTitle(Object player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (player instanceof class_3222 serverPlayer) {
            try {
                // The timing packet is always sent first; subtitle and title follow only when
                // non-null and non-empty, so an empty title with a subtitle sends timing and
                // subtitle alone.
                serverPlayer.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));

                if (subtitle != null && !subtitle.isEmpty()) {
                    class_5903 subtitlePacket = new class_5903(class_2561.method_43470(subtitle));
                    serverPlayer.field_13987.method_14364(subtitlePacket);
                }

                if (title != null && !title.isEmpty()) {
                    class_5904 titlePacket = new class_5904(class_2561.method_43470(title));
                    serverPlayer.field_13987.method_14364(titlePacket);
                }

            } catch (Exception e) {
                LOGGER.warn("Failed to send title to player: " + getPlayerName(player), e);
            }
        }
    }

    @Override
    public void playSound(Object player, String sound, float volume, float pitch) {
        if (player instanceof class_3222 serverPlayer) {
            try {
                class_2960 soundId = class_2960.method_12829(sound);
                if (soundId != null && class_7923.field_41172.method_10250(soundId)) {
                    class_3414 soundEvent = class_7923.field_41172.method_63535(soundId);
                    if (soundEvent != null) {
                        // The cast assumes the player's world is a class_3218; a failure there is
                        // caught and logged like any other.
                        class_3218 world = (class_3218) serverPlayer.method_37908();
                        // Played in the player's world at their current coordinates, with null as
                        // the first argument.
                        world.method_43128(null, serverPlayer.method_23317(), serverPlayer.method_23318(),
                                serverPlayer.method_23321(), soundEvent, class_3419.field_15250, volume, pitch);
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to play sound: " + sound, e);
            }
        }
    }

    @Override
    public void healPlayer(Object player) {
        if (player instanceof class_3222 serverPlayer) {
            // Health is set to the value method_6063 reports before two effects are added:
            // field_5924 for 100 at amplifier 1 and field_5898 for 1200 at amplifier 0.
            serverPlayer.method_6033(serverPlayer.method_6063());
            serverPlayer.method_6092(new class_1293(class_1294.field_5924, 100, 1, false, false, true));
            serverPlayer.method_6092(new class_1293(class_1294.field_5898, 1200, 0, false, false, true));
        }
    }

    @Override
    public void feedPlayer(Object player) {
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7344().method_7585(20, 20.0f);
            // Every effect in this file uses the same trailing false, false, true flags.
            serverPlayer.method_6092(new class_1293(class_1294.field_5922, 400, 0, false, false, true));
        }
    }

    @Override
    public void resetPlayerSleepStatistics(Object player) {
        if (player instanceof class_3222 serverPlayer) {
            try {
                // Both statistics under field_15419 are set to 0; if the first call throws, the
                // second is never reached and the failure is logged.
                serverPlayer.method_14248().method_15023(serverPlayer,
                        class_3468.field_15419.method_14956(class_3468.field_15429), 0);
                serverPlayer.method_14248().method_15023(serverPlayer,
                        class_3468.field_15419.method_14956(class_3468.field_15400), 0);
            } catch (Exception e) {
                LOGGER.warn("Failed to reset sleep statistics for player: " + getPlayerName(player), e);
            }
        }
    }

    @Override
    public Boolean hasPermission(Object player, String permission) {
        if (player instanceof class_3222 serverPlayer) {
            Boolean fabricResult = checkFabricPermissions(serverPlayer, permission);
            if (fabricResult != null) return fabricResult;

            Boolean luckPermsResult = checkLuckPerms(serverPlayer, permission);
            if (luckPermsResult != null) return luckPermsResult;

            // The op fallback only grants and never denies: for an op, "vote2sleep.admin" or
            // anything containing "reload" or "force" gives true, while "vote2sleep.vote" falls
            // through to null.
            if (server != null && server.method_3760().method_14569(serverPlayer.method_7334())
                    && (permission.contains("admin") || permission.contains("reload") || permission.contains("force"))) {
                return true;
            }

            return null;
        }
        return null;
    }

    private Boolean checkFabricPermissions(class_3222 player, String permission) {
        // Reached through reflection so the permissions mod need not be present; a missing class,
        // method or any invocation failure returns null, letting hasPermission try the next
        // source.
        try {
            Class<?> permissionsClass = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            Method checkMethod = permissionsClass.getMethod("check", class_3222.class, String.class);
            return (Boolean) checkMethod.invoke(null, player, permission);
        } catch (Exception e) {
            return null;
        }
    }

    private Boolean checkLuckPerms(class_3222 player, String permission) {
        // Walks the API reflectively: provider, user manager, user by UUID, non-contextual
        // permission data, then checkPermission.
        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = providerClass.getMethod("get").invoke(null);

            Class<?> apiClass = Class.forName("net.luckperms.api.LuckPerms");
            Object userManager = apiClass.getMethod("getUserManager").invoke(api);

            Class<?> userManagerClass = Class.forName("net.luckperms.api.model.user.UserManager");
            Object user = userManagerClass.getMethod("getUser", UUID.class).invoke(userManager, player.method_5667());

            // A user the user manager does not return gives null rather than a denial.
            if (user == null) return null;

            Class<?> userClass = Class.forName("net.luckperms.api.model.user.User");
            Class<?> queryOptionsClass = Class.forName("net.luckperms.api.query.QueryOptions");
            Object queryOptions = queryOptionsClass.getMethod("nonContextual").invoke(null);

            Object cachedData = userClass.getMethod("getCachedData").invoke(user);
            Class<?> cachedDataManagerClass = Class.forName("net.luckperms.api.cacheddata.CachedDataManager");
            Object permissionData = cachedDataManagerClass.getMethod("getPermissionData", queryOptionsClass).invoke(cachedData, queryOptions);

            Class<?> permissionDataClass = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData");
            // Loaded only so that a missing Tristate class throws here and the method returns
            // null.
            Class.forName("net.luckperms.api.util.Tristate");
            Object result = permissionDataClass.getMethod("checkPermission", String.class).invoke(permissionData, permission);

            // The result is compared by its string form, so nothing here refers to the enum type;
            // any value other than TRUE or FALSE yields null.
            String tristateValue = result.toString();
            if ("TRUE".equals(tristateValue)) {
                return true;
            } else if ("FALSE".equals(tristateValue)) {
                return false;
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object createBossBar(String title, String color, String style) {
        FabricBossBar bossBar = new FabricBossBar(title, color, style);
        // Registering the bar lets shutdown remove it even if the caller never calls
        // removeBossBar.
        bossBars.put(bossBar.getId(), bossBar);
        LOGGER.debug("Created boss bar: {} with color: {}, style: {}", title, color, style);
        return bossBar;
    }

    @Override
    public void updateBossBar(Object bossBar, String title, double progress) {
        if (bossBar instanceof FabricBossBar fabricBossBar) {
            // Both calls become no-ops once the bar has been removed.
            fabricBossBar.setTitle(title);
            fabricBossBar.setProgress(progress);
        }
    }

    @Override
    public void addPlayerToBossBar(Object bossBar, Object player) {
        if (bossBar instanceof FabricBossBar fabricBossBar && player instanceof class_3222 serverPlayer) {
            fabricBossBar.method_14088(serverPlayer);
        }
    }

    /**
     * A respawned player is a new object with the old one's UUID, and the bar still holds the old
     * object, so the bar's players are matched by UUID.
     */
    @Override
    public void removePlayerFromBossBar(Object bossBar, Object player) {
        if (bossBar instanceof FabricBossBar fabricBossBar && player instanceof class_3222 serverPlayer) {
            // Loops over a copy because method_14089 changes the live collection while it is being
            // walked.
            for (class_3222 held : List.copyOf(fabricBossBar.method_14092())) {
                if (held.method_5667().equals(serverPlayer.method_5667())) {
                    fabricBossBar.method_14089(held);
                }
            }
        }
    }

    @Override
    public void showBossBar(Object bossBar) {
        if (bossBar instanceof FabricBossBar fabricBossBar) {
            fabricBossBar.method_14091(true);
        }
    }

    @Override
    public void hideBossBar(Object bossBar) {
        if (bossBar instanceof FabricBossBar fabricBossBar) {
            fabricBossBar.method_14091(false);
        }
    }

    @Override
    public void removeBossBar(Object bossBar) {
        if (bossBar instanceof FabricBossBar fabricBossBar) {
            // Dropping the map entry first means a second call finds nothing and the bar's own
            // remove() returns early.
            bossBars.remove(fabricBossBar.getId());
            fabricBossBar.remove();
        }
    }

    @Override
    public Object getWorldByName(String worldName) {
        // A miss triggers one full rebuild and a retry, so a world loaded after setServer is still
        // found; a name that misses again returns null, and every such miss rebuilds again.
        class_3218 world = worldCache.get(worldName);
        if (world == null && server != null) {
            updateWorldCache();
            world = worldCache.get(worldName);
        }
        return world;
    }

    @Override
    public void runTaskLater(Runnable task, long delayTicks) {
        // The task is dropped if there is no server or method_3750 is true, checked both when
        // scheduling and again when the delay ends.
        if (server != null && !server.method_3750()) {
            taskScheduler.schedule(() -> {
                if (server != null && !server.method_3750()) {
                    try {
                        // The catch covers only the handoff to server.execute, not the task's own
                        // run later on the server thread.
                        server.execute(task);
                    } catch (Exception e) {
                        LOGGER.error("Error executing scheduled task", e);
                    }
                }
            }, delayTicks * 50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Removes and forgets every tracked bar, then stops the scheduler, then clears the world
     * cache; afterwards the executor accepts no new tasks.
     */
    public void shutdown() {
        LOGGER.info("Shutting down FabricPlatformHelper...");

        int removedBossBars = 0;
        // Counts only the bars whose remove() did not throw.
        for (FabricBossBar bossBar : bossBars.values()) {
            try {
                bossBar.remove();
                removedBossBars++;
            } catch (Exception e) {
                LOGGER.warn("Error removing boss bar during shutdown", e);
            }
        }
        bossBars.clear();
        LOGGER.debug("Removed {} boss bars", removedBossBars);

        taskScheduler.shutdown();
        try {
            // Waits up to 10 seconds for queued delays, then interrupts them and waits 5 more.
            if (!taskScheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                LOGGER.warn("Task scheduler did not terminate within 10 seconds, forcing shutdown...");
                taskScheduler.shutdownNow();

                if (!taskScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                    LOGGER.error("Task scheduler did not terminate cleanly");
                }
            }
        } catch (InterruptedException e) {
            LOGGER.warn("Shutdown interrupted, forcing task scheduler termination");
            taskScheduler.shutdownNow();
            // Restores the interrupt flag so the calling thread can still see it was interrupted.
            Thread.currentThread().interrupt();
        }

        worldCache.clear();

        LOGGER.info("FabricPlatformHelper shutdown completed successfully");
    }
}
