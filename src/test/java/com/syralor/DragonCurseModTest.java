/*
 * Runs the mod end to end in a temporary game directory. start optionally writes config.yml,
 * launches the loader so the mod initializes, and builds a fresh server with the overworld, the
 * Nether and the End. join puts a player into a world and tick fires the server's tick events.
 * Each test then checks what the player recorded in seen, where the player stands, what the
 * inventory and cursor hold, and what the world collected as dropped items. A test may call start
 * again to switch config: launch clears earlier tick listeners and a new server is built, so
 * players joined before that no longer tick.
 */
package com.syralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Item;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DragonCurseModTest {
    /**
     * Expected line for the default outer-End sound, in the order id, volume, pitch that the
     * player records.
     */
    private static final String PORTAL = "sound minecraft:block.end_portal.spawn 1.0 1.0";
    private static final String DESTROYED = "chat: \u00a7cThe dragon's curse destroyed your elytra.";

    /**
     * A fresh directory for each test, so config and lang files never carry over between tests;
     * within one test they do, which the second start in messagesUseLiteralColoursOrTheLocaleChain
     * relies on.
     */
    @TempDir
    Path dir;
    MinecraftServer server;

    /** Starts the mod as the loader does, with config.yml holding yaml (none: the mod writes its own). */
    void start(String yaml) throws Exception {
        if (yaml != null) {
            Files.createDirectories(dir.resolve("config/syralor"));
            Files.writeString(dir.resolve("config/syralor/config.yml"), yaml);
        }
        FabricLoader.launch(dir);
        // Replaced on every start; players joined to the previous server stay there and are no
        // longer ticked.
        server = new MinecraftServer("overworld", "the_nether", "the_end");
    }

    class_3218 world(String id) {
        // An id without a namespace gets minecraft:, and keys are shared for each registry and id,
        // so this finds the world the server created.
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id)));
    }

    class_3222 join(String name, String world, double x, double z, String language) {
        // Every player joins at y 70.
        return new class_3222(server, name, world(world), x, 70, z, language);
    }

    void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    static void assertAt(class_3222 player, class_3218 world, double x, double y, double z) {
        class_243 pos = player.method_19538();
        // Comparing world and coordinates as one list shows all four values when it fails; the
        // doubles must match exactly.
        assertEquals(List.of(world, x, y, z), List.of(player.world(), pos.field_1352, pos.field_1351, pos.field_1350));
    }

    @Test
    void startWritesConfigInTheJvmLanguageAndCopiesLangFiles() throws Exception {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            start(null);
            Path config = dir.resolve("config/syralor");
            // With the JVM locale German and no config present, the mod writes its German config
            // header.
            assertTrue(Files.readString(config.resolve("config.yml")).startsWith("# Regeln f\u00fcr das \u00e4u\u00dfere End"));
            try (var files = Files.list(config.resolve("lang"))) {
                // Eleven language files are copied into config/syralor/lang.
                assertEquals(11, files.count());
            }
            // A fresh subdirectory, so the second start finds no config and writes one again, this
            // time for nl_NL, which gets the English header.
            dir = dir.resolve("dutch");
            Locale.setDefault(new Locale("nl", "NL"));
            start(null);
            assertTrue(Files.readString(dir.resolve("config/syralor/config.yml")).startsWith("# Outer End and elytra rules"));
        } finally {
            // Restores the JVM locale so later tests see the usual default.
            Locale.setDefault(before);
        }
    }

    @Test
    void outerEndSendsPlayerToWorldSpawnWithSoundAndMessage() throws Exception {
        start(null);
        // Spawn block (10, 70, -20) is expected to give 10.5, 70.0, -19.5: the block centre on x
        // and z, with y unchanged.
        world("overworld").spawn = new class_2338(10, 70, -20);
        // x 900 lies outside the default radius, and de_de selects the German action-bar text.
        class_3222 player = join("outer", "the_end", 900, 0, "de_de");
        // A single tick is enough for the outer-End check.
        tick(1);
        assertAt(player, world("overworld"), 10.5, 70.0, -19.5);
        assertEquals(List.of("teleported to minecraft:overworld 10.5 70.0 -19.5 0.0 0.0", PORTAL,
                "action bar: \u00a7cDas \u00e4u\u00dfere End bleibt dir verschlossen, bis der Drache besiegt ist."), player.seen);
    }

    @Test
    void elytraScanDeletesWornElytraOnly() throws Exception {
        start(null);
        class_3222 player = join("flyer", "overworld", 0, 0, "en_us");
        // Slot 38 is the chest armour slot; the stone in slot 0 shows that only elytra are
        // removed.
        player.method_31548().method_5447(38, new class_1799(class_1802.field_8833));
        player.method_31548().method_5447(0, new class_1799(new Item(class_2960.method_60654("stone"))));
        // Twenty ticks cover the default elytra check interval.
        tick(20);
        assertEquals("empty", player.method_31548().method_5438(38).toString());
        assertEquals("minecraft:stone", player.method_31548().method_5438(0).toString());
        // The default mode deletes: a lava hiss and a red chat line, with no drop.
        assertEquals(List.of("sound minecraft:block.lava.extinguish 1.0 1.0", DESTROYED), player.seen);
    }

    @Test
    void advancementExemptsItsHolders() throws Exception {
        start(null);
        class_3222 slayer = slayer("slayer");
        // An elytra on the cursor is taken from other players, so silence here shows that the
        // holder is exempt from both rules.
        slayer.field_7512.method_34254(new class_1799(class_1802.field_8833));
        tick(20);
        assertAt(slayer, world("the_end"), 900.0, 70.0, 0.0);
        assertEquals(List.of(), slayer.seen);

        // A well-formed id of an advancement that does not exist exempts nobody, so this dragon
        // slayer is sent to the overworld.
        start("advancement: minecraft:end/no_such_one\n");
        class_3222 doubted = slayer("doubted");
        tick(1);
        assertEquals(world("overworld"), doubted.world());

        // Uppercase letters and a space make this id malformed, and it also exempts nobody.
        start("advancement: 'End/Kill Dragon'\n");
        class_3222 misspelt = slayer("misspelt");
        tick(1);
        assertEquals(world("overworld"), misspelt.world());
    }

    class_3222 slayer(String name) {
        class_3222 player = join(name, "the_end", 900, 0, "en_us");
        // Grants end/kill_dragon, which the default config exempts, as the first part of
        // advancementExemptsItsHolders shows.
        player.method_14236().grant(server.method_3851().method_12896(class_2960.method_60654("end/kill_dragon")));
        return player;
    }

    @Test
    void configSwitchesRadiusAndFixedDestination() throws Exception {
        start("outer-end:\n  radius: 1000\n  sound: {enabled: false}\n  message: {enabled: false}\n"
                + "  teleport: {use-world-spawn: false, world: the_nether, x: 5, y: 80, z: 6, yaw: 90, pitch: 10}\n"
                + "elytra: {enabled: false}\n");
        // Edge at (600, 800) is sqrt(360000 + 640000) = 1000 blocks out, equal to the radius, and
        // is sent away; inside at (599, 800) is about 999.4 blocks out and stays.
        class_3222 edge = join("edge", "the_end", 600, 800, "en_us");
        class_3222 inside = join("inside", "the_end", 599, 800, "en_us");
        inside.field_7512.method_34254(new class_1799(class_1802.field_8833));
        tick(20);
        // With sound and message disabled, only the teleport line appears, to the fixed Nether
        // point with its yaw and pitch.
        assertEquals(List.of("teleported to minecraft:the_nether 5.0 80.0 6.0 90.0 10.0"), edge.seen);
        assertEquals(List.of(), inside.seen);
        // With elytra disabled, the cursor elytra is left alone.
        assertEquals("minecraft:elytra", inside.field_7512.method_34255().toString());

        // The top-level switch turns off both rules.
        start("enabled: false\n");
        class_3222 ignored = join("ignored", "the_end", 900, 0, "en_us");
        ignored.field_7512.method_34254(new class_1799(class_1802.field_8833));
        tick(20);
        assertEquals(List.of(), ignored.seen);
    }

    @Test
    void mistypedValuesKeepDefaultsAndUnknownSoundsFallBack() throws Exception {
        start("outer-end:\n  radius: far\n  message: {type: popup}\n  sound: {name: 'minecraft:no.such.sound', volume: loud}\n"
                + "elytra: {mode: burn, message: {type: 7}, destroy-sound: {name: 'minecraft:Lava Hiss'}}\n");
        // far falls back to the default radius, so 800 is sent away and 799 is not.
        class_3222 outside = join("far", "the_end", 800, 0, "en_us");
        class_3222 within = join("near", "the_end", 799, 0, "en_us");
        within.field_7512.method_34254(new class_1799(class_1802.field_8833));
        tick(20);
        // The unknown sound and the non-numeric volume fall back to the portal sound at 1.0, and
        // the unknown message type falls back to the action bar.
        assertEquals(List.of("teleported to minecraft:overworld 0.5 64.0 0.5 0.0 0.0", PORTAL,
                "action bar: \u00a7cThe outer End is closed to you until the dragon is slain."), outside.seen);
        // Mode burn acts as deleting and message type 7 as chat, and the malformed destroy-sound
        // name leaves the PORTAL line in the sound's place.
        assertEquals(List.of(PORTAL, DESTROYED), within.seen);
        // An empty drop list shows the elytra was deleted rather than dropped.
        assertEquals(List.of(), world("the_end").droppedItems);
    }

    @Test
    void brokenDestinationsFallBackToTheOverworldAndCooldownStopsRepeats() throws Exception {
        // 'Bad World!' is not a valid id, so the overworld is used, with x and z 0 becoming 0.5
        // and y 90 kept as set.
        start("outer-end:\n  cooldown: {teleport-seconds: 60}\n  teleport: {use-world-spawn: false, world: 'Bad World!', y: 90}\n");
        class_3222 held = join("held", "the_end", 900, 0, "en_us");
        tick(1);
        // Puts the player back outside right after the first teleport; within the 60-second
        // cooldown the next tick leaves the player there.
        held.method_14251(world("the_end"), 900, 70, 0, 0, 0);
        tick(1);
        assertAt(held, world("the_end"), 900.0, 70.0, 0.0);
        assertEquals("teleported to minecraft:overworld 0.5 90.0 0.5 0.0 0.0", held.seen.get(0));

        // nowhere is a valid id naming no world, and it too falls back to the overworld; the sound
        // name without a namespace gets minecraft:.
        start("outer-end:\n  cooldown: {teleport-seconds: 0}\n  teleport: {use-world-spawn: false, world: nowhere}\n"
                + "  sound: {name: entity.experience_orb.pickup}\n");
        class_3222 free = join("free", "the_end", 900, 0, "en_us");
        tick(1);
        free.method_14251(world("the_end"), 900, 70, 0, 0, 0);
        // Lets the clock move on, so the zero-second cooldown has run out before the next check.
        Thread.sleep(5);
        tick(1);
        assertAt(free, world("overworld"), 0.5, 64.0, 0.5);
        // Index 1 is the sound that followed the first teleport at index 0.
        assertEquals("sound minecraft:entity.experience_orb.pickup 1.0 1.0", free.seen.get(1));
    }

    @Test
    void dropModeThrowsEveryElytraOnTheInterval() throws Exception {
        // The mode is trimmed and read case-insensitively, and BLOCK_ANVIL_LAND becomes
        // minecraft:block.anvil.land.
        start("elytra:\n  mode: ' Drop '\n  check-interval-ticks: 5\n  drop-sound: {name: BLOCK_ANVIL_LAND}\n");
        class_3222 player = join("dropper", "overworld", 0, 0, "en_us");
        player.method_31548().method_5447(3, new class_1799(class_1802.field_8833));
        player.field_7512.method_34254(new class_1799(class_1802.field_8833));
        // Ticks until the first check reacts, at most five, so the next interval is counted from
        // that check.
        for (int i = 0; i < 5 && player.seen.isEmpty(); i++) {
            tick(1);
        }
        // Both elytra, from slot 3 and from the cursor, are dropped, followed by one sound at
        // pitch 0.8 and one yellow chat line.
        assertEquals(List.of("dropped minecraft:elytra", "dropped minecraft:elytra", "sound minecraft:block.anvil.land 1.0 0.8",
                "chat: \u00a7eThe dragon's curse made you drop your elytra."), player.seen);
        assertEquals(2, world("overworld").droppedItems.size());

        player.method_31548().method_5447(3, new class_1799(class_1802.field_8833));
        // Four ticks after the check are not yet an interval of 5; the fifth tick drops the new
        // elytra.
        tick(4);
        assertEquals("minecraft:elytra", player.method_31548().method_5438(3).toString());
        tick(1);
        assertEquals("empty", player.method_31548().method_5438(3).toString());
    }

    @Test
    void messagesUseLiteralColoursOrTheLocaleChain() throws Exception {
        Files.createDirectories(dir.resolve("config/syralor/lang"));
        // Written before start, this override has to survive the mod's own copying of lang files.
        Files.writeString(dir.resolve("config/syralor/lang/fr_fr.json"), "{\"text.syralor.restriction_message\": \"&bRetour\"}");
        // FR-fr is read as fr_fr, and ' ACTIONBAR ' is trimmed and read case-insensitively.
        start("language: {default-locale: FR-fr}\nelytra:\n  message: {text: '&aNo &lwings', type: ' ACTIONBAR '}\n");
        class_3222 unknown = join("unknown", "the_end", 900, 0, "xx_yy");
        class_3222 korean = join("korean", "the_end", 900, 0, "ko_kr");
        class_3222 winged = join("winged", "overworld", 0, 0, "ko_kr");
        // Slot 40 is the offhand, which is scanned too.
        winged.method_31548().method_5447(40, new class_1799(class_1802.field_8833));
        tick(20);
        // Index 2 follows the teleport line and the sound line.
        assertEquals("action bar: \u00a7bRetour", unknown.seen.get(2));
        assertEquals("action bar: \u00a7c\ub4dc\ub798\uace4\uc744 \ucc98\uce58\ud558\uae30 \uc804\uae4c\uc9c0 \uc678\uacfd \uc5d4\ub4dc\uc5d0 \ub4e4\uc5b4\uac08 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
                korean.seen.get(2));
        assertEquals("action bar: \u00a7aNo \u00a7lwings", winged.seen.get(1));

        // The config-directory file overrides only its own keys; an unknown default locale ends at
        // en_us, and a key that no file holds is shown as it is.
        start("language: {default-locale: nl}\nelytra: {mode: drop}\nouter-end: {message: {text-key: gone}}\n");
        class_3222 french = join("french", "overworld", 0, 0, "fr_fr");
        class_3222 dutch = join("dutch", "overworld", 0, 0, "nl_be");
        class_3222 lost = join("lost", "the_end", 900, 0, "fr_fr");
        french.field_7512.method_34254(new class_1799(class_1802.field_8833));
        dutch.field_7512.method_34254(new class_1799(class_1802.field_8833));
        tick(20);
        // The French drop message still comes from the bundled French file, since the override
        // file holds only the restriction message key.
        assertEquals("chat: \u00a7eLa mal\u00e9diction du dragon t'a fait l\u00e2cher tes \u00e9lytres.", french.seen.get(2));
        assertEquals("chat: \u00a7eThe dragon's curse made you drop your elytra.", dutch.seen.get(2));
        // No file holds text-key gone, so the key itself appears, without colour.
        assertEquals("action bar: gone", lost.seen.get(2));
    }
}
