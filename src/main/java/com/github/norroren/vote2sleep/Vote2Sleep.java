/*
 * Creates, starts and stops the mod's managers and hands them out to the rest of the code through
 * a static instance. `initialize` stores the instance and the platform helper first. It then
 * builds every manager, loads configuration and translations, sets up permissions, and only after
 * that initializes the vote, display and event managers. `shutdown` stops just those last three,
 * skipping any that are still null. Logging always goes through the platform helper, so
 * `getLogger` works only after `initialize` has stored one.
 */
package com.github.norroren.vote2sleep;

import com.github.norroren.vote2sleep.config.ConfigManager;
import com.github.norroren.vote2sleep.i18n.TranslationManager;
import com.github.norroren.vote2sleep.managers.DisplayManager;
import com.github.norroren.vote2sleep.managers.EventManager;
import com.github.norroren.vote2sleep.managers.VoteManager;
import com.github.norroren.vote2sleep.permissions.PermissionManager;
import com.github.norroren.vote2sleep.utils.PlatformHelper;

import org.apache.logging.log4j.Logger;

/**
 * Main class for the Vote2Sleep Minecraft mod
 * Handles initialization and coordination of all mod components
 */
public class Vote2Sleep {
    public static final String MOD_ID = "vote2sleep";
    public static final String MOD_NAME = "Vote2Sleep";
    public static final String VERSION = "${version}";

    /**
     * Stays null until `initialize` runs; `Vote2SleepAPI.isInitialized` uses exactly this null
     * check.
     */
    private static Vote2Sleep instance;

    private ConfigManager configManager;
    private TranslationManager translationManager;
    private PermissionManager permissionManager;
    private VoteManager voteManager;
    private DisplayManager displayManager;
    private EventManager eventManager;
    private PlatformHelper platformHelper;

    public static Vote2Sleep getInstance() {
        return instance;
    }

    public void initialize(PlatformHelper platformHelper) {
        // Set before any manager exists, so from here `getInstance` returns this object while its
        // manager fields are still null.
        instance = this;
        this.platformHelper = platformHelper;

        // Initialize managers
        this.configManager = new ConfigManager();
        this.translationManager = new TranslationManager();
        this.permissionManager = new PermissionManager();
        this.voteManager = new VoteManager();
        this.displayManager = new DisplayManager();
        this.eventManager = new EventManager();

        // Load configuration
        configManager.load();
        translationManager.load();
        permissionManager.initialize();

        // Initialize managers
        voteManager.initialize();
        displayManager.initialize();
        eventManager.initialize();

        getLogger().info("Vote2Sleep initialized successfully!");
    }

    /**
     * Config, translation and permission managers have no shutdown step here; only the three
     * started last are stopped, each guarded against null.
     */
    public void shutdown() {
        if (voteManager != null) {
            voteManager.shutdown();
        }
        if (displayManager != null) {
            displayManager.shutdown();
        }
        if (eventManager != null) {
            eventManager.shutdown();
        }

        // Goes through `getLogger`, so calling `shutdown` on an instance that never ran
        // `initialize` throws here even though the null checks above pass.
        getLogger().info("Vote2Sleep shut down successfully!");
    }

    // Getters for managers
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public TranslationManager getTranslationManager() {
        return translationManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public VoteManager getVoteManager() {
        return voteManager;
    }

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public PlatformHelper getPlatformHelper() {
        return platformHelper;
    }

    // Logger access
    public Logger getLogger() {
        // Throws NullPointerException while no platform helper has been stored.
        return platformHelper.getLogger();
    }
}
