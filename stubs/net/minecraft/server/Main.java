// Stand-in for the dedicated server's main class and console: starts the server in a game folder
// (the first argument, run/ by default) and runs each line of standard input as a console word
// or a command. README.md lists the words.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.luckperms.standin.LuckPermsStandIn;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3442;
import net.minecraft.class_3965;

/**
 * main feeds stdin lines to run until input ends or the server stops. run keeps `wait` on the
 * reader thread, so ticks go on meanwhile, and hands the other words to the server thread. There,
 * word acts out joins, beds, respawns and the like by firing the Fabric events in order, and sends
 * any unknown line to Brigadier as a level-4 console source with no player.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = MinecraftServer.start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !server.method_3750(); line = in.readLine()) {
            run(server, line);
        }
        server.stop();
    }

    /**
     * Runs one console line: `wait` pauses here, `stop` stops the server, and everything else runs
     * on the server thread, which this waits for. A line that cannot run prints why.
     */
    public static void run(MinecraftServer server, String line) throws InterruptedException {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            case "stop" -> server.stop();
            default -> server.call(() -> {
                try {
                    word(server, words, line.trim());
                } catch (RuntimeException e) {
                    MinecraftServer.print("Could not run '" + line.trim() + "': " + e.getMessage());
                }
            });
        }
    }

    private static void word(MinecraftServer server, String[] words, String line) {
        List<class_3222> players = server.playerManager.method_14571();
        switch (words[0]) {
            case "join" -> {
                if (find(server, words[1]) != null) {
                    throw new IllegalArgumentException(words[1] + " is already online");
                }
                class_3218 world = server.worlds.get("minecraft:overworld");
                class_3222 player = new class_3222(new GameProfile(uuid(words[1]), words[1]), world, new class_3442());
                world.method_18456().add(player);
                players.add(player);
                MinecraftServer.print(words[1] + " joined the game");
                ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(player.field_13987, new PacketSender() { }, server));
            }
            case "leave" -> {
                class_3222 player = player(server, words[1]);
                ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(player.field_13987, server));
                ((class_3218) player.method_37908()).method_18456().remove(player);
                players.remove(player);
                MinecraftServer.print(words[1] + " left the game");
            }
            case "op" -> {
                server.playerManager.operators.add(words[1]);
                MinecraftServer.print("Made " + words[1] + " a server operator");
            }
            case "deop" -> {
                server.playerManager.operators.remove(words[1]);
                MinecraftServer.print("Made " + words[1] + " no longer a server operator");
            }
            case "as" -> {
                class_3222 player = player(server, words[1]);
                // Operators always get level 4 here and others 0; the game reads each operator's
                // level from its ops list.
                int level = server.playerManager.method_14569(player.method_7334()) ? 4 : 0;
                dispatch(server, line.split(" +", 3)[2], new class_2168(server, player, level));
            }
            case "bed" -> bed(server, player(server, words[1]));
            case "wake" -> {
                class_3222 player = player(server, words[1]);
                if (!player.sleeping) {
                    throw new IllegalArgumentException(words[1] + " is not in bed");
                }
                player.sleeping = false;
                MinecraftServer.print(words[1] + " gets out of bed");
                EntitySleepEvents.STOP_SLEEPING.listeners().forEach(l -> l.onStopSleeping(player, bedPos(player)));
            }
            case "time" -> {
                class_3218 world = world(server, words, 2);
                world.method_29199(Long.parseLong(words[1]));
                MinecraftServer.print("Set the time of " + world.method_27983().method_29177() + " to " + words[1]);
            }
            case "weather" -> {
                if (!List.of("clear", "rain", "thunder").contains(words[1])) {
                    throw new IllegalArgumentException("the weather is clear, rain or thunder");
                }
                class_3218 world = world(server, words, 2);
                world.method_27910(0, 0, !words[1].equals("clear"), words[1].equals("thunder"));
                MinecraftServer.print("Set the weather of " + world.method_27983().method_29177() + " to " + words[1]);
            }
            case "gamemode" -> {
                player(server, words[1]).field_13974.changeGameMode(class_1934.valueOf(words[2].toUpperCase(Locale.ROOT)));
                MinecraftServer.print("Set " + words[1] + "'s game mode to " + words[2]);
            }
            case "respawn" -> respawn(server, player(server, words[1]), world(server, words, 2));
            case "perm" -> {
                if (!List.of("true", "false", "undefined").contains(words[3])) {
                    throw new IllegalArgumentException("a node is true, false or undefined");
                }
                LuckPermsStandIn.set(uuid(words[1]), words[2], words[3].equals("undefined") ? null : Boolean.valueOf(words[3]));
                MinecraftServer.print("Set " + words[2] + " to " + words[3] + " for " + words[1]);
            }
            case "state" -> {
                server.worlds.values().forEach(world -> MinecraftServer.print(world.describe()));
                players.forEach(player -> MinecraftServer.print(player.describe()));
            }
            default -> dispatch(server, line, new class_2168(server, null, 4));
        }
    }

    /**
     * The player clicks a bed at their feet. When every listener passes, the player lies down at
     * night or in a thunderstorm, as in the game.
     */
    private static void bed(MinecraftServer server, class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        class_2338 pos = bedPos(player);
        world.setBlockState(pos, new class_2680(new class_2244()));
        class_1269 result = class_1269.field_5811;
        for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
            result = listener.interact(player, world, class_1268.field_5808, new class_3965(pos));
            if (result != class_1269.field_5811) {
                break;
            }
        }
        long time = world.method_8532() % 24000;
        String name = player.method_7334().getName();
        if (result != class_1269.field_5811) {
            MinecraftServer.print(name + "'s bed click was taken by a mod");
        } else if (player.sleeping) {
            MinecraftServer.print(name + " is already in bed");
        } else if (world.method_8546() || time >= 12542 && time <= 23459) {
            player.sleeping = true;
            MinecraftServer.print(name + " lies down in bed");
            EntitySleepEvents.START_SLEEPING.listeners().forEach(l -> l.onStartSleeping(player, pos));
        } else {
            player.method_7353(class_2561.method_43470("You can sleep only at night or during thunderstorms"), true);
        }
    }

    /**
     * A new player object with the same profile, game mode, statistics and connection.
     */
    private static void respawn(MinecraftServer server, class_3222 old, class_3218 world) {
        class_3222 player = new class_3222(old.method_7334(), world, old.method_14248());
        player.field_13974.changeGameMode(old.field_13974.method_14257());
        player.field_13987 = old.field_13987;
        player.field_13987.field_14140 = player;
        ((class_3218) old.method_37908()).method_18456().remove(old);
        // Always passes false for alive, as after a death; the game passes true for a return from
        // the End.
        ServerPlayerEvents.COPY_FROM.listeners().forEach(l -> l.copyFromPlayer(old, player, false));
        world.method_18456().add(player);
        List<class_3222> players = server.playerManager.method_14571();
        players.set(players.indexOf(old), player);
        MinecraftServer.print(old.method_7334().getName() + " respawned in " + world.method_27983().method_29177());
        ServerPlayerEvents.AFTER_RESPAWN.listeners().forEach(l -> l.afterRespawn(old, player, false));
    }

    private static void dispatch(MinecraftServer server, String command, class_2168 source) {
        try {
            server.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470("§c" + e.getMessage()));
        }
    }

    private static class_2338 bedPos(class_3222 player) {
        return new class_2338((int) Math.floor(player.method_23317()), (int) Math.floor(player.method_23318()),
            (int) Math.floor(player.method_23321()));
    }

    /**
     * Offline-mode UUIDs, so a name has the same id before it joins and after it leaves.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static class_3222 find(MinecraftServer server, String name) {
        return server.playerManager.method_14571().stream()
            .filter(player -> player.method_7334().getName().equals(name)).findFirst().orElse(null);
    }

    private static class_3222 player(MinecraftServer server, String name) {
        class_3222 player = find(server, name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    /**
     * The world named at the index, the overworld when none is; "the_nether" means "minecraft:the_nether".
     */
    private static class_3218 world(MinecraftServer server, String[] words, int index) {
        String name = words.length > index ? String.valueOf(class_2960.method_12829(words[index])) : "minecraft:overworld";
        class_3218 world = server.worlds.get(name);
        if (world == null) {
            throw new IllegalArgumentException("no world named " + words[index]);
        }
        return world;
    }
}
