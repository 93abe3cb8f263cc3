/*
 * Holds one player's sleep vote: who voted, a timestamp, and a position array. The position is
 * cloned both on construction and on read, so changing the caller's array never affects the stored
 * coordinates.
 */
package com.github.norroren.vote2sleep.data;

import java.util.UUID;

// Data model for a player's sleep vote
public class SleepVote {
    private final UUID playerUuid;
    private final String playerName;
    private final long timestamp;
    private final double[] position;

    public SleepVote(UUID playerUuid, String playerName, long timestamp, double[] position) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.timestamp = timestamp;
        // Copying here means later writes to the caller's array do not reach this vote.
        this.position = position.clone();
    }

    public UUID getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public long getTimestamp() { return timestamp; }
    public double[] getPosition() { return position.clone(); }
}
