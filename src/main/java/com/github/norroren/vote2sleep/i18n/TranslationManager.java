package com.github.norroren.vote2sleep.i18n;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages translations for different languages
 */
public class TranslationManager {
    
    /**
     * Replaced as a whole when a config file or bundled file loads; the built-in defaults are
     * added into whichever map is held at that moment.
     */
    private Map<String, String> translations = new HashMap<>();
    private String currentLanguage;
    
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TRANSLATION_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    
    /**
     * Extraction runs first so that a freshly created config copy is what loadTranslations reads
     * next.
     */
    public void load() {
        String language = Vote2Sleep.getInstance().getConfigManager().getLanguage();
        extractLanguageFiles();
        loadTranslations(language);
    }
    
    private void extractLanguageFiles() {
        File configDir = Vote2Sleep.getInstance().getPlatformHelper().getConfigDirectory();
        File langDir = new File(configDir, "lang");
        
        if (!FileUtils.ensureDirectoryExists(langDir)) {
            Vote2Sleep.getInstance().getLogger().error("Failed to create lang directory");
            return;
        }
        
        // Only these three are copied out; any other language must already be in the config folder
        // or bundled.
        String[] languages = {"en_us", "es_es", "pt_br"};
        
        for (String lang : languages) {
            File langFile = new File(langDir, lang + ".json");
            // An existing file is never overwritten, so edits to it survive every load.
            if (!langFile.exists()) {
                extractLanguageFile(lang, langFile);
            }
        }
    }
    
    private void extractLanguageFile(String language, File targetFile) {
        try (InputStream stream = getClass().getResourceAsStream("/assets/vote2sleep/lang/" + language + ".json")) {
            if (stream != null) {
                try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    // The bundled file is parsed and written back pretty-printed, so the copy
                    // holds the same keys in indented form; a parse error is caught and logged
                    // below.
                    Map<String, String> translations = GSON.fromJson(reader, TRANSLATION_TYPE);
                    if (translations != null) {
                        String json = PRETTY_GSON.toJson(translations);
                        if (FileUtils.writeStringToFile(targetFile, json)) {
                            Vote2Sleep.getInstance().getLogger().info("Extracted language file: " + language + ".json");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().warn("Failed to extract language file: " + language, e);
        }
    }
    
    // Tries the config file first, then the bundled resource, then English, then the built-in defaults
    private void loadTranslations(String language) {
        this.currentLanguage = language;
        
        File configDir = Vote2Sleep.getInstance().getPlatformHelper().getConfigDirectory();
        File langFile = new File(configDir, "lang/" + language + ".json");
        
        if (langFile.exists()) {
            try (FileReader reader = new FileReader(langFile, StandardCharsets.UTF_8)) {
                this.translations = GSON.fromJson(reader, TRANSLATION_TYPE);
                
                // An empty file parses to null; it then yields an empty map, so every key
                // translates to itself and the bundled file is not consulted.
                if (this.translations == null) {
                    this.translations = new HashMap<>();
                }
                
                Vote2Sleep.getInstance().getLogger().info("Loaded translations from config: " + langFile.getPath());
                // Returns even for an empty map; only an exception while reading falls through to
                // the bundled resource.
                return;
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().warn("Failed to load language file: " + langFile.getPath(), e);
            }
        }
        
        try (InputStream stream = getClass().getResourceAsStream("/assets/vote2sleep/lang/" + language + ".json")) {
            if (stream != null) {
                try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    this.translations = GSON.fromJson(reader, TRANSLATION_TYPE);
                    Vote2Sleep.getInstance().getLogger().info("Loaded bundled translations for: " + language);
                }
                // Only a missing resource reaches the English fallback below; a resource that
                // fails to parse also falls through after the warning.
                return;
            }
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().warn("Failed to load bundled language: " + language, e);
        }
        
        // Recursion stops at en_us, so it goes at most one level deep before the built-in
        // defaults.
        if (!language.equals("en_us")) {
            Vote2Sleep.getInstance().getLogger().warn("Language " + language + " not found, falling back to English");
            loadTranslations("en_us");
        } else {
            loadDefaultTranslations();
        }
    }
    
    private void loadDefaultTranslations() {
        // The § codes are Minecraft text formatting; %d and %s are filled by translate through
        // String.format.
        this.translations.put("vote2sleep.prefix", "§8[§bVote2Sleep§8] §r");
        this.translations.put("vote2sleep.world_not_enabled", "§cVote2Sleep is not enabled in this world!");
        this.translations.put("vote2sleep.player_exempt", "§cYou are exempt from sleep voting!");
        this.translations.put("vote2sleep.cannot_sleep_now", "§cYou can only vote for sleep during night or storms!");
        this.translations.put("vote2sleep.already_voted", "§cYou have already voted for sleep!");
        this.translations.put("vote2sleep.no_permission", "§cYou don't have permission to use this command!");
        this.translations.put("vote2sleep.vote_removed", "§aYour sleep vote has been removed!");
        this.translations.put("vote2sleep.vote_cast", "§a%d§7/§a%d §7players voted for sleep! §8(§c%d §7remaining)");
        this.translations.put("vote2sleep.skip_countdown", "§eNight will be skipped in §a%d §eseconds...");
        this.translations.put("vote2sleep.vote_timeout", "§cSleep vote has timed out!");
        this.translations.put("vote2sleep.night_skipped", "§aThe night has been skipped! Good morning! §f");
        this.translations.put("vote2sleep.storm_skipped", "§aThe storm has been cleared! §e☀");
        this.translations.put("vote2sleep.boss_bar_title", "Sleep Vote: %d/%d");
        this.translations.put("vote2sleep.status.header", "§b§l=== Vote2Sleep Status ===");
        this.translations.put("vote2sleep.status.world", "§7World: §e%s");
        this.translations.put("vote2sleep.status.current_votes", "§7Current Votes: §a%d§7/§a%d");
        this.translations.put("vote2sleep.status.you_voted", "§7You Voted: %s");
        this.translations.put("vote2sleep.status.can_sleep", "§7Can Sleep: %s");
        // %% is a literal percent sign after formatting, e.g. 75 gives "Progress: 75%".
        this.translations.put("vote2sleep.status.progress", "§7Progress: §a%d%%");
        this.translations.put("vote2sleep.status_yes", "§aYes");
        this.translations.put("vote2sleep.status_no", "§cNo");
        this.translations.put("vote2sleep.help.header", "§b§l=== Vote2Sleep Help ===");
        this.translations.put("vote2sleep.help.vote", "§e/sleepvote §7- Vote to skip night or storm");
        this.translations.put("vote2sleep.help.status", "§e/sleepvote status §7- Check current vote status");
        this.translations.put("vote2sleep.help.help", "§e/sleepvote help §7- Show this help message");
        this.translations.put("vote2sleep.command_not_found", "§cUnknown command. Use /sleepvote help for help.");
        this.translations.put("vote2sleep.reload_success", "§aVote2Sleep configuration reloaded successfully!");
    }
    
    /**
     * A missing key returns the key itself. Formatting runs only when args are given, so text with
     * placeholders is returned raw when called without args.
     */
    public String translate(String key, Object... args) {
        String translation = translations.getOrDefault(key, key);
        
        if (args.length > 0) {
            try {
                // Too few args or a mismatched type throws; the unformatted text is then returned
                // instead.
                return String.format(translation, args);
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().warn("Failed to format translation: " + key, e);
                return translation;
            }
        }
        
        return translation;
    }
    
    public String getCurrentLanguage() {
        return currentLanguage;
    }
}
