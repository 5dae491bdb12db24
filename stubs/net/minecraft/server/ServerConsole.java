// Stand-in for a dedicated server with a console. It does the host's part: the working directory is the
// game directory, the loader starts the mods named in fabric.mod.json, and typed commands (see README)
// are run one a line until the input ends.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Item;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8779;

public final class ServerConsole {
    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.launch(Path.of(""));
        MinecraftServer server = new MinecraftServer("overworld", "the_nether", "the_end");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                run(server, line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("error in '" + line.trim() + "': "
                        + (e instanceof IndexOutOfBoundsException ? "missing argument or no such slot" : e.getMessage()));
            }
        }
    }

    private static void run(MinecraftServer server, String[] args) {
        switch (args[0]) {
            case "" -> {
            }
            // join is not a vanilla command: it adds an offline player at the given world and
            // position, with language en_us unless one is given.
            case "join" -> {
                if (find(server, args[1]) != null) {
                    throw new IllegalArgumentException("player " + args[1] + " is already on");
                }
                new class_3222(server, args[1], world(server, args[2]), Double.parseDouble(args[3]),
                        Double.parseDouble(args[4]), Double.parseDouble(args[5]), args.length > 6 ? args[6] : "en_us");
            }
            case "give" -> {
                class_1661 inventory = player(server, args[1]).method_31548();
                // The third argument is a slot, where vanilla give takes a count; without it, the
                // first empty slot from 0 up is filled.
                int slot = args.length > 3 ? Integer.parseInt(args[3]) : 0;
                while (args.length <= 3 && inventory.method_5438(slot).item != null) {
                    slot++;
                }
                inventory.method_5447(slot, stack(args[2]));
            }
            case "cursor" -> player(server, args[1]).field_7512.method_34254(stack(args[2]));
            case "grant" -> {
                class_8779 advancement = server.method_3851().method_12896(class_2960.method_60654(args[2]));
                if (advancement == null) {
                    throw new IllegalArgumentException("unknown advancement " + args[2]);
                }
                player(server, args[1]).method_14236().grant(advancement);
            }
            case "setworldspawn" -> world(server, args[1]).spawn = new class_2338(Integer.parseInt(args[2]),
                    Integer.parseInt(args[3]), Integer.parseInt(args[4]));
            case "tick" -> {
                // Runs the given number of ticks directly, 1 by default, where vanilla's tick
                // command needs a subcommand such as step.
                for (int i = args.length > 1 ? Integer.parseInt(args[1]) : 1; i > 0; i--) {
                    server.tick();
                }
            }
            case "list" -> {
                // Unlike vanilla list, which prints names, this prints each player's world,
                // position, filled slots and cursor.
                for (class_3222 player : server.method_3760().method_14571()) {
                    class_243 pos = player.method_19538();
                    StringBuilder items = new StringBuilder();
                    class_1661 inventory = player.method_31548();
                    for (int slot = 0; slot < inventory.method_5439(); slot++) {
                        if (inventory.method_5438(slot).item != null) {
                            items.append(' ').append(slot).append('=').append(inventory.method_5438(slot));
                        }
                    }
                    System.out.println(player.name + " in " + player.world().method_27983() + " at " + pos.field_1352 + " "
                            + pos.field_1351 + " " + pos.field_1350 + ", items:" + items + ", cursor: "
                            + player.field_7512.method_34255());
                }
            }
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    private static class_3218 world(MinecraftServer server, String id) {
        class_3218 world = server.method_3847(class_5321.<class_1937>method_29179(class_7924.field_41223, class_2960.method_60654(id)));
        if (world == null) {
            throw new IllegalArgumentException("unknown world " + id);
        }
        return world;
    }

    private static class_3222 find(MinecraftServer server, String name) {
        return server.method_3760().method_14571().stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
    }

    private static class_3222 player(MinecraftServer server, String name) {
        class_3222 player = find(server, name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    private static class_1799 stack(String id) {
        return new class_1799(new Item(class_2960.method_60654(id)));
    }
}
