// Stand-in for Minecraft's ServerWorld: its players, its spawn point and the items dropped in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_3218 extends class_1937 {
    public final List<class_3222> players = new ArrayList<>();
    public final List<class_1799> droppedItems = new ArrayList<>();
    public class_2338 spawn = new class_2338(0, 64, 0);

    public class_3218(class_5321<class_1937> key) {
        super(key);
    }

    public class_2338 method_43126() {
        return spawn;
    }

    public List<class_3222> method_18456() {
        return players;
    }
}
