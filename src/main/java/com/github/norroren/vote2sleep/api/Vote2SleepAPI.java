package com.github.norroren.vote2sleep.api;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.events.SleepVoteEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Public API for Vote2Sleep mod integration
 * Provides safe access to voting functionality for other mods
 */
public class Vote2SleepAPI {
    private static Vote2SleepAPI instance;
    
    private Vote2SleepAPI() {}
    
    /**
     * Created lazily without locking. The class holds no state of its own, so a duplicate made by
     * a race would behave the same.
     */
    public static Vote2SleepAPI getInstance() {
        if (instance == null) {
            instance = new Vote2SleepAPI();
        }
        return instance;
    }
    
    // Core API Methods
    
    /**
     * Check if Vote2Sleep is initialized and available for use
     */
    public boolean isInitialized() {
        // True as soon as Vote2Sleep.initialize has begun, because the instance is assigned before
        // the managers load.
        return Vote2Sleep.getInstance() != null;
    }
    
    /**
     * Get current vote status for a world
     * @param world The world object (platform-specific)
     * @return Map containing vote information
     */
    public Map<String, Integer> getVoteStatus(Object world) {
        // Before initialization, callers still get both "current" and "required" keys, set to 0,
        // so they can read them without null checks.
        if (!isInitialized()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("current", 0);
            map.put("required", 0);
            return map;
        }
        return Vote2Sleep.getInstance().getVoteManager().getVoteStatus(world);
    }
    
    /**
     * Check if a player has voted in their current world
     * @param player The player object (platform-specific)
     * @return true if player has voted, false otherwise
     */
    public boolean hasPlayerVoted(Object player) {
        if (!isInitialized()) {
            return false;
        }
        return Vote2Sleep.getInstance().getVoteManager().hasPlayerVoted(player);
    }
    
    /**
     * Programmatically start a sleep vote for a player
     * @param player The player object (platform-specific)
     * @param world The world object (platform-specific)
     * @return true if vote was started successfully, false otherwise
     */
    public boolean startSleepVote(Object player, Object world) {
        if (!isInitialized()) {
            return false;
        }
        return Vote2Sleep.getInstance().getVoteManager().startSleepVote(player, world);
    }
    
    /**
     * Remove a player's vote from a world
     * @param player The player object (platform-specific)
     * @param world The world object (platform-specific)
     */
    public void removeSleepVote(Object player, Object world) {
        if (!isInitialized()) {
            return;
        }
        Vote2Sleep.getInstance().getVoteManager().removeSleepVote(player, world);
    }
    
    /**
     * Clear all votes for a world
     * @param world The world object (platform-specific)
     */
    public void clearVotes(Object world) {
        if (!isInitialized()) {
            return;
        }
        Vote2Sleep.getInstance().getVoteManager().clearVotes(world);
    }
    
    // Event Handling
    
    /**
     * Register a vote event handler to listen to vote changes
     * @param handler The vote event handler function
     */
    public void registerVoteEventHandler(Consumer<SleepVoteEvent> handler) {
        if (!isInitialized()) {
            return;
        }
        // Before initialization the handler is dropped without notice, so it must be registered
        // after the mod has started.
        Vote2Sleep.getInstance().getEventManager().registerVoteEventHandler(handler);
    }
    
    // Configuration Access
    
    /**
     * Get a reference to the config manager for direct configuration access
     * Use with caution - modifications may affect mod behavior
     */
    public Object getConfigManager() {
        // Typed as Object, so callers must cast. Returns null before initialization.
        if (!isInitialized()) {
            return null;
        }
        return Vote2Sleep.getInstance().getConfigManager();
    }
    
    /**
     * Get a reference to the translation manager for custom message handling
     */
    public Object getTranslationManager() {
        if (!isInitialized()) {
            return null;
        }
        return Vote2Sleep.getInstance().getTranslationManager();
    }
    
    /**
     * Get a reference to the permission manager for custom permission checking
     */
    public Object getPermissionManager() {
        if (!isInitialized()) {
            return null;
        }
        return Vote2Sleep.getInstance().getPermissionManager();
    }
    
    // Utility Methods
    
    /**
     * Reload the mod configuration
     * @return true if reload was successful
     */
    public boolean reloadConfiguration() {
        if (!isInitialized()) {
            return false;
        }
        // Config loads before translations. If the config load throws, translations are not
        // reloaded and false is returned.
        try {
            Vote2Sleep.getInstance().getConfigManager().load();
            Vote2Sleep.getInstance().getTranslationManager().load();
            return true;
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to reload configuration via API", e);
            return false;
        }
    }
    
    /**
     * Get mod version information
     */
    public String getVersion() {
        // These three methods work even before initialization.
        return Vote2Sleep.VERSION;
    }
    
    /**
     * Get mod ID
     */
    public String getModId() {
        return Vote2Sleep.MOD_ID;
    }
    
    /**
     * Get mod name
     */
    public String getModName() {
        return Vote2Sleep.MOD_NAME;
    }
}
