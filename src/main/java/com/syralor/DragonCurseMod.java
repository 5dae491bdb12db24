/*
 * Enforces two restrictions on players who lack a configured advancement, using one config loaded
 * at initialization. A per-world tick handler, for one dimension only, teleports players at or
 * beyond a horizontal radius from the origin to a configured world and position. It then stamps a
 * per-player cooldown so the same player is not moved again until the cooldown expires. A server
 * tick handler runs every few ticks and strips elytra from inventories and the carried stack,
 * either deleting or dropping them. Both paths end with a configured sound and a message taken
 * from literal text or a per-locale translation.
 */
package com.syralor;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DragonCurseMod implements ModInitializer {
    public static final String MOD_ID = "syralor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set once by onInitialize. Every handler and helper reads it, so none may run before
     * initialization.
     */
    private static DragonCurseConfig CONFIG;
    /**
     * Maps a player UUID to the wall-clock millisecond at which teleport blocking resumes. It is
     * written after each teleport and read before the next.
     */
    private static final Map<UUID, Long> TELEPORT_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Counts server ticks since the last elytra scan. It is shared across all worlds because it
     * advances once per server tick, not per world tick.
     */
    private static int elytraScanTicker = 0;

    @Override
    public void onInitialize() {
        CONFIG = DragonCurseConfig.load();

        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!CONFIG.enabled || !CONFIG.outerEnd.enabled) {
                return;
            }

            // Only the dimension whose key matches is policed; ticks of any other world return at
            // once.
            if (world.method_27983() != class_1937.field_25181) {
                return;
            }

            // Iterates over a snapshot, so a teleport that moves a player into another world can
            // change the live list without disturbing this loop.
            for (class_3222 player : List.copyOf(world.method_18456())) {
                if (hasRequiredAdvancement(player)) {
                    continue;
                }

                if (!isInRestrictedOuterEnd(player)) {
                    continue;
                }

                // A player on cooldown stays where they are and gets no message. The first tick
                // after expiry teleports them again if they are still outside.
                if (isOnTeleportCooldown(player)) {
                    continue;
                }

                teleportBlockedPlayer(player);
                sendConfiguredMessage(player, CONFIG.outerEnd.message);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!CONFIG.enabled || !CONFIG.elytra.enabled) {
                return;
            }

            elytraScanTicker++;
            // Example: an interval of 20 lets the counter reach 20, so one scan runs every 20
            // server ticks. An interval of 0 or less clamps to 1, so a scan runs every tick.
            int interval = Math.max(1, CONFIG.elytra.checkIntervalTicks);
            if (elytraScanTicker < interval) {
                return;
            }
            elytraScanTicker = 0;

            for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
                if (hasRequiredAdvancement(player)) {
                    continue;
                }

                String mode = CONFIG.elytra.normalizedMode();
                // Sound and message follow only when at least one elytra was removed, so an
                // inventory without elytra stays silent.
                if (handleAllElytra(player, mode)) {
                    playConfiguredElytraSound(player, mode);

                    // The key follows the mode rather than the elytra message's own textKey, so
                    // drop and destroy read differently when no literal text is set.
                    String modeMessageKey = mode.equals("drop")
                            ? "elytra_drop_message"
                            : "elytra_restriction_message";
                    sendConfiguredMessage(player, CONFIG.elytra.message, modeMessageKey);
                }
            }
        });

        LOGGER.info("Dragon's Curse initialized for Minecraft 1.21.1");
    }

    /**
     * Looks the advancement up by its configured id on each call. A missing server or an unknown
     * id counts as not earned, so the restrictions still apply, and the unknown id is logged.
     */
    private static boolean hasRequiredAdvancement(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        class_8779 advancement = server.method_3851().method_12896(CONFIG.advancementId());
        if (advancement == null) {
            LOGGER.warn("Configured advancement was not found: {}", CONFIG.advancement);
            return false;
        }

        return player.method_14236().method_12882(advancement).method_740();
    }

    /**
     * Only horizontal distance from x=0, z=0 counts, compared squared. Example: a radius of 1000
     * gives a threshold of 1,000,000, and a player at x=600, z=800 sums to exactly 1,000,000, so
     * they are restricted. A negative radius clamps to 0, which restricts every position.
     */
    private static boolean isInRestrictedOuterEnd(class_3222 player) {
        double radius = Math.max(0.0D, CONFIG.outerEnd.radius);
        double thresholdSquared = radius * radius;
        class_243 pos = player.method_19538();
        double horizontalSquared = pos.field_1352 * pos.field_1352 + pos.field_1350 * pos.field_1350;
        return horizontalSquared >= thresholdSquared;
    }

    private static boolean isOnTeleportCooldown(class_3222 player) {
        Long until = TELEPORT_COOLDOWN_UNTIL.get(player.method_5667());
        // The comparison is strict, so a deadline equal to now has already expired.
        return until != null && System.currentTimeMillis() < until;
    }

    private static void teleportBlockedPlayer(class_3222 player) {
        class_3218 destination = resolveDestinationWorld(player.method_5682());
        // Without a destination world, nothing happens: no move, no sound and no cooldown.
        if (destination == null) {
            return;
        }

        double x;
        double y;
        double z;
        float yaw;
        float pitch;

        // World-spawn mode centres the player on the spawn block and keeps their facing. Example:
        // a spawn block at (10, 64, -3) gives (10.5, 64, -2.5). The spawn comes from the
        // destination world, which need not be the overworld.
        if (CONFIG.outerEnd.teleport.useWorldSpawn) {
            class_2338 spawnPos = destination.method_43126();
            x = spawnPos.method_10263() + 0.5D;
            y = spawnPos.method_10264();
            z = spawnPos.method_10260() + 0.5D;
            yaw = player.method_36454();
            pitch = player.method_36455();
        } else {
            x = CONFIG.outerEnd.teleport.x;
            y = CONFIG.outerEnd.teleport.y;
            z = CONFIG.outerEnd.teleport.z;
            yaw = CONFIG.outerEnd.teleport.yaw;
            pitch = CONFIG.outerEnd.teleport.pitch;
        }

        player.method_14251(destination, x, y, z, yaw, pitch);
        // The sound follows the move, and the cooldown is stamped last, so the deadline counts
        // from the teleport.
        playConfiguredTeleportSound(player);

        // Example: 5 seconds gives a deadline 5000 ms from now. A negative value clamps to 0,
        // which under the strict check means no cooldown.
        long cooldownMillis = Math.max(0, CONFIG.outerEnd.cooldown.teleportSeconds) * 1000L;
        TELEPORT_COOLDOWN_UNTIL.put(player.method_5667(), System.currentTimeMillis() + cooldownMillis);
    }

    private static class_3218 resolveDestinationWorld(MinecraftServer server) {
        if (server == null) {
            return null;
        }

        // In world-spawn mode, a null world or one of three spellings, trimmed and in any case,
        // maps straight to the overworld. Any other name goes through the general lookup below.
        if (CONFIG.outerEnd.teleport.useWorldSpawn) {
            String configured = CONFIG.outerEnd.teleport.world == null
                    ? "world"
                    : CONFIG.outerEnd.teleport.world.trim().toLowerCase(Locale.ROOT);

            if (configured.equals("world") || configured.equals("overworld") || configured.equals("minecraft:overworld")) {
                return server.method_3847(class_1937.field_25179);
            }
        }

        // This path trims but keeps case. A bare name gets the minecraft namespace, so the_nether
        // becomes minecraft:the_nether, while a name with a colon is parsed as written. A blank
        // name, any exception, or an unloaded world all end at the overworld.
        String configured = CONFIG.outerEnd.teleport.world == null ? "" : CONFIG.outerEnd.teleport.world.trim();
        if (!configured.isEmpty()) {
            try {
                class_2960 id = configured.contains(":")
                        ? class_2960.method_60654(configured)
                        : class_2960.method_60655("minecraft", configured);
                class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
                class_3218 world = server.method_3847(key);
                if (world != null) {
                    return world;
                }
            } catch (Exception ignored) {
                // Fall through to overworld.
            }
        }

        return server.method_3847(class_1937.field_25179);
    }

    /**
     * Empties every matching inventory slot, then the carried stack of field_7512, and returns
     * whether anything was removed.
     */
    private static boolean handleAllElytra(class_3222 player, String mode) {
        boolean handled = false;

        class_1661 inventory = player.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_31574(class_1802.field_8833)) {
                continue;
            }

            // The copy is taken before the slot is emptied, so the dropped item keeps the original
            // count and data. In any mode but drop, the copy is discarded, which deletes the item.
            class_1799 copy = stack.method_7972();
            inventory.method_5447(i, class_1799.field_8037);

            if (mode.equals("drop")) {
                player.method_7328(copy, true);
            }
            handled = true;
        }

        class_1799 cursorStack = player.field_7512.method_34255();
        if (cursorStack.method_31574(class_1802.field_8833)) {
            class_1799 copy = cursorStack.method_7972();
            player.field_7512.method_34254(class_1799.field_8037);

            if (mode.equals("drop")) {
                player.method_7328(copy, true);
            }
            handled = true;
        }

        if (handled) {
            // Called once after all removals rather than once per slot, and skipped when nothing
            // changed.
            player.field_7512.method_7623();
        }

        return handled;
    }

    private static void playConfiguredTeleportSound(class_3222 player) {
        if (!CONFIG.outerEnd.sound.enabled) {
            return;
        }

        class_3414 sound = resolveSoundEvent(CONFIG.outerEnd.sound.name);
        player.method_17356(sound, class_3419.field_15248, CONFIG.outerEnd.sound.volume, CONFIG.outerEnd.sound.pitch);
    }

    private static void playConfiguredElytraSound(class_3222 player, String mode) {
        // Any mode other than drop uses the destroy sound settings, matching the delete branch of
        // handleAllElytra.
        DragonCurseConfig.Sound soundConfig = mode.equals("drop")
                ? CONFIG.elytra.dropSound
                : CONFIG.elytra.destroySound;

        if (!soundConfig.enabled) {
            return;
        }

        class_3414 sound = resolveSoundEvent(soundConfig.name);
        player.method_17356(sound, class_3419.field_15248, soundConfig.volume, soundConfig.pitch);
    }

    private static class_3414 resolveSoundEvent(String configuredName) {
        String lowered = configuredName == null ? "" : configuredName.trim().toLowerCase(Locale.ROOT);
        class_2960 id;

        // A blank name picks the default sound directly. A name with a colon is parsed as a full
        // id and gets no underscore retry.
        if (lowered.isEmpty()) {
            id = class_2960.method_60655("minecraft", "block.end_portal.spawn");
        } else if (lowered.contains(":")) {
            id = class_2960.method_12829(lowered);
        } else {
            // A name is tried as written, then with underscores read as dots (BLOCK_ANVIL_LAND).
            id = class_2960.method_43902("minecraft", lowered);
            if (class_7923.field_41172.method_10223(id) == null) {
                id = class_2960.method_43902("minecraft", lowered.replace('_', '.'));
            }
        }

        class_3414 sound = class_7923.field_41172.method_10223(id);
        if (sound != null) {
            return sound;
        }

        // Unknown or malformed sound ids fall back to the default portal sound.
        return class_7923.field_41172.method_10223(class_2960.method_60655("minecraft", "block.end_portal.spawn"));
    }

    /**
     * Returns the player's client language normalized against the configured default. A blank
     * value, or any exception while reading it, yields the default locale.
     */
    private static String getPlayerLocale(class_3222 player) {
        try {
            String language = player.method_53823().comp_1951();
            if (language != null && !language.trim().isEmpty()) {
                return DragonCurseConfig.normalizeLocale(language, CONFIG.language.defaultLocale);
            }
        } catch (Exception ignored) {
            // Fall back to the configured default locale.
        }

        return CONFIG.language.defaultLocale;
    }

    private static void sendConfiguredMessage(class_3222 player, DragonCurseConfig.Message messageConfig) {
        sendConfiguredMessage(player, messageConfig, messageConfig.textKey);
    }

    /**
     * Non-blank literal text wins and is colorized. Only when it is blank is the passed key
     * resolved in the player's locale.
     */
    private static void sendConfiguredMessage(class_3222 player, DragonCurseConfig.Message messageConfig, String fallbackTextKey) {
        if (!messageConfig.enabled) {
            return;
        }

        class_5250 text;
        if (messageConfig.text != null && !messageConfig.text.trim().isEmpty()) {
            text = class_2561.method_43470(DragonCurseConfig.colorize(messageConfig.text));
        } else {
            text = CONFIG.translatableOrFallback(fallbackTextKey, getPlayerLocale(player));
        }

        // Only "chat", in any case, sends to chat. A null type, or any other value including
        // typos, takes the true flag, which the default names actionbar.
        String type = messageConfig.type == null ? "actionbar" : messageConfig.type.toLowerCase(Locale.ROOT);
        switch (type) {
            case "chat" -> player.method_7353(text, false);
            default -> player.method_7353(text, true);
        }
    }
}
