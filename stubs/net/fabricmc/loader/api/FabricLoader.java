// Stand-in for Fabric Loader: the config directory, and the loader's part of a start (fabric.mod.json ->
// each "main" entrypoint -> onInitialize).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /**
     * Starts a new game in gameDir: every fabric.mod.json on the classpath is read, and each class
     * named under entrypoints.main is created and initialized. Tick listeners of an earlier start in
     * this JVM are dropped, as they would be with a new process.
     */
    public static void launch(Path gameDir) throws Exception {
        INSTANCE.gameDir = gameDir;
        ServerTickEvents.END_WORLD_TICK.listeners.clear();
        ServerTickEvents.END_SERVER_TICK.listeners.clear();
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitialize();
                }
            }
        }
    }
}
