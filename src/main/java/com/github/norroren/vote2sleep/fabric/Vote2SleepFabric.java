/*
 * Fabric entry point that builds the platform helper and the core Vote2Sleep at mod load,
 * registers command and event hooks, and ties startup and shutdown to server lifecycle callbacks.
 * initialize runs before any server reference has been passed to the helper; setServer happens
 * only in SERVER_STARTING. On SERVER_STOPPING the core shuts down before the helper.
 */
package com.github.norroren.vote2sleep.fabric;

import com.github.norroren.vote2sleep.Vote2Sleep;
import com.github.norroren.vote2sleep.fabric.utils.FabricPlatformHelper;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric entry point
 * Implements the Fabric API and event system
 */
public class Vote2SleepFabric implements ModInitializer {
    
    /**
     * Both fields are kept so the lifecycle lambdas, which run long after onInitialize returns,
     * reach the same instances.
     */
    private Vote2Sleep vote2Sleep;
    private FabricPlatformHelper platformHelper;
    
    @Override
    public void onInitialize() {
        // Initialize platform helper
        platformHelper = new FabricPlatformHelper();
        
        // Initialize core plugin
        vote2Sleep = new Vote2Sleep();
        vote2Sleep.initialize(platformHelper);
        
        // Register commands using Fabric API
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // This callback runs whenever Fabric fires the event, later than onInitialize, and
            // each time adds the full tree to the dispatcher it is given.
            FabricCommands.register(dispatcher);
        });
        
        // Register events
        FabricEvents.register();
        
        // Register server lifecycle events
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Set server reference in platform helper
            platformHelper.setServer(server);
            vote2Sleep.getLogger().info("Vote2Sleep initializing for server startup...");
        });
        
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            vote2Sleep.getLogger().info("Vote2Sleep Fabric 1.21 loaded successfully on server!");
            vote2Sleep.getLogger().info("Running on Minecraft " + server.method_3827() + " with Java " + System.getProperty("java.version"));
        });
        
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            vote2Sleep.getLogger().info("Vote2Sleep shutting down...");
            if (vote2Sleep != null) {
                vote2Sleep.shutdown();
            }
            // The helper is shut down last, after the core's shutdown has returned.
            platformHelper.shutdown();
        });
        
        vote2Sleep.getLogger().info("Vote2Sleep Fabric 1.21 initialized successfully!");
    }
    
    /**
     * Check if a mod with the given id is loaded
     */
    private boolean isModLoaded(String modId) {
        // Any exception from the loader lookup is reported as not loaded.
        try {
            return FabricLoader.getInstance().isModLoaded(modId);
        } catch (Exception e) {
            return false;
        }
    }
}
