// Stand-in for Minecraft's ServerPlayerEntity. It prints, and keeps in seen, one line for each thing
// its player would see or hear.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class class_3222 {
    public final String name;
    public final List<String> seen = new ArrayList<>();
    public final ScreenHandler field_7512 = new ScreenHandler();
    private final AdvancementTracker advancements = new AdvancementTracker();
    private final class_1661 inventory = new class_1661();
    private final MinecraftServer server;
    private final ClientOptions options;
    private final UUID uuid;
    private class_3218 world;
    private class_243 pos;
    private float yaw;
    private float pitch;

    /** Joins the player to world at x, y, z, with the client language given. */
    public class_3222(MinecraftServer server, String name, class_3218 world, double x, double y, double z, String language) {
        this.server = server;
        this.name = name;
        this.options = new ClientOptions(language);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = world;
        this.pos = new class_243(x, y, z);
        world.players.add(this);
    }

    public class_3218 world() {
        return world;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public AdvancementTracker method_14236() {
        return advancements;
    }

    public class_243 method_19538() {
        return pos;
    }

    public UUID method_5667() {
        return uuid;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public ClientOptions method_53823() {
        return options;
    }

    public void method_14251(class_3218 destination, double x, double y, double z, float yaw, float pitch) {
        world.players.remove(this);
        destination.players.add(this);
        world = destination;
        pos = new class_243(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
        show("teleported to " + destination.method_27983() + " " + x + " " + y + " " + z + " " + yaw + " " + pitch);
    }

    /**
     * Ignores retainOwnership and spawns nothing: the stack only joins the world's droppedItems
     * list, where Minecraft would spawn an item entity.
     */
    public void method_7328(class_1799 stack, boolean retainOwnership) {
        world.droppedItems.add(stack);
        show("dropped " + stack);
    }

    /**
     * The category is ignored; only the sound id, volume and pitch are recorded.
     */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        show("sound " + sound.id() + " " + volume + " " + pitch);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        show((overlay ? "action bar: " : "chat: ") + message.text());
    }

    private void show(String line) {
        seen.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
