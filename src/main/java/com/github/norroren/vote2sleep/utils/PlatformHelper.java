/*
 * Boundary between the plugin core and the server platform it runs on. Worlds, players and boss
 * bars appear only as Object handles, so core code never names platform types; callers pass back
 * whatever handles the implementation gave them. It covers logging, config location, world time
 * and weather, player lookup and state, messaging and effects, permission checks, boss bars and
 * delayed tasks.
 */
package com.github.norroren.vote2sleep.utils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.Logger;

public interface PlatformHelper {
    
    Logger getLogger();
    
    File getConfigDirectory();
    
    String getWorldName(Object world);
    long getWorldTime(Object world);
    boolean isWorldStormy(Object world);
    void skipNight(Object world);
    void clearWeather(Object world);
    List<Object> getPlayersInWorld(Object world);
    
    void spawnParticles(Object world, String particleName, double x, double y, double z, 
                       int count, double offsetX, double offsetY, double offsetZ, double speed);
    
    Object getWorldByName(String name);
    
    String getPlayerName(Object player);
    UUID getPlayerUUID(Object player);
    double[] getPlayerPosition(Object player);
    float getPlayerYaw(Object player);
    Object getPlayerWorld(Object player);
    String getPlayerGameMode(Object player);
    boolean isPlayerOp(Object player);
    
    Object getPlayerByUUID(UUID uuid);
    List<Object> getAllOnlinePlayers();
    
    void sendMessage(Object player, String message);
    void sendActionBar(Object player, String message);
    void sendTitle(Object player, String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void playSound(Object player, String soundName, float volume, float pitch);
    void healPlayer(Object player);
    void feedPlayer(Object player);
    
    void resetPlayerSleepStatistics(Object player);
    
    /**
     * Returns a Boolean rather than a boolean so null can mean no answer; PermissionManager then
     * falls back to operator status and its default table.
     */
    Boolean hasPermission(Object player, String permission);
    
    /**
     * The returned handle is the bossBar argument for the other boss bar methods until
     * removeBossBar.
     */
    Object createBossBar(String title, String color, String style);
    void updateBossBar(Object bossBar, String title, double progress);
    void addPlayerToBossBar(Object bossBar, Object player);
    void removePlayerFromBossBar(Object bossBar, Object player);
    void showBossBar(Object bossBar);
    void hideBossBar(Object bossBar);
    void removeBossBar(Object bossBar);
    
    /**
     * The delay is in server ticks, not milliseconds.
     */
    void runTaskLater(Runnable task, long delayTicks);
}
