/*
 * Static command handlers that return 1 on success and 0 on refusal or failure. Player commands
 * follow one path: a permission check, then the player's world from `PlatformHelper`, then the
 * `ConfigManager` check that the world is enabled, then a `VoteManager` call. Help, reload and
 * enable also accept a null source, treated as the console: it skips permission checks and gets
 * replies logged instead of sent. Every handler reaches the managers through
 * `Vote2Sleep.getInstance()`, so `initialize` must have run first.
 */
package com.github.norroren.vote2sleep.commands;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.utils.TimeUtils;

import java.util.Map;

/**
 * Shared command handling logic
 */
public class CommandHandler {

    /**
     * A null player returns 0 with no reply at all, unlike the help, reload and enable handlers,
     * which treat null as the console.
     */
    public static int handleVoteCommand(Object player) {
        if (player == null)
            return 0;

        // Check permission
        if (!Vote2Sleep.getInstance().getPermissionManager().hasPermission(player, "vote2sleep.use")) {
            sendMessage(player, "vote2sleep.no_permission");
            return 0;
        }

        // Get world and check if enabled
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);

        if (!Vote2Sleep.getInstance().getConfigManager().isWorldEnabled(worldName)) {
            sendMessage(player, "vote2sleep.world_not_enabled");
            return 0;
        }

        // Attempt to start vote
        boolean success = Vote2Sleep.getInstance().getVoteManager().startSleepVote(player, world);
        return success ? 1 : 0;
    }

    public static int handleStatusCommand(Object player) {
        if (player == null)
            return 0;

        // Check permission
        if (!Vote2Sleep.getInstance().getPermissionManager().hasPermission(player, "vote2sleep.status")) {
            sendMessage(player, "vote2sleep.no_permission");
            return 0;
        }

        // Get world and check if enabled
        Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(player);
        String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);

        if (!Vote2Sleep.getInstance().getConfigManager().isWorldEnabled(worldName)) {
            sendMessage(player, "vote2sleep.world_not_enabled");
            return 0;
        }

        // The map must hold both "current" and "required" keys; unboxing a missing key below
        // throws NullPointerException.
        Map<String, Integer> status = Vote2Sleep.getInstance().getVoteManager().getVoteStatus(world);
        boolean hasVoted = Vote2Sleep.getInstance().getVoteManager().hasPlayerVoted(player);

        // Get world time information
        long worldTime = Vote2Sleep.getInstance().getPlatformHelper().getWorldTime(world);
        String formattedTime = TimeUtils.formatTime(worldTime);
        boolean isStormy = Vote2Sleep.getInstance().getPlatformHelper().isWorldStormy(world);
        // Reads world time and storm state again itself and combines them with the world's
        // night-skip and storm-skip settings.
        boolean canSleep = canPlayerSleep(world, worldName);

        int current = status.get("current");
        int required = status.get("required");
        // Integer percentage, e.g. 2 of 3 votes gives 200 / 3 = 66. A required count of 0 gives 0
        // instead of dividing by zero, and more votes than required can exceed 100 (4 of 3 gives
        // 133).
        int progress = required > 0 ? (current * 100) / required : 0;

        // Format weather and yes/no labels
        String weather = getWeatherString(worldTime, isStormy);
        // The same status_yes and status_no keys label both the voted line and the can-sleep line.
        String yesNo = hasVoted ? Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.status_yes")
                : Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.status_no");
        String canSleepStr = canSleep ? Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.status_yes")
                : Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.status_no");

        // Display status
        sendMessage(player, "vote2sleep.status.header");
        sendMessage(player, "vote2sleep.status.world", worldName);
        sendMessage(player, "vote2sleep.status.current_votes", current, required);
        sendMessage(player, "vote2sleep.status.you_voted", yesNo);
        sendMessage(player, "vote2sleep.status.can_sleep", canSleepStr);
        sendMessage(player, "vote2sleep.status.progress", progress);
        sendMessage(player, "vote2sleep.status.time", formattedTime);
        sendMessage(player, "vote2sleep.status.weather", weather);

        if (Vote2Sleep.getInstance().getConfigManager().getAdvancedSettings().debugMode && Vote2Sleep
                .getInstance().getPermissionManager().hasPermissionOrOp(player, "vote2sleep.admin")) {
            // No debug details are shown here
        }

        return 1;
    }

    /**
     * A console caller sees every general help line but never the admin lines, because those need
     * a non-null source.
     */
    public static int handleHelpCommand(Object commandSource) {
        // Check permission only if commandSource is not null (i.e., from a player)
        // If commandSource is null, assume it's from console or internal logic, and allow
        // it.
        if (commandSource != null
                && !Vote2Sleep.getInstance().getPermissionManager().hasPermission(commandSource, "vote2sleep.help")) {
            sendMessage(commandSource, "vote2sleep.no_permission");
            return 0;
        }

        sendMessage(commandSource, "vote2sleep.help.header");
        sendMessage(commandSource, "vote2sleep.help.description");
        sendMessage(commandSource, "vote2sleep.help.vote");
        sendMessage(commandSource, "vote2sleep.help.vote_alt");
        sendMessage(commandSource, "vote2sleep.help.status");
        sendMessage(commandSource, "vote2sleep.help.help");

        // The bed-interaction line appears only when the advanced settings enable it.
        if (Vote2Sleep.getInstance().getConfigManager().getAdvancedSettings().bedInteraction) {
            sendMessage(commandSource, "vote2sleep.help.bed_interaction");
        }

        if (commandSource != null && Vote2Sleep.getInstance().getPermissionManager().hasPermissionOrOp(commandSource,
                "vote2sleep.admin")) {
            sendMessage(commandSource, "vote2sleep.help.reload");
            sendMessage(commandSource, "vote2sleep.help.enable");
        }

        return 1;
    }

    /**
     * Uses `hasPermissionOrOp` with its own "vote2sleep.reload" node, so operators pass even
     * without the node.
     */
    public static int handleReloadCommand(Object commandSource) {
        // Check permission only if commandSource is not null
        if (commandSource != null && !Vote2Sleep.getInstance().getPermissionManager().hasPermissionOrOp(commandSource,
                "vote2sleep.reload")) {
            sendMessage(commandSource, "vote2sleep.no_permission");
            return 0;
        }

        // Configuration loads before translations; if it throws, translations are not reloaded and
        // the failure message is sent with the previous translations.
        try {
            Vote2Sleep.getInstance().getConfigManager().load();
            Vote2Sleep.getInstance().getTranslationManager().load();
            sendMessage(commandSource, "vote2sleep.reload_success");
            return 1;
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to reload configuration", e);
            sendMessage(commandSource, "vote2sleep.reload_failed");
            return 0;
        }
    }

    public static int handleEnableCommand(Object commandSource, String worldName) {
        // Check permission only if commandSource is not null
        if (commandSource != null && !Vote2Sleep.getInstance().getPermissionManager().hasPermissionOrOp(commandSource,
                "vote2sleep.admin")) {
            sendMessage(commandSource, "vote2sleep.no_permission");
            return 0;
        }

        try {
            // "current" in any case is resolved only for a non-null source; from the console,
            // "current" is used literally as a world name.
            if ("current".equalsIgnoreCase(worldName) && commandSource != null) {
                Object world = Vote2Sleep.getInstance().getPlatformHelper().getPlayerWorld(commandSource);
                if (world == null) {
                    sendMessage(commandSource, "vote2sleep.enable.no_current_world");
                    return 0;
                }
                worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
            }

            // Toggles the world's state: an enabled world becomes disabled and the other way
            // round. The change is saved at once, so a failing save lands in the catch after the
            // in-memory state has already changed.
            boolean currentStatus = Vote2Sleep.getInstance().getConfigManager().isWorldEnabled(worldName);
            Vote2Sleep.getInstance().getConfigManager().setWorldEnabled(worldName, !currentStatus);
            Vote2Sleep.getInstance().getConfigManager().save();

            // Picked from the new state: if the world was disabled, it is now enabled and gets the
            // enabled key.
            String statusKey = !currentStatus ? "vote2sleep.enable.enabled" : "vote2sleep.enable.disabled";
            sendMessage(commandSource, statusKey, worldName);
            return 1;

        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to toggle world enable status", e);
            // Reports the resolved world name if "current" was already turned into the player's
            // world, otherwise the name as given.
            sendMessage(commandSource, "vote2sleep.enable.failed", worldName);
            return 0;
        }
    }

    public static int handleUnknownCommand(Object commandSource) {
        sendMessage(commandSource, "vote2sleep.command_not_found");
        return 0;
    }

    /**
     * True when it is night and night skipping is allowed, or when it is stormy and storm skipping
     * is allowed. For example, a stormy day with storm skipping allowed gives true.
     */
    private static boolean canPlayerSleep(Object world, String worldName) {
        long worldTime = Vote2Sleep.getInstance().getPlatformHelper().getWorldTime(world);
        boolean isNight = TimeUtils.isNight(worldTime);
        boolean isStormy = Vote2Sleep.getInstance().getPlatformHelper().isWorldStormy(world);

        return (isNight && Vote2Sleep.getInstance().getConfigManager().isNightSkipAllowed(worldName)) ||
                (isStormy && Vote2Sleep.getInstance().getConfigManager().isStormSkipAllowed(worldName));
    }

    /**
     * A storm takes priority over the time of day, so a stormy night reports the storm label.
     */
    private static String getWeatherString(long worldTime, boolean isStormy) {
        if (isStormy) {
            return Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.weather_storm");
        } else if (TimeUtils.isNight(worldTime)) {
            return Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.weather_clear");
        } else {
            return Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.weather_clear");
        }
    }

    /**
     * Console output is logged without the prefix; player output puts the translated prefix
     * directly in front of the message with no separator added.
     */
    private static void sendMessage(Object target, String key, Object... args) {
        if (target == null) {
            // If target is null, this is a console command. Log the message.
            String message = Vote2Sleep.getInstance().getTranslationManager().translate(key, args);
            Vote2Sleep.getInstance().getLogger().info(message);
            return;
        }
        // Otherwise, send message to player
        String message = Vote2Sleep.getInstance().getTranslationManager().translate(key, args);
        String prefix = Vote2Sleep.getInstance().getTranslationManager().translate("vote2sleep.prefix");
        Vote2Sleep.getInstance().getPlatformHelper().sendMessage(target, prefix + message);
    }
}
