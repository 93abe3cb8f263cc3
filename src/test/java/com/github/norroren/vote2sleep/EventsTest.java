/*
 * Tests the mod's reactions to game events rather than commands: bed clicks, lying down and
 * waking, the weather clearing, respawning in another world, and joining. Each test sets up
 * players, time and weather with console lines, then checks the chat, boss bar and event lines
 * printed.
 */
package com.github.norroren.vote2sleep;

import org.junit.jupiter.api.Test;

/**
 * Beds, sleeping, weather, and players joining, leaving and respawning.
 */
class EventsTest extends ServerTest {

    @Test
    void aBedClickStartsAVoteAndARefusedOneLetsTheBedWork() throws Exception {
        config("votePercentage", 1.0);
        run("join Alice", "join Bob", "time 13000", "bed Alice");
        // With bed interaction on, the first click is taken as the vote and the bed itself does
        // not act.
        await("Alice chat: [Vote2Sleep] 1/2 players voted", "Alice's bed click was taken by a mod");
        run("bed Alice");
        // Once the player has voted, the click is no longer taken and the bed works as usual.
        await("Alice chat: [Vote2Sleep] You have already voted for sleep!", "Alice lies down in bed");
    }

    @Test
    void lyingDownVotesAndGettingUpTakesTheVoteBack() throws Exception {
        // With bed interaction off, lying down is what casts the vote.
        config("votePercentage", 1.0, "advancedSettings.bedInteraction", false);
        run("join Alice", "join Bob", "time 13000", "bed Alice");
        await("Alice lies down in bed", "Bob chat: [Vote2Sleep] 1/2 players voted");
        run("wake Alice");
        await("Alice chat: [Vote2Sleep] Your sleep vote has been removed!", "Bob chat: [Vote2Sleep] 0/2 players voted");
    }

    @Test
    void aStormEndingByDayClearsTheVotesButNotAtNight() throws Exception {
        config("votePercentage", 1.0);
        run("join Alice", "join Bob", "time 6000", "weather thunder", "wait 0.1", "as Alice sleepvote");
        await("Bob chat: [Vote2Sleep] 1/2 players voted");
        run("weather clear");
        // By day, thunder ending resets the storm vote.
        await("Bob chat: [Vote2Sleep] The weather has cleared, so the sleep votes were reset.");
        run("time 13000", "weather rain", "wait 0.1", "as Alice sleepvote", "weather clear");
        // At 13000 it is night, so clearing the weather keeps the vote, as the status below
        // confirms.
        awaitNot(1, "The weather has cleared");
        run("as Alice sleepvote status");
        await("Current Votes: 1/2");
    }

    @Test
    void respawningInAnotherWorldTakesTheVoteAway() throws Exception {
        aliceVotesBesideBob();
        run("respawn Alice the_nether");
        // The vote leaves with the player, the overworld count becomes 0/1 for the one player
        // left, and the line separator makes sure the bar lists that player alone.
        await("Alice respawned in minecraft:the_nether", "Alice chat: [Vote2Sleep] Your sleep vote has been removed!",
            "Bob chat: [Vote2Sleep] 0/1 players voted", "players: Bob" + System.lineSeparator());
    }

    @Test
    void aJoiningPlayerSeesTheWorldsBossBar() throws Exception {
        aliceVotesBesideBob();
        run("join Carol");
        // The new player is added to the viewers of the bar that already exists.
        await("boss bar \"Sleep Vote: 1/2\" 50% visible, players: Alice, Bob, Carol");
    }
}
