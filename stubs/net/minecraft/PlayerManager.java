// Stand-in for Minecraft's PlayerManager: all players on the server, world by world.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public final class PlayerManager {
    private final Collection<class_3218> worlds;

    public PlayerManager(Collection<class_3218> worlds) {
        this.worlds = worlds;
    }

    public List<class_3222> method_14571() {
        return worlds.stream().flatMap(world -> world.players.stream()).toList();
    }
}
