package com.github.norroren.vote2sleep.managers;

import com.github.norroren.vote2sleep.Vote2Sleep;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manages visual feedback displays for sleep voting
 */
public class DisplayManager {
    
    /**
     * Keyed by world name; the values are platform boss bar objects handled only through the
     * platform helper.
     */
    private final Map<String, Object> worldBossBars;
    private final ScheduledExecutorService scheduler;
    
    public DisplayManager() {
        this.worldBossBars = new ConcurrentHashMap<>();
        // One thread runs every delayed hide and remove task, one after another, off the caller's
        // thread.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }
    
    public void initialize() {
        Vote2Sleep.getInstance().getLogger().info("Display Manager initialized");
    }
    
    public void shutdown() {
        for (Object bossBar : worldBossBars.values()) {
            Vote2Sleep.getInstance().getPlatformHelper().removeBossBar(bossBar);
        }
        // Cleared before the scheduler stops, so delayed tasks still pending find no bar to act
        // on.
        worldBossBars.clear();
        
        scheduler.shutdown();
        try {
            // Waits up to 5 seconds for pending tasks, then cancels whatever is left.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
        }
    }
    
    public void updateVoteDisplay(Object world, int currentVotes, int requiredVotes) {
        updateBossBar(world, currentVotes, requiredVotes);
        updateActionBar(world, currentVotes, requiredVotes);
        
        // The name is captured so the delayed check looks the world up again; the bar was already
        // hidden above, and the check hides it again only if the votes are still zero after 5
        // seconds.
        if (currentVotes == 0) {
            String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
            scheduler.schedule(() -> hideBossBarIfEmpty(worldName), 5, TimeUnit.SECONDS);
        }
    }
    
    private void updateBossBar(Object world, int currentVotes, int requiredVotes) {
        if (!Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().bossBar.enabled) {
            return;
        }
        
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        Object bossBar = worldBossBars.get(worldName);
        
        if (currentVotes == 0) {
            if (bossBar != null) {
                Vote2Sleep.getInstance().getPlatformHelper().hideBossBar(bossBar);
            }
            return;
        }
        
        // One bar is created per world and reused; its creation title is overwritten by the update
        // just below.
        if (bossBar == null) {
            String title = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.boss_bar_title", currentVotes, requiredVotes);
            String color = Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().bossBar.color;
            String style = Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().bossBar.style;
            
            bossBar = Vote2Sleep.getInstance().getPlatformHelper().createBossBar(title, color, style);
            worldBossBars.put(worldName, bossBar);
        }
        
        String title = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.boss_bar_title", currentVotes, requiredVotes);
        // Clamped to 1.0, e.g. 3 votes of 2 required gives 1.0 and 1 of 4 gives 0.25. Votes are
        // above zero here, so 0 required gives Infinity, which also clamps to 1.0.
        double progress = Math.min((double) currentVotes / requiredVotes, 1.0);
        
        Vote2Sleep.getInstance().getPlatformHelper().updateBossBar(bossBar, title, progress);
        Vote2Sleep.getInstance().getPlatformHelper().showBossBar(bossBar);
        
        // Every current player of the world is added on each update, so players who arrived since
        // the last vote also see the bar.
        List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        for (Object player : players) {
            Vote2Sleep.getInstance().getPlatformHelper().addPlayerToBossBar(bossBar, player);
        }
    }
    
    private void updateActionBar(Object world, int currentVotes, int requiredVotes) {
        if (!Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().actionBar.enabled) {
            return;
        }
        
        if (currentVotes > 0) {
            // Reuses the boss bar title text; nothing is sent at zero votes.
            String message = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.boss_bar_title", currentVotes, requiredVotes);
            List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
            
            for (Object player : players) {
                Vote2Sleep.getInstance().getPlatformHelper().sendActionBar(player, message);
            }
        }
    }
    
    public void playVoteEffects(Object world, Object voter) {
        playVoteSound(world);
        playVoteParticles(voter);
    }
    
    public void playSkipEffects(Object world, boolean isStormy) {
        playSkipSound(world);
        playSkipParticles(world);
        showSkipTitle(world, isStormy);
    }
    
    private void playVoteSound(Object world) {
        if (!Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().sounds.enabled) {
            return;
        }
        
        String sound = Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().sounds.voteSound;
        List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        
        for (Object player : players) {
            Vote2Sleep.getInstance().getPlatformHelper().playSound(player, sound, 1.0f, 1.0f);
        }
    }
    
    private void playSkipSound(Object world) {
        if (!Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().sounds.enabled) {
            return;
        }
        
        String sound = Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().sounds.skipSound;
        List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        
        for (Object player : players) {
            Vote2Sleep.getInstance().getPlatformHelper().playSound(player, sound, 1.0f, 1.0f);
        }
    }
    
    private void playVoteParticles(Object voter) {
        double[] position = Vote2Sleep.getInstance().getPlatformHelper().getPlayerPosition(voter);
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(voter);
        
        // Particles appear one block above the voter's reported position.
        Vote2Sleep.getInstance().getPlatformHelper().spawnParticles(world, "happy_villager", 
            position[0], position[1] + 1.0, position[2], 10, 0.5, 0.5, 0.5, 0.1);
    }
    
    private void playSkipParticles(Object world) {
        List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        
        for (Object player : players) {
            double[] position = Vote2Sleep.getInstance().getPlatformHelper().getPlayerPosition(player);
            Vote2Sleep.getInstance().getPlatformHelper().spawnParticles(world, "end_rod", 
                position[0], position[1] + 2.0, position[2], 20, 1.0, 1.0, 1.0, 0.1);
        }
    }
    
    private void showSkipTitle(Object world, boolean isStormy) {
        if (!Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().title.enabled) {
            return;
        }
        
        List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        
        // These keys have no built-in default, so without a language file defining them the key
        // itself is shown.
        String title = isStormy ? 
            Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.storm_skipped_title") :
            Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.night_skipped_title");
        String subtitle = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.skip_subtitle");
        
        for (Object player : players) {
            Vote2Sleep.getInstance().getPlatformHelper().sendTitle(player, title, subtitle, 10, 70, 20);
        }
    }
    
    /**
     * The bar is hidden at once but stays in the map for 3 more seconds before the scheduler
     * removes and destroys it, unless a vote in those seconds has reused it.
     */
    public void clearWorldVoteDisplay(String worldName) {
        Object bossBar = worldBossBars.get(worldName);
        if (bossBar != null) {
            Vote2Sleep.getInstance().getPlatformHelper().hideBossBar(bossBar);
            
            scheduler.schedule(() -> {
                Object world = Vote2Sleep.getInstance().getPlatformHelper().getWorldByName(worldName);
                if (world != null && Vote2Sleep.getInstance().getVoteManager().getVoteStatus(world).get("current") > 0) {
                    return;
                }
                Object bar = worldBossBars.remove(worldName);
                if (bar != null) {
                    Vote2Sleep.getInstance().getPlatformHelper().removeBossBar(bar);
                }
            }, 3, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Rechecks the live vote count when it runs; an unloaded world or a missing bar does nothing.
     */
    private void hideBossBarIfEmpty(String worldName) {
        Object bossBar = worldBossBars.get(worldName);
        if (bossBar != null) {
            Object world = Vote2Sleep.getInstance().getPlatformHelper().getWorldByName(worldName);
            if (world != null) {
                int currentVotes = Vote2Sleep.getInstance().getVoteManager().getVoteStatus(world).get("current");
                if (currentVotes == 0) {
                    Vote2Sleep.getInstance().getPlatformHelper().hideBossBar(bossBar);
                }
            }
        }
    }
    
    /**
     * Keeps the bar in the map for reuse, unlike removeWorldBossBar, after which the next update
     * creates a new one.
     */
    public void hideWorldBossBar(String worldName) {
        Object bossBar = worldBossBars.get(worldName);
        if (bossBar != null) {
            Vote2Sleep.getInstance().getPlatformHelper().hideBossBar(bossBar);
        }
    }
    
    public void removeWorldBossBar(String worldName) {
        Object bossBar = worldBossBars.remove(worldName);
        if (bossBar != null) {
            Vote2Sleep.getInstance().getPlatformHelper().removeBossBar(bossBar);
        }
    }
    
    /**
     * Null when the world has no bar.
     */
    public Object getWorldBossBar(String worldName) {
        return worldBossBars.get(worldName);
    }
    
    public void addPlayerToWorldBossBar(String worldName, Object player) {
        Object bossBar = worldBossBars.get(worldName);
        if (bossBar != null) {
            Vote2Sleep.getInstance().getPlatformHelper().addPlayerToBossBar(bossBar, player);
        }
    }
    
    public void removePlayerFromWorldBossBar(String worldName, Object player) {
        Object bossBar = worldBossBars.get(worldName);
        if (bossBar != null) {
            Vote2Sleep.getInstance().getPlatformHelper().removePlayerFromBossBar(bossBar, player);
        }
    }
}
