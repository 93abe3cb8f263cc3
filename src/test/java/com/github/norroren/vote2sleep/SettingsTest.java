/*
 * Covers settings that layer over the global config and the hooks other mods use. World overrides
 * and language files are changed on disk before a reload, permission answers are set with the perm
 * console line, and API calls that need a player or world run on the server thread through
 * onServer. The last test checks that stopping the server tears down the boss bars.
 */
package com.github.norroren.vote2sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.norroren.vote2sleep.api.Vote2SleepAPI;
import com.github.norroren.vote2sleep.fabric.utils.FabricBossBar;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Per-world settings, languages, permissions, the API for other mods, and server stop.
 */
class SettingsTest extends ServerTest {

    @Test
    void worldsJsonOverridesOnlyTheKeysItHas() throws Exception {
        // The overworld entry needs every vote and forbids night skips; all other keys keep their
        // global values.
        Files.writeString(config("worlds.json"), "{\"minecraft:overworld\": {\"votePercentage\": 1.0, \"allowNightSkip\": false}}");
        run("sleepvote reload", "join Alice", "join Bob", "time 13000", "as Alice sleepvote");
        // At 13000 the vote is refused because night skips are off for this world.
        await("Alice chat: [Vote2Sleep] You can only vote for sleep during night or storms!");
        run("weather rain", "as Alice sleepvote");
        // Rain still allows a storm vote, and 1/2 shows the world's 1.0 percentage in use.
        await("Alice chat: [Vote2Sleep] 1/2 players voted");
    }

    @Test
    void theLanguageComesFromTheConfigAndFallsBackToEnglish() throws Exception {
        config("language", "es_es", "votePercentage", 1.0);
        run("join Alice", "join Bob", "time 13000", "as Alice sleepvote");
        // Two players with every vote needed, so one vote leaves one missing.
        await("Alice chat: [Vote2Sleep] 1/2 jugadores votaron para dormir. (faltan 1)");
        run("as Alice sleepvote");
        await("Alice chat: [Vote2Sleep] ¡Ya has votado para dormir!");
        Files.writeString(config("lang/es_es.json"), "{");
        run("sleepvote reload", "as Alice sleepvote");
        // After es_es.json is broken and reloaded, the Spanish text still shows.
        await("Alice chat: [Vote2Sleep] ¡Ya has votado para dormir!");
        config("language", "xx_xx");
        run("as Bob sleepvote");
        // An unknown language falls back to English, and the second vote completes 2/2.
        await("Bob chat: [Vote2Sleep] 2/2 players voted for sleep!");
        Files.writeString(config("lang/en_us.json"), "{\"vote2sleep.prefix\": \"<V2S> \"}");
        run("sleepvote reload", "as Bob sleepvote status");
        // An English file with only the prefix key uses that prefix, and every key it lacks prints
        // as the bare key.
        await("Bob chat: <V2S> vote2sleep.status.header");
    }

    @Test
    void luckPermsAnswersComeBeforeTheOperatorRuleAndDefaults() throws Exception {
        config("votePercentage", 1.0);
        run("join Alice", "join Bob", "join Carol", "time 13000", "perm Carol vote2sleep.exempt true", "as Carol sleepvote");
        await("Carol chat: [Vote2Sleep] You are exempt from sleep voting!");
        run("as Alice sleepvote");
        // The exempt player is left out of the count: three online, two needed.
        await("Alice chat: [Vote2Sleep] 1/2 players voted");
        run("perm Bob vote2sleep.use false", "as Bob sleepvote");
        // An explicit denial of the use node blocks voting.
        await("Bob chat: [Vote2Sleep] You don't have permission to use this command!");
        run("perm Bob vote2sleep.use undefined", "op Bob", "as Bob sleepvote reload");
        // Once the node is unset again, the operator rule grants reload.
        await("Bob chat: [Vote2Sleep] Vote2Sleep configuration reloaded successfully!");
    }

    @Test
    void anotherModUsesTheApi() throws Exception {
        config("votePercentage", 1.0);
        run("join Alice", "join Bob", "time 13000");
        Vote2SleepAPI api = Vote2SleepAPI.getInstance();
        assertEquals("vote2sleep", api.getModId());
        assertEquals("Vote2Sleep", api.getModName());
        onServer(() -> {
            // The handler cancels the vote event for one player only; it runs on the server thread
            // because it looks the player up.
            api.registerVoteEventHandler(event -> event.setCancelled(event.getPlayer() == player("Bob")));
            // onServer takes a Supplier, so a block with no result returns null.
            return null;
        });
        assertTrue(onServer(() -> api.startSleepVote(player("Alice"), overworld())));
        // A cancelled event makes startSleepVote return false and records no vote.
        assertFalse(onServer(() -> api.startSleepVote(player("Bob"), overworld())));
        // The status map holds exactly these two keys: one vote of two required.
        assertEquals(Map.of("current", 1, "required", 2), onServer(() -> api.getVoteStatus(overworld())));
        assertTrue(onServer(() -> api.hasPlayerVoted(player("Alice"))));
        assertFalse(onServer(() -> api.hasPlayerVoted(player("Bob"))));
        onServer(() -> {
            api.removeSleepVote(player("Alice"), overworld());
            return null;
        });
        assertFalse(onServer(() -> api.hasPlayerVoted(player("Alice"))));
        // After removal the same player can vote again.
        assertTrue(onServer(() -> api.startSleepVote(player("Alice"), overworld())));
        onServer(() -> {
            api.clearVotes(overworld());
            return null;
        });
        assertEquals(0, onServer(() -> api.getVoteStatus(overworld())).get("current"));
        // Reload is called from the test thread, not through onServer.
        assertTrue(api.reloadConfiguration());
    }

    @Test
    void stoppingRemovesTheBossBars() throws Exception {
        aliceVotesBesideBob();
        // The bar is fetched and cast before stopping, so it can still be inspected afterwards.
        FabricBossBar bar = (FabricBossBar) Vote2Sleep.getInstance().getDisplayManager().getWorldBossBar("minecraft:overworld");
        run("stop");
        await("[INFO] Vote2Sleep shut down successfully!", "[INFO] FabricPlatformHelper shutdown completed successfully");
        assertTrue(bar.isRemoved());
        // Stopping removes the bar and drops all its viewers.
        assertEquals(0, bar.getPlayerCount());
    }
}
