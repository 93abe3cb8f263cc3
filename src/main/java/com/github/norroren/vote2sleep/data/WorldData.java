package com.github.norroren.vote2sleep.data;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// Data model for the sleep votes cast in one world
public class WorldData {
    /**
     * Concurrent because VoteManager's scheduler threads read and clear the votes alongside the
     * thread that casts them. Keyed by player UUID, so one player holds at most one vote.
     */
    private final Map<UUID, SleepVote> votes = new ConcurrentHashMap<>();
    private volatile long lastSkipTime;

    public void addVote(SleepVote vote) { votes.put(vote.getPlayerUuid(), vote); }
    public void removeVote(UUID playerUuid) { votes.remove(playerUuid); }
    public boolean hasPlayerVoted(UUID playerUuid) { return votes.containsKey(playerUuid); }
    public int getVoteCount() { return votes.size(); }
    /**
     * A read-only view, so votes change only through addVote and removeVote.
     */
    public Map<UUID, SleepVote> getVotes() { return Collections.unmodifiableMap(votes); }
    public void setLastSkipTime(long lastSkipTime) { this.lastSkipTime = lastSkipTime; }
}
