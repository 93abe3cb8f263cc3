/*
 * Calls the mod's managers directly to pin the rules behind the commands: how many votes are
 * required, how config files load and fall back, how world entries override global values, how
 * translations handle missing keys and format failures, which permission source wins, and how
 * FileUtils reports errors. Calls that take a player or world run on the server thread through
 * onServer. Config changes go through ServerTest.config, which rewrites vote2sleep.json and
 * reloads before the next assertion.
 */
package com.github.norroren.vote2sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.norroren.vote2sleep.config.ConfigManager;
import com.github.norroren.vote2sleep.i18n.TranslationManager;
import com.github.norroren.vote2sleep.permissions.PermissionManager;
import com.github.norroren.vote2sleep.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, checked on a running server.
 */
class RulesTest extends ServerTest {

    private int required() {
        // Reads the "required" entry of the overworld vote status on the server thread.
        return onServer(() -> Vote2Sleep.getInstance().getVoteManager().getVoteStatus(overworld())).get("required");
    }

    @Test
    void requiredVotesRoundUpAndStayWithinTheLimits() throws Exception {
        run("join A", "join B", "join C");
        // Three players with the default settings require two votes.
        assertEquals(2, required());
        config("minimumPlayers", 3);
        assertEquals(3, required());
        config("minimumPlayers", 1, "maximumPlayers", 1);
        // A maximum of 1 caps the requirement even with three players online.
        assertEquals(1, required());
        config("maximumPlayers", 0, "minimumPlayers", 5);
        // A maximum of 0 applies no cap here, and the minimum of 5 is cut down to the three
        // players online.
        assertEquals(3, required());
        run("gamemode C creative");
        // A creative player no longer counts, so the same settings now require two.
        assertEquals(2, required());
    }

    @Test
    void missingEmptyAndBrokenConfigFilesFallBackToTheDefaults() throws Exception {
        Files.delete(config("vote2sleep.json"));
        // Reload recreates a deleted file with the defaults, the 3-second skip delay among them.
        run("sleepvote reload");
        assertTrue(Files.readString(config("vote2sleep.json")).contains("\"skipDelaySeconds\": 3"));
        Files.writeString(config("vote2sleep.json"), "");
        run("sleepvote reload");
        assertTrue(Files.readString(config("vote2sleep.json")).contains("\"skipDelaySeconds\": 3"));
        Files.writeString(config("vote2sleep.json"), "{\"skipDelaySeconds\": 9, broken");
        run("sleepvote reload");
        // Broken JSON is logged and the defaults are used in memory.
        await("[ERROR] Failed to load vote2sleep.json, using defaults");
        assertEquals(3, Vote2Sleep.getInstance().getConfigManager().getSkipDelaySeconds());
        // The broken file is left as it was rather than overwritten with the defaults.
        assertEquals("{\"skipDelaySeconds\": 9, broken", Files.readString(config("vote2sleep.json")));
    }

    @Test
    void aWorldEntryOverridesTheGlobalValueOnlyWhereItHasOne() throws Exception {
        // Written before the config call below, whose reload picks this entry up as well.
        Files.writeString(config("worlds.json"), "{\"minecraft:the_end\": {\"minimumPlayers\": 4}}");
        config("votePercentage", 0.75, "minimumPlayers", 2);
        ConfigManager configManager = Vote2Sleep.getInstance().getConfigManager();
        assertEquals(4, configManager.getMinimumPlayers("minecraft:the_end"));
        // The end has no votePercentage of its own, so the global 0.75 applies.
        assertEquals(0.75, configManager.getVotePercentage("minecraft:the_end"));
        // An entry without an enabled key leaves the world enabled.
        assertTrue(configManager.isWorldEnabled("minecraft:the_end"));
        // A world with no entry at all uses the global minimum.
        assertEquals(2, configManager.getMinimumPlayers("minecraft:the_nether"));
    }

    @Test
    void translationsShowTheKeyOrTheRawTextWhenTheyCannotFormat() {
        TranslationManager translations = Vote2Sleep.getInstance().getTranslationManager();
        // An unknown key comes back as the key itself.
        assertEquals("vote2sleep.nothing", translations.translate("vote2sleep.nothing"));
        assertEquals("Sleep Vote: 1/2", translations.translate("vote2sleep.boss_bar_title", 1, 2));
        // An argument the text cannot be formatted with gives the same result as calling with no
        // arguments.
        assertEquals(translations.translate("vote2sleep.vote_cast"), translations.translate("vote2sleep.vote_cast", "one"));
    }

    @Test
    void thePlatformAnswersFirstThenOperatorsGetAdminNodesThenTheDefaults() throws Exception {
        run("join Alice", "join Bob", "op Bob", "perm Alice vote2sleep.admin true", "perm Bob vote2sleep.reload false");
        PermissionManager permissions = Vote2Sleep.getInstance().getPermissionManager();
        assertTrue(onServer(() -> permissions.hasPermission(player("Alice"), "vote2sleep.admin")));
        // An explicit denial from the platform beats operator status.
        assertFalse(onServer(() -> permissions.hasPermission(player("Bob"), "vote2sleep.reload")));
        // An operator with nothing set still gets an admin node.
        assertTrue(onServer(() -> permissions.hasPermission(player("Bob"), "vote2sleep.force")));
        // Holding vote2sleep.admin does not imply the reload node for a non-operator.
        assertFalse(onServer(() -> permissions.hasPermission(player("Alice"), "vote2sleep.reload")));
        assertTrue(onServer(() -> permissions.hasPermission(player("Alice"), "vote2sleep.status")));
        // Operators are not given nodes outside the mod.
        assertFalse(onServer(() -> permissions.hasPermission(player("Bob"), "other.node")));
        // Exemption is not among the nodes an operator gets.
        assertFalse(onServer(() -> permissions.hasExemptPermission(player("Bob"))));
    }

    @Test
    void fileUtilsReportFailuresInsteadOfThrowing() throws Exception {
        File file = dir.resolve("a/b/c.txt").toFile();
        // Writing creates the missing a/b folders and round-trips the § and é characters.
        assertTrue(FileUtils.writeStringToFile(file, "§ é"));
        assertEquals("§ é", FileUtils.readFileAsString(file));
        assertTrue(FileUtils.isReadable(file));
        // The path is an existing file, not a folder, so this reports false.
        assertFalse(FileUtils.ensureDirectoryExists(file));
        // A missing file reads as null rather than throwing.
        assertNull(FileUtils.readFileAsString(dir.resolve("none").toFile()));
        assertFalse(FileUtils.copyResourceToFile("/none.json", dir.resolve("x.json").toFile()));
        // A bundled resource is copied into a folder that did not yet exist.
        assertTrue(FileUtils.copyResourceToFile("/assets/vote2sleep/lang/en_us.json", dir.resolve("x/en.json").toFile()));
        assertTrue(FileUtils.deleteRecursively(dir.resolve("a").toFile()));
        assertFalse(dir.resolve("a").toFile().exists());
        assertFalse(FileUtils.isWritable(new File("bare")));
        assertEquals("gz", FileUtils.getFileExtension("a.tar.gz"));
        // A name that is only a leading dot and one ending in a dot both give an empty extension;
        // joining them checks both in one assertion.
        assertEquals("", FileUtils.getFileExtension(".cfg") + FileUtils.getFileExtension("a."));
        assertEquals("a.tar", FileUtils.getFileNameWithoutExtension("a.tar.gz"));
        // A leading dot does not start an extension, so the name stays whole; in "a.tar.gz" only
        // the part after the last dot is cut.
        assertEquals(".cfg", FileUtils.getFileNameWithoutExtension(".cfg"));
    }
}
