/*
 * Bundles one sleep vote with the player and world it concerns, all fixed at construction, plus a
 * cancelled flag that starts false and is the only field that can change; player and world are
 * typed Object so any platform's types fit.
 */
package com.github.norroren.vote2sleep.events;

import com.github.norroren.vote2sleep.data.SleepVote;

/**
 * Platform-agnostic sleep vote event
 * Uses Object types for Minecraft entities to avoid dependencies
 */
public class SleepVoteEvent {
    private final Object player;
    private final Object world;
    private final SleepVote vote;
    private boolean cancelled = false;
    
    public SleepVoteEvent(Object player, Object world, SleepVote vote) {
        this.player = player;
        this.world = world;
        this.vote = vote;
    }
    
    public Object getPlayer() {
        return player;
    }
    
    public Object getWorld() {
        return world;
    }
    
    public SleepVote getVote() {
        return vote;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
    
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
