package com.github.norroren.vote2sleep.managers;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.events.SleepVoteEvent;
import com.github.norroren.vote2sleep.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Manages all game events and provides a centralized event system
 */
public class EventManager {
    
    /**
     * Handlers run in registration order; one registered twice runs twice.
     */
    private final List<Consumer<SleepVoteEvent>> voteEventHandlers;
    
    public EventManager() {
        this.voteEventHandlers = new ArrayList<>();
    }
    
    public void initialize() {
        Vote2Sleep.getInstance().getLogger().info("Event Manager initialized");
    }
    
    public void shutdown() {
        voteEventHandlers.clear();
    }
    
    public void registerVoteEventHandler(Consumer<SleepVoteEvent> handler) {
        voteEventHandlers.add(handler);
    }
    
    /**
     * An exception from one handler is logged and does not stop the remaining handlers.
     */
    public void fireVoteEvent(SleepVoteEvent event) {
        for (Consumer<SleepVoteEvent> handler : voteEventHandlers) {
            try {
                handler.accept(event);
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling vote event", e);
            }
        }
    }
    
    public void handlePlayerJoin(Object player) {
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        
        // The world name is captured at join time; if no bar exists for it when the task runs,
        // nothing happens.
        Vote2Sleep.getInstance().getPlatformHelper().runTaskLater(() -> 
            Vote2Sleep.getInstance().getDisplayManager().addPlayerToWorldBossBar(worldName, player), 20L);
    }
    
    public void handlePlayerLeave(Object player) {
        // Only a player who has voted has a vote removed on leaving.
        if (Vote2Sleep.getInstance().getVoteManager().hasPlayerVoted(player)) {
            Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
            Vote2Sleep.getInstance().getVoteManager().removeSleepVote(player, world);
        }
    }
    
    public void handlePlayerWorldChange(Object player, Object fromWorld, Object toWorld) {
        // Unlike leaving, the vote is removed without checking first whether the player voted.
        Vote2Sleep.getInstance().getVoteManager().removeSleepVote(player, fromWorld);
        
        String fromWorldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(fromWorld);
        String toWorldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(toWorld);
        Vote2Sleep.getInstance().getDisplayManager().removePlayerFromWorldBossBar(fromWorldName, player);
        Vote2Sleep.getInstance().getDisplayManager().addPlayerToWorldBossBar(toWorldName, player);
    }
    
    public void handlePlayerSleep(Object player) {
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
        Vote2Sleep.getInstance().getVoteManager().startSleepVote(player, world);
    }
    
    public void handlePlayerWakeUp(Object player) {
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
        Vote2Sleep.getInstance().getVoteManager().removeSleepVote(player, world);
    }
    
    public void handleWeatherChange(Object world, boolean isRaining, boolean isThundering) {
        // Votes are cleared only when all rain and thunder have stopped and it is not night; at
        // night the votes stay, since a night skip is still possible.
        if (!isRaining && !isThundering) {
            long worldTime = Vote2Sleep.getInstance().getPlatformHelper().getWorldTime(world);
            if (!TimeUtils.isNight(worldTime)) {
                Vote2Sleep.getInstance().getVoteManager().clearVotes(world);
                
                List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
                String message = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.weather_cleared");
                String prefix = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.prefix");
                
                for (Object player : players) {
                    // The prefix is prepended to every message sent here.
                    Vote2Sleep.getInstance().getPlatformHelper().sendMessage(player, prefix + message);
                }
            }
        }
    }
}
