package com.github.norroren.vote2sleep;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server, which loads the mod through fabric.mod.json, in a new game folder
 * for each test; runs console lines on it and reads what it prints.
 */
abstract class ServerTest {
    private static final PrintStream CONSOLE = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int from;
    @TempDir
    Path dir;
    MinecraftServer server;

    @BeforeEach
    void startServer() throws Exception {
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = MinecraftServer.start(dir);
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
        System.setOut(CONSOLE);
    }

    /**
     * Runs console lines; await and printed then look at what was printed from here on.
     */
    void run(String... lines) throws InterruptedException {
        from = out.size();
        for (String line : lines) {
            Main.run(server, line);
        }
    }

    String printed() {
        byte[] bytes = out.toByteArray();
        return new String(Arrays.copyOfRange(bytes, from, bytes.length), StandardCharsets.UTF_8);
    }

    /**
     * Waits up to ten seconds for each text to be printed.
     */
    void await(String... texts) throws InterruptedException {
        for (String text : texts) {
            for (long end = System.currentTimeMillis() + 10_000; !printed().contains(text); Thread.sleep(20)) {
                if (System.currentTimeMillis() > end) {
                    fail("'" + text + "' was not printed; this was:\n" + printed());
                }
            }
        }
    }

    void awaitNot(double seconds, String text) throws InterruptedException {
        Thread.sleep((long) (seconds * 1000));
        assertFalse(printed().contains(text), "'" + text + "' was printed:\n" + printed());
    }

    Path config(String file) {
        return dir.resolve("config/vote2sleep/" + file);
    }

    /**
     * Sets keys of vote2sleep.json (each dot reaches into a section), then reloads at the console.
     */
    void config(Object... keysAndValues) throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(config("vote2sleep.json"))).getAsJsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String[] path = ((String) keysAndValues[i]).split("\\.");
            JsonObject section = json;
            for (int j = 0; j < path.length - 1; j++) {
                section = section.getAsJsonObject(path[j]);
            }
            section.add(path[path.length - 1], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        Files.writeString(config("vote2sleep.json"), json.toString());
        run("sleepvote reload");
    }

    /**
     * Alice votes at night with Bob online, when every player's vote is needed.
     */
    void aliceVotesBesideBob() throws Exception {
        config("votePercentage", 1.0);
        run("join Alice", "join Bob", "time 13000", "as Alice sleepvote");
        await("Bob chat: [Vote2Sleep] 1/2 players voted", "players: Alice, Bob");
    }

    <T> T onServer(Supplier<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        server.call(() -> result.set(task.get()));
        return result.get();
    }

    class_3222 player(String name) {
        return server.method_3760().method_14571().stream()
            .filter(player -> player.method_7334().getName().equals(name)).findFirst().orElseThrow();
    }

    class_3218 overworld() {
        return server.method_3738().iterator().next();
    }
}
