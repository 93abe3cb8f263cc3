// Stand-in for the Fabric loader: reads each fabric.mod.json on the class path and starts its "main" entry points.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    public static final String VERSION = "0.16.9";
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();
    private volatile Path gameDir = Path.of("run");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /**
     * Forgets the mods of an earlier start, reads every fabric.mod.json, then creates each "main"
     * entry point class and calls onInitialize, in the order the files were found.
     */
    public void load(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        mods.clear();
        // Only fabricloader is added as a built-in mod, where the real loader also reports
        // minecraft and java.
        mods.put("fabricloader", new ModContainer(new ModMetadata("fabricloader", "Fabric Loader", new Version(VERSION))));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                String name = json.has("name") ? json.get("name").getAsString() : id;
                mods.put(id, new ModContainer(new ModMetadata(id, name, new Version(json.get("version").getAsString()))));
                JsonObject points = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                for (JsonElement point : points.has("main") ? points.getAsJsonArray("main") : List.<JsonElement>of()) {
                    // The adapter key of an object entry is ignored and the value must name a
                    // class, where the real loader also accepts Class::member references.
                    entrypoints.add(point.isJsonObject() ? point.getAsJsonObject().get("value").getAsString() : point.getAsString());
                }
            }
        }
        for (String entrypoint : entrypoints) {
            Class<?> type = Class.forName(entrypoint, true, loader);
            ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
        }
    }
}
