package com.github.norroren.vote2sleep.fabric;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.utils.TimeUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_2244;

/**
 * Fabric event handlers
 * Implements Fabric API event system for player and world events
 */
public class FabricEvents {
    
    /**
     * Registers all listeners once. Each handler catches and logs its own exceptions, so a failure
     * stays out of the server event.
     */
    public static void register() {
        // Player join event
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            try {
                // Schedule delayed processing
                Vote2Sleep.getInstance().getPlatformHelper().runTaskLater(() -> {
                    Vote2Sleep.getInstance().getEventManager().handlePlayerJoin(handler.field_14140);
                }, 10L);
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling player join event", e);
            }
        });
        
        // Player disconnect event
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            try {
                Vote2Sleep.getInstance().getEventManager().handlePlayerLeave(handler.field_14140);
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling player leave event", e);
            }
        });
        
        // Bed interaction event (for vote starting)
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // This only acts when world.field_9236 is false and the player is a class_3222. Every
            // other case returns the pass-through result at the end.
            if (!world.field_9236 && player instanceof net.minecraft.class_3222 serverPlayer) {
                try {
                    net.minecraft.class_2338 pos = hitResult.method_17777();
                    net.minecraft.class_2680 state = world.method_8320(pos);
                    
                    // Check if it's a bed
                    if (state.method_26204() instanceof class_2244) {
                        // Only handle if bed interaction is enabled in config
                        if (Vote2Sleep.getInstance().getConfigManager().getAdvancedSettings().bedInteraction) {
                            // Check if player can start a vote
                            boolean canVote = canStartVoteFromBed(serverPlayer, world);
                            
                            // canStartVoteFromBed returns false on any error, so a failed check
                            // also leads to normal bed use.
                            if (canVote) {
                                // Try to start a vote
                                boolean voteStarted = Vote2Sleep.getInstance().getVoteManager()
                                    .startSleepVote(serverPlayer, world);
                                
                                // Only a started vote consumes the click. If startSleepVote
                                // refuses, the player still uses the bed normally.
                                if (voteStarted) {
                                    // Vote started - consume the bed interaction
                                    return class_1269.field_5812;
                                }
                                // If vote couldn't start, let vanilla handle bed use
                            }
                        }
                    }
                } catch (Exception e) {
                    Vote2Sleep.getInstance().getLogger().error("Error handling bed interaction", e);
                }
            }
            
            // This is reached for non-beds, bedInteraction off, failed checks, refused votes and
            // caught exceptions.
            return class_1269.field_5811;
        });
        
        // Player respawn event
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            try {
                Vote2Sleep.getInstance().getPlatformHelper().runTaskLater(() -> {
                    // Respawn reuses the join handler with a longer delay of 30, so the new player
                    // instance is handled as if it had just joined.
                    Vote2Sleep.getInstance().getEventManager().handlePlayerJoin(newPlayer);
                }, 30L);
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling player respawn event", e);
            }
        });
        
        // World change event (when player changes dimensions)
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            try {
                // This event is called when player data is copied to a new player instance
                if (oldPlayer.method_37908() != newPlayer.method_37908()) {
                    // Player moved to a different world
                    Vote2Sleep.getInstance().getPlatformHelper().runTaskLater(() -> {
                        try {
                            // oldPlayer is captured so the origin world is still known when the
                            // task runs after the delay of 15.
                            Vote2Sleep.getInstance().getEventManager().handlePlayerWorldChange(
                                newPlayer,
                                oldPlayer.method_37908(),
                                newPlayer.method_37908()
                            );
                        } catch (Exception e) {
                            Vote2Sleep.getInstance().getLogger().error("Error handling world change", e);
                        }
                    }, 15L);
                }
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error in player copy event", e);
            }
        });
        
        // Sleeping in a bed votes, and getting up removes the vote
        EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
            try {
                if (entity instanceof net.minecraft.class_3222 serverPlayer) {
                    Vote2Sleep.getInstance().getEventManager().handlePlayerSleep(serverPlayer);
                }
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling player sleep event", e);
            }
        });
        
        EntitySleepEvents.STOP_SLEEPING.register((entity, sleepingPos) -> {
            try {
                if (entity instanceof net.minecraft.class_3222 serverPlayer) {
                    Vote2Sleep.getInstance().getEventManager().handlePlayerWakeUp(serverPlayer);
                }
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling player wake up event", e);
            }
        });
        
        // Fabric API has no weather event, so each world's raining and thundering flags are
        // compared with the last tick's. A world's first tick only records them.
        Map<Object, Integer> lastWeather = new ConcurrentHashMap<>();
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            try {
                boolean raining = world.method_8419();
                boolean thundering = world.method_8546();
                int weather = (raining ? 1 : 0) + (thundering ? 2 : 0);
                Integer last = lastWeather.put(world, weather);
                if (last != null && last != weather) {
                    Vote2Sleep.getInstance().getEventManager().handleWeatherChange(world, raining, thundering);
                }
            } catch (Exception e) {
                Vote2Sleep.getInstance().getLogger().error("Error handling weather change", e);
            }
        });
    }
    
    /**
     * Check if a player can start a sleep vote from a bed
     */
    private static boolean canStartVoteFromBed(net.minecraft.class_3222 player, Object world) {
        // Returns false at the first failed check and on any exception.
        try {
            // Basic world check
            String worldName = Vote2Sleep.getInstance().getPlatformHelper().getWorldName(world);
            if (!Vote2Sleep.getInstance().getConfigManager().isWorldEnabled(worldName)) {
                return false;
            }
            
            // Permission check
            if (!Vote2Sleep.getInstance().getPermissionManager().hasPermission(player, "vote2sleep.use")) {
                return false;
            }
            
            // Exempt players don't start votes from beds
            if (Vote2Sleep.getInstance().getPermissionManager().hasExemptPermission(player)) {
                // Holders of the exempt permission are turned away even when they have
                // vote2sleep.use.
                return false;
            }
            
            // Check if night or storm skipping is currently allowed
            long worldTime = Vote2Sleep.getInstance().getPlatformHelper().getWorldTime(world);
            boolean isNight = TimeUtils.isNight(worldTime);
            boolean isStormy = Vote2Sleep.getInstance().getPlatformHelper().isWorldStormy(world);
            boolean canSleepNight = isNight && Vote2Sleep.getInstance().getConfigManager().isNightSkipAllowed(worldName);
            boolean canSleepStorm = isStormy && Vote2Sleep.getInstance().getConfigManager().isStormSkipAllowed(worldName);
            
            // Either condition is enough. Example: day, stormy, storm skip allowed gives true;
            // night with night skip off and clear weather gives false.
            return canSleepNight || canSleepStorm;
            
        } catch (Exception e) {
            Vote2Sleep.getInstance().getLogger().error("Error validating bed vote", e);
            return false;
        }
    }
}
