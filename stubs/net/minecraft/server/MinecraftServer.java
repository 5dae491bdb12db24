// Stand-in for Minecraft's MinecraftServer: its worlds, players and advancements, and a tick that
// fires the Fabric API's tick events (each world, then the server).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.AdvancementLoader;
import net.minecraft.PlayerManager;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final PlayerManager playerManager = new PlayerManager(worlds.values());
    private final AdvancementLoader advancementLoader = new AdvancementLoader();

    /** Creates a world for each id, such as "overworld" or "minecraft:the_end". */
    public MinecraftServer(String... worldIds) {
        for (String worldId : worldIds) {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(worldId));
            worlds.put(key, new class_3218(key));
        }
    }

    public PlayerManager method_3760() {
        return playerManager;
    }

    public AdvancementLoader method_3851() {
        return advancementLoader;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public void tick() {
        for (class_3218 world : worlds.values()) {
            ServerTickEvents.END_WORLD_TICK.listeners.forEach(listener -> listener.onEndTick(world));
        }
        ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.onEndTick(this));
    }
}
