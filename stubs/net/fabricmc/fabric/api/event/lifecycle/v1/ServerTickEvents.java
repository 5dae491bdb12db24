// Stand-in for the Fabric API's ServerTickEvents: listeners kept here, fired by the stand-in server.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /** Fired for every world at the end of each server tick. */
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>();
    /** Fired once at the end of each server tick, after the worlds. */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>();

    private ServerTickEvents() {
    }

    public interface EndWorldTick {
        void onEndTick(class_3218 world);
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    public static final class Event<T> {
        public final List<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
