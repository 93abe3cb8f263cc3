/*
 * Builds the sleepvote command tree on a Brigadier dispatcher, then registers the same tree under
 * six more names, and routes each node to a small execute method that takes the executing entity
 * from the source and hands it to CommandHandler. Vote, status and enable with no world require
 * that entity to be a class_3222; otherwise they reply with a red error and return 0. Help,
 * reload, enable with a world, and unknown subcommands pass the entity on unchecked, so it may be
 * null. Debug is answered in this class without the handler.
 */
package com.github.norroren.vote2sleep.fabric;

import com.github.norroren.vote2sleep.commands.CommandHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric command handler
 * Implements Brigadier-based command registration
 */
public class FabricCommands {
    
    /**
     * The requires lambdas call method_9259 with 2 for reload and enable and with 3 for debug, and
     * Brigadier will not run a node, or anything under it, for a source that fails its test. The
     * trailing subcommand argument is greedy, so it takes the whole rest of the input: "sleepvote
     * foo bar" reaches executeUnknown with "foo bar", while "sleepvote status" still matches the
     * status node.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // Main command
        dispatcher.register(
            net.minecraft.class_2170.method_9247("sleepvote")
                .executes(FabricCommands::executeVote)
                
                // Status sub-command
                .then(net.minecraft.class_2170.method_9247("status")
                    .executes(FabricCommands::executeStatus))
                
                // Help sub-command
                .then(net.minecraft.class_2170.method_9247("help")
                    .executes(FabricCommands::executeHelp))
                
                // Reload (admin only)
                .then(net.minecraft.class_2170.method_9247("reload")
                    .requires(source -> source.method_9259(2))
                    .executes(FabricCommands::executeReload))
                
                // Enable for specific world (admin only)
                .then(net.minecraft.class_2170.method_9247("enable")
                    .requires(source -> source.method_9259(2))
                    .executes(FabricCommands::executeEnableCurrent)
                    .then(net.minecraft.class_2170.method_9244("world", 
                        StringArgumentType.greedyString())
                        .executes(FabricCommands::executeEnable)))
                
                // Debug command (admin only)
                .then(net.minecraft.class_2170.method_9247("debug")
                    .requires(source -> source.method_9259(3))
                    .executes(FabricCommands::executeDebug))
                
                // Any other subcommand. Brigadier tries a matching literal first, so the ones
                // above still win.
                .then(net.minecraft.class_2170.method_9244("subcommand", StringArgumentType.greedyString())
                    .executes(FabricCommands::executeUnknown))
        );
        
        // Register aliases
        registerAliases(dispatcher);
    }
    
    private static void registerAliases(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // Only the first string of each pair is read, and each name becomes its own root node
        // built by registerAlias.
        String[][] aliases = {
            {"sleep", "sleepvote"},
            {"vote", "sleepvote"},
            {"v2s", "sleepvote"},
            {"sv", "sleepvote"},
            {"nightskip", "sleepvote"},
            {"skipnight", "sleepvote"}
        };
        
        for (String[] aliasData : aliases) {
            String aliasName = aliasData[0];
            registerAlias(dispatcher, aliasName);
        }
    }
    
    /**
     * Mirrors the tree built in register, with the same handlers and permission levels, but adds
     * no debug branch. Under an alias, "debug" therefore falls through to the greedy subcommand
     * argument and executeUnknown.
     */
    private static void registerAlias(CommandDispatcher<net.minecraft.class_2168> dispatcher, String aliasName) {
        dispatcher.register(
            net.minecraft.class_2170.method_9247(aliasName)
                .executes(FabricCommands::executeVote)
                .then(net.minecraft.class_2170.method_9247("status").executes(FabricCommands::executeStatus))
                .then(net.minecraft.class_2170.method_9247("help").executes(FabricCommands::executeHelp))
                .then(net.minecraft.class_2170.method_9247("reload")
                    .requires(source -> source.method_9259(2))
                    .executes(FabricCommands::executeReload))
                .then(net.minecraft.class_2170.method_9247("enable")
                    .requires(source -> source.method_9259(2))
                    .executes(FabricCommands::executeEnableCurrent)
                    .then(net.minecraft.class_2170.method_9244("world", 
                        StringArgumentType.greedyString())
                        .executes(FabricCommands::executeEnable)))
                .then(net.minecraft.class_2170.method_9244("subcommand", StringArgumentType.greedyString())
                    .executes(FabricCommands::executeUnknown))
        );
    }
    
    /**
     * Returns whatever handleVoteCommand returns. A source with no entity, or with an entity that
     * is not a class_3222, gets the red message and result 0 without reaching the handler.
     */
    private static int executeVote(CommandContext<net.minecraft.class_2168> context) {
        if (!(context.getSource().method_9228() instanceof net.minecraft.class_3222)) {
            context.getSource().method_9213(
                net.minecraft.class_2561.method_43470("§cThis command can only be used by players!")
            );
            return 0;
        }
        
        net.minecraft.class_3222 player = (net.minecraft.class_3222) context.getSource().method_9228();
        return CommandHandler.handleVoteCommand(player);
    }
    
    private static int executeStatus(CommandContext<net.minecraft.class_2168> context) {
        if (!(context.getSource().method_9228() instanceof net.minecraft.class_3222)) {
            context.getSource().method_9213(
                net.minecraft.class_2561.method_43470("§cThis command can only be used by players!")
            );
            return 0;
        }
        
        net.minecraft.class_3222 player = (net.minecraft.class_3222) context.getSource().method_9228();
        return CommandHandler.handleStatusCommand(player);
    }
    
    /**
     * Unlike vote and status, help has no player guard.
     */
    private static int executeHelp(CommandContext<net.minecraft.class_2168> context) {
        // A source without an entity (the console) reaches the handler as null, which it treats
        // as the console.
        return CommandHandler.handleHelpCommand(context.getSource().method_9228());
    }
    
    /**
     * Reload is gated only by the level-2 requirement in the tree. The entity, which is null for a
     * source without one, goes to handleReloadCommand as it is.
     */
    private static int executeReload(CommandContext<net.minecraft.class_2168> context) {
        return CommandHandler.handleReloadCommand(context.getSource().method_9228());
    }
    
    private static int executeEnableCurrent(CommandContext<net.minecraft.class_2168> context) {
        if (!(context.getSource().method_9228() instanceof net.minecraft.class_3222)) {
            context.getSource().method_9213(
                net.minecraft.class_2561.method_43470("§cThis command can only be used by players!")
            );
            return 0;
        }
        
        net.minecraft.class_3222 player = (net.minecraft.class_3222) context.getSource().method_9228();
        // With no world argument the handler receives the string "current", so typing a world
        // named current reaches the handler exactly as this call does.
        return CommandHandler.handleEnableCommand(player, "current");
    }
    
    /**
     * There is no player guard here, so a console source reaches the handler with a null sender.
     * The world string is everything after enable, spaces included, because the argument is
     * greedy.
     */
    private static int executeEnable(CommandContext<net.minecraft.class_2168> context) {
        Object sender = context.getSource().method_9228();
        
        String worldName = StringArgumentType.getString(context, "world");
        return CommandHandler.handleEnableCommand(sender, worldName);
    }
    
    /**
     * Only the sender goes to the handler; the unmatched text in the subcommand argument is never
     * read.
     */
    private static int executeUnknown(CommandContext<net.minecraft.class_2168> context) {
        return CommandHandler.handleUnknownCommand(context.getSource().method_9228());
    }
    
    /**
     * Each line is sent through method_9226 as a supplier with false as the second argument, and
     * the command returns 1 for any sender.
     */
    private static int executeDebug(CommandContext<net.minecraft.class_2168> context) {
        net.minecraft.class_2168 source = context.getSource();
        
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§b=== Vote2Sleep Debug Information ==="), false);
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§7Minecraft Version: §e" + context.getSource().method_9211().method_3827()), false);
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§7Java Version: §e" + System.getProperty("java.version")), false);
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§7Fabric Loader: §e" + 
            FabricLoader.getInstance().getModContainer("fabricloader").get().getMetadata().getVersion()), false);
        // If no container with id vote2sleep is found, the line shows Unknown instead of a
        // version.
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§7Vote2Sleep Version: §e" + 
            FabricLoader.getInstance().getModContainer("vote2sleep")
            .map(m -> m.getMetadata().getVersion().getFriendlyString())
            .orElse("Unknown")), false);
        
        return 1;
    }
}
