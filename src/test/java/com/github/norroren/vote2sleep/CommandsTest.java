/*
 * Checks each /sleepvote subcommand end to end, on a fresh server and game folder per test, by
 * feeding console lines through run and matching the chat and log text that await finds printed
 * since the last run. Players are added with join and promoted with op, so each operator-only
 * subcommand is tried once refused and once allowed. Reload and enable are also checked by their
 * effect on disk: vote2sleep.json is edited by plain string replacement before a reload, and
 * worlds.json is parsed after a toggle.
 */
package com.github.norroren.vote2sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.github.norroren.vote2sleep.api.Vote2SleepAPI;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The subcommands of /sleepvote, typed by players and at the console.
 */
class CommandsTest extends ServerTest {

    @Test
    void statusShowsTheVoteOfThePlayersWorld() throws Exception {
        // One of two players has voted at night with every vote needed, so the status below reads
        // 1/2 and 50%.
        aliceVotesBesideBob();
        run("as Alice sleepvote status");
        // Each text is searched for on its own, not in order; "Time: 19:0" is a prefix because
        // 13000 ticks shows as 19:00, and a few ticks may pass before status runs, which still
        // reads 19:0x.
        await("Alice chat: [Vote2Sleep] === Vote2Sleep Status ===", "World: minecraft:overworld", "Current Votes: 1/2",
            "You Voted: Yes", "Can Sleep: Yes", "Progress: 50%", "Time: 19:0", "Weather: Clear");
    }

    @Test
    void helpShowsTheAdminLinesToOperatorsOnly() throws Exception {
        run("join Alice", "join Bob", "op Alice", "as Bob sleepvote help");
        await("Bob chat: [Vote2Sleep] === Vote2Sleep Help ===", "Bob chat: [Vote2Sleep] /sleepvote - Vote to skip",
            "/sleep, /vote, /v2s, /sv, /nightskip, /skipnight", "/sleepvote status", "Right-clicking a bed");
        // printed() covers only output since the last run, so this sees the non-operator's help
        // alone, and the await above has already waited for its last line.
        assertFalse(printed().contains("/sleepvote reload"), printed());
        run("as Alice sleepvote help");
        await("Alice chat: [Vote2Sleep] /sleepvote reload - Reload", "Alice chat: [Vote2Sleep] /sleepvote enable [world]");
    }

    @Test
    void reloadReadsTheEditedConfigForOperatorsOnly() throws Exception {
        String json = Files.readString(config("vote2sleep.json"));
        // The replace only takes effect while the written defaults contain exactly this spacing;
        // otherwise the file is rewritten unchanged and the refusal below never appears.
        Files.writeString(config("vote2sleep.json"), json.replace("\"minimumPlayers\": 1", "\"minimumPlayers\": 3"));
        run("join Alice", "join Bob", "op Alice", "time 13000", "as Bob sleepvote reload");
        // The reload node's requirement fails for a non-operator, so the dispatcher finds no
        // usable node below sleepvote and reports an incorrect argument rather than an unknown
        // command.
        await("Bob chat: Incorrect argument for command");
        run("as Alice sleepvote reload", "as Alice sleepvote");
        // With the minimum raised to 3 and two players online, the vote after the reload is
        // refused.
        await("Alice chat: [Vote2Sleep] Vote2Sleep configuration reloaded successfully!",
            "Alice chat: [Vote2Sleep] Not enough players online");
    }

    @Test
    void enableTogglesThePlayersWorld() throws Exception {
        // Without a world argument enable toggles the caller's world; it starts enabled, so one
        // call disables it and the vote after it is refused.
        run("join Alice", "op Alice", "time 13000", "as Alice sleepvote enable", "as Alice sleepvote");
        await("Alice chat: [Vote2Sleep] Sleep voting is now disabled in minecraft:overworld.",
            "Alice chat: [Vote2Sleep] Vote2Sleep is not enabled in this world!");
        // The toggle is saved to worlds.json under the world's id, not only held in memory.
        assertFalse(JsonParser.parseString(Files.readString(config("worlds.json"))).getAsJsonObject()
            .getAsJsonObject("minecraft:overworld").get("enabled").getAsBoolean());
    }

    @Test
    void consoleHelpReloadAndEnableWork() throws Exception {
        run("sleepvote help");
        await("[INFO] === Vote2Sleep Help ===", "[INFO] /sleepvote status - Check current vote status");
        // A minimum of 2 with one player online makes the later vote fail only if the console
        // reload took effect.
        Files.writeString(config("vote2sleep.json"), Files.readString(config("vote2sleep.json"))
            .replace("\"minimumPlayers\": 1", "\"minimumPlayers\": 2"));
        run("sleepvote reload", "join Alice", "time 13000", "as Alice sleepvote");
        await("[INFO] Vote2Sleep configuration reloaded successfully!", "Alice chat: [Vote2Sleep] Not enough players online");
        run("sleepvote enable minecraft:the_nether");
        await("[INFO] Sleep voting is now disabled in minecraft:the_nether.");
        assertFalse(JsonParser.parseString(Files.readString(config("worlds.json"))).getAsJsonObject()
            .getAsJsonObject("minecraft:the_nether").get("enabled").getAsBoolean());
        // A second call through the v2s alias flips the nether back, which shows that enable
        // toggles rather than sets.
        run("v2s enable minecraft:the_nether");
        await("[INFO] Sleep voting is now enabled in minecraft:the_nether.");
    }

    @Test
    void debugShowsTheVersionsToLevelThree() throws Exception {
        // The non-operator's debug is refused by the node requirement, while the operator's prints
        // the debug block.
        run("join Alice", "join Bob", "op Alice", "as Bob sleepvote debug", "as Alice sleepvote debug");
        String version = Vote2SleepAPI.getInstance().getVersion();
        assertEquals("1.0.0", version);
        await("Bob chat: Incorrect argument for command", "Alice chat: === Vote2Sleep Debug Information ===",
            "Alice chat: Minecraft Version: 1.21.4", "Alice chat: Fabric Loader: 0.16.9", "Alice chat: Vote2Sleep Version: " + version);
    }

    @Test
    void anUnknownSubcommandGetsTheHelpHint() throws Exception {
        run("join Alice", "as Alice sleepvote foo", "as Alice sv foo bar", "sleepvote foo");
        await("[INFO] Unknown command. Use /sleepvote help for help.");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // matches: one for each player line, while the console's hint goes to the log as [INFO].
        assertEquals(2, printed().split("Alice chat: \\[Vote2Sleep] Unknown command. Use /sleepvote help", -1).length - 1);
    }
}
