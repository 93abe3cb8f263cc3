// Stand-in for Minecraft's dedicated server (MinecraftServer): three worlds, the player list, a
// Brigadier dispatcher and a loop of 20 ticks a second on its own thread. It starts the mods
// through the stand-in Fabric loader and fires the Fabric API events as Fabric does.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.standin.LuckPermsStandIn;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

public class MinecraftServer {
    final Map<String, class_3218> worlds = new LinkedHashMap<>();
    final class_3324 playerManager = new class_3324();
    final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::run, "Server thread");
    private volatile boolean running = true;
    private volatile boolean stopped;

    /**
     * Enables the stand-in LuckPerms, loads the mods, makes the worlds and fires command
     * registration; then starts the tick loop and fires SERVER_STARTING and SERVER_STARTED on it.
     */
    public static MinecraftServer start(Path gameDir) throws Exception {
        Event.resetAll();
        class_3213.printChanges(true);
        LuckPermsStandIn.enable();
        FabricLoader.getInstance().load(gameDir);
        MinecraftServer server = new MinecraftServer();
        for (String name : List.of("overworld", "the_nether", "the_end")) {
            server.worlds.put("minecraft:" + name, new class_3218("minecraft:" + name));
        }
        CommandRegistrationCallback.EVENT.listeners().forEach(listener ->
            listener.register(server.dispatcher, new class_7157(), class_2170.class_5364.DEDICATED));
        server.thread.start();
        server.call(() -> {
            ServerLifecycleEvents.SERVER_STARTING.listeners().forEach(listener -> listener.onServerStarting(server));
            ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(server));
        });
        print("Done! Minecraft " + server.method_3827() + " stand-in server in " + gameDir);
        return server;
    }

    /**
     * Prints a console line with the § formatting codes taken out.
     */
    public static void print(String line) {
        System.out.println(line.replaceAll("§.?", ""));
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public boolean method_3750() {
        return stopped;
    }

    public String method_3827() {
        return "1.21.4";
    }

    /**
     * On the server thread the task runs at once; from any other thread it waits for the loop.
     */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /**
     * Runs the task on the server thread and waits for it; its exception is thrown here.
     */
    public void call(Runnable task) {
        if (!running) {
            throw new IllegalStateException("The server has stopped");
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.join();
    }

    /**
     * Fires SERVER_STOPPING on the server thread, then ends the loop.
     */
    public synchronized void stop() throws InterruptedException {
        if (!running) {
            return;
        }
        call(() -> {
            ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
            running = false;
        });
        thread.join();
        stopped = true;
        print("Stopped the server");
    }

    private void run() {
        long nextTick = System.nanoTime();
        while (running) {
            try {
                Runnable task = tasks.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (task != null) {
                    task.run();
                    continue;
                }
                nextTick += 50_000_000L;
                tick();
            } catch (Throwable e) {
                print("Exception on the server thread: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    private void tick() {
        for (class_3218 world : worlds.values()) {
            world.tick();
            ServerTickEvents.END_WORLD_TICK.listeners().forEach(listener -> listener.onEndTick(world));
        }
        playerManager.method_14571().forEach(class_3222::tick);
        class_3213.printChanges(false);
    }
}
