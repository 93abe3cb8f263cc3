package com.github.norroren.vote2sleep.managers;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.data.SleepVote;
import com.github.norroren.vote2sleep.data.WorldData;
import com.github.norroren.vote2sleep.events.SleepVoteEvent;
import com.github.norroren.vote2sleep.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoteManager {
    
    /**
     * All maps are keyed by world name. They are concurrent because scheduler threads modify them
     * alongside the caller's thread.
     */
    private final Map<String, WorldData> worldData = new ConcurrentHashMap<>();
    private final Map<String, ScheduledFuture<?>> timeoutTasks = new ConcurrentHashMap<>();
    private final Map<String, ScheduledFuture<?>> countdownTasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    
    public void initialize() {
        Vote2Sleep.getInstance().getLogger().info("Vote Manager initialized");
    }
    
    public void shutdown() {
        // cancel(false) lets a task that is already running finish, while pending ones never
        // start.
        timeoutTasks.values().forEach(task -> task.cancel(false));
        countdownTasks.values().forEach(task -> task.cancel(false));
        
        timeoutTasks.clear();
        countdownTasks.clear();
        
        scheduler.shutdown();
        try {
            // Waits up to 5 seconds for running tasks, then forces termination.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
        }
        
        worldData.clear();
    }
    
    public boolean startSleepVote(Object player, Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        String playerName = Vote2Sleep.getInstance().getPlatformHelper().getPlayerName(player);
        UUID playerUuid = Vote2Sleep.getInstance().getPlatformHelper().getPlayerUUID(player);
        
        if (!Vote2Sleep.getInstance().getConfigManager().isWorldEnabled(worldName)) {
            sendMessage(player, "vote2sleep.world_not_enabled");
            return false;
        }
        
        if (isPlayerExempt(player)) {
            sendMessage(player, "vote2sleep.player_exempt");
            return false;
        }
        
        if (!canSleep(world, worldName)) {
            sendMessage(player, "vote2sleep.cannot_sleep_now");
            return false;
        }
        
        // Created before the remaining checks, so an empty entry can remain after a rejected or
        // cancelled vote.
        WorldData data = getOrCreateWorldData(worldName);
        
        // A second vote from the same UUID is refused before the player count is checked.
        if (data.hasPlayerVoted(playerUuid)) {
            sendMessage(player, "vote2sleep.already_voted");
            return false;
        }
        
        List<Object> eligiblePlayers = getEligiblePlayers(world);
        // Exempt players are excluded, so the minimum is compared against eligible players only.
        if (eligiblePlayers.size() < Vote2Sleep.getInstance().getConfigManager().getMinimumPlayers(worldName)) {
            sendMessage(player, "vote2sleep.insufficient_players");
            return false;
        }
        
        SleepVote vote = new SleepVote(playerUuid, playerName, System.currentTimeMillis(), 
            Vote2Sleep.getInstance().getPlatformHelper().getPlayerPosition(player));
        
        SleepVoteEvent event = new SleepVoteEvent(player, world, vote);
        Vote2Sleep.getInstance().getEventManager().fireVoteEvent(event);
        
        // A cancelled event stops the vote before it is recorded, and no message is sent.
        if (event.isCancelled()) {
            return false;
        }
        
        data.addVote(vote);
        
        Vote2Sleep.getInstance().getDisplayManager().playVoteEffects(world, player);
        
        // Updated after addVote so the shown count includes this vote and the chat line reflects
        // the new total.
        updateVoteDisplay(world);
        
        // Check the vote status after every vote
        if (areRequirementsMet(world, worldName)) {
            // Start the countdown only once enough votes are in
            scheduleNightSkip(world);
        } else {
            // Otherwise restart the vote timeout
            scheduleVoteTimeout(world);
        }
        
        return true;
    }
    
    public void removeSleepVote(Object player, Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        UUID playerUuid = Vote2Sleep.getInstance().getPlatformHelper().getPlayerUUID(player);
        
        WorldData data = worldData.get(worldName);
        if (data != null && data.hasPlayerVoted(playerUuid)) {
            data.removeVote(playerUuid);
            updateVoteDisplay(world);
            
            // Emptying the votes clears the display and cancels both tasks. The empty world entry
            // itself stays in the map.
            if (data.getVoteCount() == 0) {
                Vote2Sleep.getInstance().getDisplayManager().clearWorldVoteDisplay(worldName);
                cancelScheduledTasks(worldName);
            }
            
            sendMessage(player, "vote2sleep.vote_removed");
        }
    }
    
    private boolean isPlayerExempt(Object player) {
        // First check Vote2Sleep specific permission
        if (Vote2Sleep.getInstance().getPermissionManager().hasExemptPermission(player)) {
            return true;
        }
        
        // Check game mode exemptions
        String gameMode = Vote2Sleep.getInstance().getPlatformHelper().getPlayerGameMode(player);
        if (Vote2Sleep.getInstance().getConfigManager().getAdvancedSettings().exemptGameModes.contains(gameMode)) {
            return true;
        }
        
        // Check config-specified exempt permissions (excluding vote2sleep.exempt which is already checked)
        for (String permission : Vote2Sleep.getInstance().getConfigManager().getAdvancedSettings().exemptPermissions) {
            // The plugin's own exempt permission is already checked by hasExemptPermission above.
            if ("vote2sleep.exempt".equals(permission)) {
                continue; // Skip, already checked
            }
            Boolean platformResult = Vote2Sleep.getInstance().getPlatformHelper().hasPermission(player, permission);
            // A null result from the platform counts as not granted.
            if (platformResult != null && platformResult) {
                return true;
            }
        }
        
        return false;
    }
    
    private boolean canSleep(Object world, String worldName) {
        boolean isNight = TimeUtils.isNight(Vote2Sleep.getInstance().getPlatformHelper().getWorldTime(world));
        boolean isStormy = Vote2Sleep.getInstance().getPlatformHelper().isWorldStormy(world);
        
        // Either condition is enough. Night only counts if night skip is allowed for the world,
        // and storm only if storm skip is allowed.
        return (isNight && Vote2Sleep.getInstance().getConfigManager().isNightSkipAllowed(worldName)) || 
               (isStormy && Vote2Sleep.getInstance().getConfigManager().isStormSkipAllowed(worldName));
    }
    
    private boolean areRequirementsMet(Object world, String worldName) {
        WorldData data = worldData.get(worldName);
        if (data == null) return false;
        
        int currentVotes = data.getVoteCount();
        int requiredVotes = getRequiredVotes(world, worldName);
        
        // A required count of 0 is met by any existing entry, even one with no votes.
        return currentVotes >= requiredVotes;
    }
    
    private int getRequiredVotes(Object world, String worldName) {
        List<Object> eligiblePlayers = getEligiblePlayers(world);
        
        // Use only eligible players count, not total online players
        int onlineCount = eligiblePlayers.size();
        double percentage = Vote2Sleep.getInstance().getConfigManager().getVotePercentage(worldName);
        
        // Rounds up, then clamps. With 5 eligible players and 0.5, ceil(2.5) = 3; with minimum 4
        // it becomes 4; a positive maximum of 2 lowers it to 2. A maximum of 0 or less means no
        // upper cap.
        int required = (int) Math.ceil(onlineCount * percentage);
        
        int minimum = Vote2Sleep.getInstance().getConfigManager().getMinimumPlayers(worldName);
        int maximum = Vote2Sleep.getInstance().getConfigManager().getMaximumPlayers(worldName);
        
        required = Math.max(required, minimum);
        if (maximum > 0) {
            required = Math.min(required, maximum);
        }
        
        // Don't exceed the number of eligible players
        return Math.min(required, onlineCount);
    }
    
    /**
     * Runs the full exemption check for every player in the world, and the result is recomputed on
     * each call.
     */
    private List<Object> getEligiblePlayers(Object world) {
        List<Object> allPlayers = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        List<Object> eligible = new ArrayList<>();
        
        for (Object player : allPlayers) {
            if (!isPlayerExempt(player)) {
                eligible.add(player);
            }
        }
        
        return eligible;
    }
    
    private void scheduleNightSkip(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        int delay = Vote2Sleep.getInstance().getConfigManager().getSkipDelaySeconds();
        
        // Cancel any existing countdown
        cancelScheduledTasks(worldName);
        
        // Start the countdown
        sendWorldMessage(world, "vote2sleep.skip_countdown", delay);
        
        // Runs on a scheduler thread after the delay and re-checks the threshold then, so votes
        // removed or players joining during the countdown can stop the skip; the vote timeout,
        // cancelled above, then starts again so the remaining votes still expire.
        ScheduledFuture<?> countdownTask = scheduler.schedule(() -> {
            if (areRequirementsMet(world, worldName)) {
                executeNightSkip(world);
            } else {
                scheduleVoteTimeout(world);
            }
        }, delay, TimeUnit.SECONDS);
        
        countdownTasks.put(worldName, countdownTask);
    }
    
    private void scheduleVoteTimeout(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        int timeout = Vote2Sleep.getInstance().getConfigManager().getVoteTimeoutSeconds();
        
        // Cancel any existing timeout
        ScheduledFuture<?> existingTimeout = timeoutTasks.get(worldName);
        if (existingTimeout != null) {
            existingTimeout.cancel(false);
        }
        
        // Schedule a new vote timeout
        ScheduledFuture<?> timeoutTask = scheduler.schedule(() -> {
            // Drops the whole world entry and cancels both tasks, including any pending countdown.
            clearVotes(worldName);
            sendWorldMessage(world, "vote2sleep.vote_timeout");
            Vote2Sleep.getInstance().getDisplayManager().clearWorldVoteDisplay(worldName);
        }, timeout, TimeUnit.SECONDS);
        
        timeoutTasks.put(worldName, timeoutTask);
    }
    
    private void executeNightSkip(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        WorldData data = worldData.get(worldName);
        
        if (data == null) return;
        
        // Called from inside the countdown task. cancel(false) does not interrupt the running
        // task, so the rest of this method still executes.
        cancelScheduledTasks(worldName);
        
        // Read before the skip and any weather clearing, so a storm that this clears is still
        // reported as a storm.
        boolean isStormy = Vote2Sleep.getInstance().getPlatformHelper().isWorldStormy(world);
        
        Vote2Sleep.getInstance().getPlatformHelper().skipNight(world);
        
        if (Vote2Sleep.getInstance().getConfigManager().shouldClearWeather()) {
            Vote2Sleep.getInstance().getPlatformHelper().clearWeather(world);
        }
        
        // Only voters who can still be looked up by UUID get the heal, feed and statistics reset.
        // Voters not found are skipped.
        for (SleepVote vote : data.getVotes().values()) {
            Object player = Vote2Sleep.getInstance().getPlatformHelper().getPlayerByUUID(vote.getPlayerUuid());
            if (player != null) {
                if (Vote2Sleep.getInstance().getConfigManager().shouldHealPlayers()) {
                    Vote2Sleep.getInstance().getPlatformHelper().healPlayer(player);
                }
                
                if (Vote2Sleep.getInstance().getConfigManager().shouldFeedPlayers()) {
                    Vote2Sleep.getInstance().getPlatformHelper().feedPlayer(player);
                }
                
                if (Vote2Sleep.getInstance().getConfigManager().shouldResetStatistics()) {
                    Vote2Sleep.getInstance().getPlatformHelper().resetPlayerSleepStatistics(player);
                }
            }
        }
        
        if (isStormy) {
            sendWorldMessage(world, "vote2sleep.storm_skipped");
        } else {
            sendWorldMessage(world, "vote2sleep.night_skipped");
        }
        
        Vote2Sleep.getInstance().getDisplayManager().playSkipEffects(world, isStormy);
        
        clearVotes(worldName);
        
        // Set on a fresh entry, after clearVotes has dropped the old one, so the time is kept.
        getOrCreateWorldData(worldName).setLastSkipTime(System.currentTimeMillis());
        
        Vote2Sleep.getInstance().getDisplayManager().clearWorldVoteDisplay(worldName);
    }
    
    private void updateVoteDisplay(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        int current = getCurrentVotes(world);
        int required = getRequiredVotes(world, worldName);
        
        Vote2Sleep.getInstance().getDisplayManager().updateVoteDisplay(world, current, required);
        
        if (Vote2Sleep.getInstance().getConfigManager().getDisplaySettings().chat.enabled) {
            // Zero or below once current reaches required.
            int remaining = required - current;
            sendWorldMessage(world, "vote2sleep.vote_cast", current, required, remaining);
        }
    }
    
    private int getCurrentVotes(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        WorldData data = worldData.get(worldName);
        return data != null ? data.getVoteCount() : 0;
    }
    
    private WorldData getOrCreateWorldData(String worldName) {
        return worldData.computeIfAbsent(worldName, k -> new WorldData());
    }
    
    /**
     * Unlike the public overload, this does not clear the display. Callers that need that do it
     * themselves.
     */
    private void clearVotes(String worldName) {
        worldData.remove(worldName);
        cancelScheduledTasks(worldName);
    }
    
    private void cancelScheduledTasks(String worldName) {
        ScheduledFuture<?> timeoutTask = timeoutTasks.remove(worldName);
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
        
        ScheduledFuture<?> countdownTask = countdownTasks.remove(worldName);
        if (countdownTask != null) {
            countdownTask.cancel(false);
        }
    }
    
    /**
     * Also clears the world's vote display, and cancels both scheduled tasks for the world.
     */
    public void clearVotes(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        clearVotes(worldName);
        Vote2Sleep.getInstance().getDisplayManager().clearWorldVoteDisplay(worldName);
    }
    
    private void sendMessage(Object player, String key, Object... args) {
        String message = Vote2Sleep.getInstance().getTranslationManager().translate(key, args);
        String prefix = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.prefix");
        Vote2Sleep.getInstance().getPlatformHelper().sendMessage(player, prefix + message);
    }
    
    private void sendWorldMessage(Object world, String key, Object... args) {
        List<Object> players = Vote2Sleep.getInstance().getPlatformHelper().getPlayersInWorld(world);
        
        for (Object player : players) {
            sendMessage(player, key, args);
        }
    }
    
    public boolean hasPlayerVoted(Object player) {
        // Looks only at the player's current world, so a vote left in another world is not
        // reported.
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        UUID playerUuid = Vote2Sleep.getInstance().getPlatformHelper().getPlayerUUID(player);
        
        WorldData data = worldData.get(worldName);
        return data != null && data.hasPlayerVoted(playerUuid);
    }
    
    /**
     * Builds a new map on each call, with the keys "current" and "required".
     */
    public Map<String, Integer> getVoteStatus(Object world) {
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
        Map<String, Integer> status = new HashMap<>();
        
        status.put("current", getCurrentVotes(world));
        status.put("required", getRequiredVotes(world, worldName));
        
        return status;
    }
}
