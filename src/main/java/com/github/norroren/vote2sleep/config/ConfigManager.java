/*
 * Keeps the mod's settings in two pretty-printed JSON files in the platform config directory: a
 * global config and a map of per-world overrides keyed by world name. load() must run first,
 * because it sets both files and both in-memory objects, writing defaults when a file is missing;
 * every getter and setter then works on those objects. Per-world getters look up or create a world
 * entry and fall back to the global value only for fields that are null. Setters change the entry
 * and rewrite worlds.json at once. Within this class, save() is called only from load().
 */
package com.github.norroren.vote2sleep.config;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Simple config manager: loads/saves JSON config files with Gson
public class ConfigManager {
    /**
     * One Gson instance serves both reading and writing; pretty printing makes the written JSON
     * indented and multi-line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * configFile and worldsFile are assigned only in load(), so save() and saveWorlds() depend on
     * load() having run.
     */
    private File configFile;
    private Config config;
    private File worldsFile;
    /**
     * Maps world names, exactly as callers pass them, to override entries. Entries are also added
     * lazily by getOrCreateWorld, including from plain reads.
     */
    private Map<String, WorldSettings> worldSettings;

    public void load() {
        File configDir = Vote2Sleep.getInstance().getPlatformHelper().getConfigDirectory();
        configFile = new File(configDir, "vote2sleep.json");

        // Load main config, creating defaults if missing or empty
        if (!configFile.exists()) {
            config = createDefaultConfig();
            // Writes the defaults so the file exists on disk from the first run.
            save();
        } else {
            try (FileReader reader = new FileReader(configFile)) {
                // Keys missing from the file are not filled from the defaults: numbers stay 0,
                // booleans stay false, and nested objects such as displaySettings stay null.
                config = GSON.fromJson(reader, Config.class);
                // Gson returns null for an empty file, so an empty vote2sleep.json is handled like
                // a missing one and overwritten with defaults.
                if (config == null) {
                    config = createDefaultConfig();
                    save();
                }
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Failed to load vote2sleep.json, using defaults", e);
                // After a read or parse error the defaults are used in memory but not saved, so
                // the unreadable file stays on disk unchanged.
                config = createDefaultConfig();
            }
        }

        // Load world-specific settings
        worldsFile = new File(configDir, "worlds.json");
        if (!worldsFile.exists()) {
            worldSettings = new HashMap<>();
            saveWorlds();
        } else {
            try (FileReader reader = new FileReader(worldsFile)) {
                // The TypeToken keeps the generic map type, so Gson builds WorldSettings values
                // rather than plain nested maps.
                Type type = new TypeToken<Map<String, WorldSettings>>(){}.getType();
                worldSettings = GSON.fromJson(reader, type);
                if (worldSettings == null) {
                    // Unlike the main config, an empty worlds.json is not rewritten here; it is
                    // only written once a setter calls saveWorlds().
                    worldSettings = new HashMap<>();
                }
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Failed to load worlds.json, using defaults", e);
                worldSettings = new HashMap<>();
            }
        }
    }

    public void save() {
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(config, writer);
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to save vote2sleep.json", e);
        }
    }

    public void saveWorlds() {
        try (FileWriter writer = new FileWriter(worldsFile)) {
            GSON.toJson(worldSettings, writer);
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to save worlds.json", e);
        }
    }

    // Get or create world settings with defaults
    private WorldSettings getOrCreateWorld(String worldName) {
        // A new entry copies the current global values, so its fields are never null. Fallback to
        // the global config therefore only happens for entries loaded from JSON with keys left
        // out. A new entry stays in memory only until a setter saves the map.
        return worldSettings.computeIfAbsent(worldName, k -> createDefaultWorldSettings());
    }

    // World-specific getters (with fallback to global config)
    public boolean isWorldEnabled(String worldName) {
        WorldSettings ws = getOrCreateWorld(worldName);
        // enabled has no global counterpart, so a null value counts as enabled.
        return ws.enabled != null ? ws.enabled : true;
    }

    public double getVotePercentage(String worldName) {
        WorldSettings ws = getOrCreateWorld(worldName);
        // Example: an entry loaded from {"minimumPlayers": 3} has a null votePercentage, so with
        // the default config this returns 0.5.
        return ws.votePercentage != null ? ws.votePercentage : config.votePercentage;
    }

    public int getMinimumPlayers(String worldName) {
        WorldSettings ws = getOrCreateWorld(worldName);
        return ws.minimumPlayers != null ? ws.minimumPlayers : config.minimumPlayers;
    }

    public int getMaximumPlayers(String worldName) {
        WorldSettings ws = getOrCreateWorld(worldName);
        // With the default config the fallback here is -1.
        return ws.maximumPlayers != null ? ws.maximumPlayers : config.maximumPlayers;
    }

    public boolean isStormSkipAllowed(String worldName) {
        WorldSettings ws = getOrCreateWorld(worldName);
        return ws.allowStormSkip != null ? ws.allowStormSkip : config.allowStormSkip;
    }

    public boolean isNightSkipAllowed(String worldName) {
        WorldSettings ws = getOrCreateWorld(worldName);
        return ws.allowNightSkip != null ? ws.allowNightSkip : config.allowNightSkip;
    }

    // World-specific setters
    public void setWorldEnabled(String worldName, boolean enabled) {
        WorldSettings ws = getOrCreateWorld(worldName);
        ws.enabled = enabled;
        // The whole map is written, including entries that earlier getter calls created.
        saveWorlds();
    }

    public void setVotePercentage(String worldName, double value) {
        WorldSettings ws = getOrCreateWorld(worldName);
        ws.votePercentage = value;
        saveWorlds();
    }

    public void setMinimumPlayers(String worldName, int value) {
        WorldSettings ws = getOrCreateWorld(worldName);
        ws.minimumPlayers = value;
        saveWorlds();
    }

    public void setMaximumPlayers(String worldName, int value) {
        WorldSettings ws = getOrCreateWorld(worldName);
        ws.maximumPlayers = value;
        saveWorlds();
    }

    public void setStormSkipAllowed(String worldName, boolean allowed) {
        WorldSettings ws = getOrCreateWorld(worldName);
        ws.allowStormSkip = allowed;
        saveWorlds();
    }

    public void setNightSkipAllowed(String worldName, boolean allowed) {
        WorldSettings ws = getOrCreateWorld(worldName);
        ws.allowNightSkip = allowed;
        saveWorlds();
    }

    /**
     * Takes a snapshot of the global values at creation time; the entry does not follow later
     * changes to config.
     */
    private WorldSettings createDefaultWorldSettings() {
        WorldSettings ws = new WorldSettings();
        ws.enabled = true;
        ws.votePercentage = config.votePercentage;
        ws.minimumPlayers = config.minimumPlayers;
        ws.maximumPlayers = config.maximumPlayers;
        ws.allowStormSkip = config.allowStormSkip;
        ws.allowNightSkip = config.allowNightSkip;
        return ws;
    }

    // Getters for Config values
    public String getLanguage() {
        return config.language;
    }

    /**
     * The no-argument getters read only the global config and ignore every per-world override.
     */
    public double getVotePercentage() {
        return config.votePercentage;
    }

    public int getMinimumPlayers() {
        return config.minimumPlayers;
    }

    public int getMaximumPlayers() {
        return config.maximumPlayers;
    }

    public int getSkipDelaySeconds() {
        return config.skipDelaySeconds;
    }

    public int getVoteTimeoutSeconds() {
        return config.voteTimeoutSeconds;
    }

    public boolean isStormSkipAllowed() {
        return config.allowStormSkip;
    }

    public boolean isNightSkipAllowed() {
        return config.allowNightSkip;
    }

    public boolean shouldResetStatistics() {
        return config.resetStatistics;
    }

    public boolean shouldHealPlayers() {
        return config.healPlayers;
    }

    public boolean shouldFeedPlayers() {
        return config.feedPlayers;
    }

    public boolean shouldClearWeather() {
        return config.clearWeather;
    }

    /**
     * Returns the live nested object, which is null if the loaded file has no displaySettings key.
     */
    public DisplaySettings getDisplaySettings() {
        return config.displaySettings;
    }

    public AdvancedSettings getAdvancedSettings() {
        return config.advancedSettings;
    }

    // Config class structure
    public static class Config {
        /**
         * Gson maps each field name directly to a JSON key of the same name.
         */
        public String language;
        public double votePercentage;
        public int minimumPlayers;
        public int maximumPlayers;
        public int skipDelaySeconds;
        public int voteTimeoutSeconds;
        public boolean allowStormSkip;
        public boolean allowNightSkip;
        public boolean resetStatistics;
        public boolean healPlayers;
        public boolean feedPlayers;
        public boolean clearWeather;
        public DisplaySettings displaySettings;
        public AdvancedSettings advancedSettings;
    }

    /**
     * Wrapper types let a key that is missing from worlds.json load as null, which the per-world
     * getters treat as "use the global value".
     */
    public static class WorldSettings {
        public Boolean enabled;
        public Double votePercentage;
        public Integer minimumPlayers;
        public Integer maximumPlayers;
        public Boolean allowStormSkip;
        public Boolean allowNightSkip;
    }

    public static class DisplaySettings {
        public BossBarSettings bossBar;
        public ActionBarSettings actionBar;
        public ChatSettings chat;
        public SoundSettings sounds;
        public TitleSettings title;
    }

    public static class BossBarSettings {
        public boolean enabled;
        public String color;
        public String style;
    }

    public static class ActionBarSettings {
        public boolean enabled;
    }

    public static class ChatSettings {
        public boolean enabled;
    }

    public static class SoundSettings {
        public boolean enabled;
        public String voteSound;
        public String skipSound;
    }

    public static class TitleSettings {
        public boolean enabled;
    }

    public static class AdvancedSettings {
        public boolean debugMode;
        /**
         * In the defaults these are fixed-size lists from Arrays.asList; after loading from a file
         * they are whatever list type Gson builds.
         */
        public List<String> exemptGameModes;
        public List<String> exemptPermissions;
        public boolean bedInteraction;
    }

    /**
     * Called when vote2sleep.json is missing, empty or unreadable; it builds every nested settings
     * object so none of them is null.
     */
    private Config createDefaultConfig() {
        Config defaultConfig = new Config();
        defaultConfig.language = "en_us";
        defaultConfig.votePercentage = 0.5;
        defaultConfig.minimumPlayers = 1;
        defaultConfig.maximumPlayers = -1;
        defaultConfig.skipDelaySeconds = 3;
        defaultConfig.voteTimeoutSeconds = 60;
        defaultConfig.allowStormSkip = true;
        defaultConfig.allowNightSkip = true;
        defaultConfig.resetStatistics = true;
        defaultConfig.healPlayers = false;
        defaultConfig.feedPlayers = false;
        defaultConfig.clearWeather = true;

        defaultConfig.displaySettings = new DisplaySettings();
        defaultConfig.displaySettings.bossBar = new BossBarSettings();
        defaultConfig.displaySettings.bossBar.enabled = true;
        defaultConfig.displaySettings.bossBar.color = "BLUE";
        defaultConfig.displaySettings.bossBar.style = "PROGRESS";
        defaultConfig.displaySettings.actionBar = new ActionBarSettings();
        defaultConfig.displaySettings.actionBar.enabled = true;
        defaultConfig.displaySettings.chat = new ChatSettings();
        defaultConfig.displaySettings.chat.enabled = true;

        defaultConfig.displaySettings.sounds = new SoundSettings();
        defaultConfig.displaySettings.sounds.enabled = true;
        defaultConfig.displaySettings.sounds.voteSound = "minecraft:block.note_block.chime";
        defaultConfig.displaySettings.sounds.skipSound = "minecraft:entity.experience_orb.pickup";

        defaultConfig.displaySettings.title = new TitleSettings();
        defaultConfig.displaySettings.title.enabled = true;

        defaultConfig.advancedSettings = new AdvancedSettings();
        defaultConfig.advancedSettings.debugMode = false;
        defaultConfig.advancedSettings.exemptGameModes = Arrays.asList("SPECTATOR", "CREATIVE");
        defaultConfig.advancedSettings.exemptPermissions = Arrays.asList("vote2sleep.exempt");
        defaultConfig.advancedSettings.bedInteraction = true;

        return defaultConfig;
    }
}
