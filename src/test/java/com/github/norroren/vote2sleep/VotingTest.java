/*
 * Runs whole votes on a server: casting through each alias, the refusals and their messages, the
 * countdown after a passing vote, and what a skip leaves in time, weather, player effects and
 * statistics. The state console line prints world time, weather and player data, which some tests
 * match with regular expressions after a skip. Short skip delays and timeouts set through config
 * keep each test within await's ten seconds.
 */
package com.github.norroren.vote2sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The vote, its refusals, the night and storm skip, the countdown and the timeout.
 */
class VotingTest extends ServerTest {

    @Test
    void startWritesTheConfigAndBothPlayersSeeTheVote() throws Exception {
        for (String file : new String[]{"vote2sleep.json", "worlds.json", "lang/en_us.json", "lang/es_es.json", "lang/pt_br.json"}) {
            // The config and all three language files exist before any command runs.
            assertTrue(Files.isRegularFile(config(file)), file);
        }
        run("join Alice", "join Bob", "time 13000", "as Alice sleepvote");
        // Default settings with two players online require one vote, so this single vote reads 1/1
        // for both.
        await("Alice chat: [Vote2Sleep] 1/1 players voted for sleep!", "Bob chat: [Vote2Sleep] 1/1 players voted for sleep!");
    }

    @Test
    void eachAliasVotesAndTheWorldSeesTheCount() throws Exception {
        config("votePercentage", 1.0);
        String[] commands = {"sleepvote", "sleep", "vote", "v2s", "sv", "nightskip", "skipnight"};
        for (int i = 0; i < commands.length; i++) {
            run("join P" + i);
        }
        run("time 13000");
        for (int i = 0; i < commands.length; i++) {
            run("as P" + i + " " + commands[i]);
            // With all seven votes needed, vote i + 1 leaves 6 - i remaining; for example the
            // third vote reads 3/7 with 4 remaining.
            await("P0 chat: [Vote2Sleep] " + (i + 1) + "/7 players voted for sleep! (" + (6 - i) + " remaining)");
        }
        // The seventh vote fills the bar to 100% and plays the sound and particles.
        await("P6 action bar: Sleep Vote: 7/7", "P6 hears minecraft:block.note_block.chime",
            "10 happy_villager particles", "boss bar \"Sleep Vote: 7/7\" 100% visible, players: P0, P1, P2, P3, P4, P5, P6");
    }

    @Test
    void votesAreRefusedWithTheReason() throws Exception {
        // Tick 1000 is day and the weather is clear, so the vote is refused.
        run("join Alice", "join Bob", "time 1000", "as Alice sleepvote");
        await("Alice chat: [Vote2Sleep] You can only vote for sleep during night or storms!");
        config("votePercentage", 1.0);
        run("time 13000", "as Alice sleepvote", "as Alice sleepvote");
        await("Alice chat: [Vote2Sleep] You have already voted for sleep!");
        run("gamemode Bob creative", "as Bob sleepvote", "gamemode Bob spectator", "as Bob sleepvote");
        // Creative and spectator are both exempt, so the message appears exactly twice, counted by
        // splitting as in CommandsTest.
        assertEquals(2, printed().split("Bob chat: \\[Vote2Sleep] You are exempt from sleep voting!", -1).length - 1);
        config("minimumPlayers", 3);
        run("gamemode Bob survival", "as Bob sleepvote");
        // A minimum of 3 with two players online refuses the vote.
        await("Bob chat: [Vote2Sleep] Not enough players online to start a sleep vote!");
        run("sleepvote enable minecraft:overworld", "as Bob sleepvote");
        // The console turns the overworld off, so the next vote is refused for that reason
        // instead.
        await("Bob chat: [Vote2Sleep] Vote2Sleep is not enabled in this world!");
        run("sleepvote");
        // The console itself cannot cast a vote.
        await("This command can only be used by players!");
    }

    @Test
    void enoughVotesSkipTheNightThenHealFeedAndResetStatistics() throws Exception {
        config("skipDelaySeconds", 1, "healPlayers", true, "feedPlayers", true);
        run("join Alice", "wait 3", "time 13000", "as Alice sleepvote");
        await("Alice chat: [Vote2Sleep] Night will be skipped in 1 seconds...");
        // The skip also hides the bar, still at 1/1.
        await("Alice chat: [Vote2Sleep] The night has been skipped! Good morning!", "Alice title: Good morning!",
            "Alice subtitle: The sleep vote passed", "Alice hears minecraft:entity.experience_orb.pickup",
            "20 end_rod particles", "boss bar \"Sleep Vote: 1/1\" 100% hidden");
        run("state", "as Alice sleepvote status");
        Matcher time = Pattern.compile("overworld: time (\\d+) \\(\\d+ of the day\\), clear").matcher(printed());
        assertTrue(time.find(), printed());
        // The night at 13000 ends at 25000, tick 1000 of the next day, with up to 100 ticks
        // allowed to pass before state runs.
        assertTrue(Long.parseLong(time.group(1)) >= 25000 && Long.parseLong(time.group(1)) < 25100, time.group(1));
        Matcher rest = Pattern.compile("time_since_rest (\\d+)").matcher(printed());
        // A time since rest below 60 ticks shows the skip reset the statistic.
        assertTrue(rest.find() && Integer.parseInt(rest.group(1)) < 60, printed());
        assertTrue(printed().contains("effects [regeneration 2 (") && printed().contains("absorption 1 (")
            && printed().contains("saturation 1 ("), printed());
        // The skip clears the votes.
        assertTrue(printed().contains("Current Votes: 0/1"), printed());
        config("displaySettings.title.enabled", false);
        run("time 13000", "as Alice sleepvote");
        await("Alice chat: [Vote2Sleep] The night has been skipped! Good morning!");
        // With titles off, nothing containing "title" is printed in the second after the skip.
        awaitNot(1, "title");
    }

    @Test
    void aStormByDayIsSkippedAsAStorm() throws Exception {
        config("skipDelaySeconds", 1);
        run("join Alice", "time 6000", "weather thunder", "as Alice sleepvote");
        // By day a thunder vote clears the storm instead of skipping time.
        await("Alice chat: [Vote2Sleep] The storm has been cleared!", "Alice title: The storm is over!");
        run("state");
        // Time stays in the 6000s while the weather turns clear.
        assertTrue(printed().contains("overworld: time 6"), printed());
        assertTrue(printed().contains("of the day), clear"), printed());
    }

    @Test
    void leavingDuringTheCountdownStopsIt() throws Exception {
        config("skipDelaySeconds", 1);
        run("join Alice", "join Bob", "time 13000", "as Alice sleepvote");
        await("Night will be skipped");
        run("leave Alice");
        await("Alice chat: [Vote2Sleep] Your sleep vote has been removed!");
        // The countdown was one second, so two seconds without a skip show that leaving stopped
        // it.
        awaitNot(2, "The night has been skipped");
        run("state");
        // Time still reads in the 13000s, untouched.
        assertTrue(printed().contains("overworld: time 13"), printed());
    }

    @Test
    void votesTimeOut() throws Exception {
        config("voteTimeoutSeconds", 1);
        aliceVotesBesideBob();
        await("Bob chat: [Vote2Sleep] Sleep vote has timed out!");
        run("as Alice sleepvote status");
        // The timeout removed the vote and the record of it.
        await("Current Votes: 0/2", "You Voted: No");
        run("leave Bob", "as Alice sleepvote", "join Bob");
        // Alone, the remaining player's vote passes and starts the countdown; the one-second
        // timeout still fires and its message reaches the player who rejoined.
        await("Night will be skipped", "Bob chat: [Vote2Sleep] Sleep vote has timed out!");
    }
}
