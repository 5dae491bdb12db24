/*
 * Builds the mod's runtime settings from a YAML file in the loader's config directory, and
 * resolves localized text from flat JSON language maps. load() creates the directory and copies
 * the bundled language files out once. It writes a commented default YAML if none exists, then
 * lays parsed values over the field defaults through applyMap and the typed get helpers. Each
 * helper keeps the current value when a key is missing or has an unusable type. Language lookups
 * merge a locale's bundled classpath map with its copy in the config directory, the copy winning
 * key by key, and both are re-read on every lookup.
 */
package com.syralor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads, validates, and exposes runtime configuration for Dragon's Curse.
 */
public final class DragonCurseConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("syralor");
    private static final Gson GSON = new Gson();
    /**
     * Gson needs the generic type captured through an anonymous TypeToken subclass, because
     * erasure drops Map<String, String> at runtime; every language JSON must therefore be a flat
     * object of string values.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    /**
     * Only these names are copied out of the jar into config/syralor/lang. Lookups build the path
     * from the locale name, so another locale still resolves if a matching file exists in either
     * place.
     */
    private static final String[] LANG_FILES = new String[]{
        "de_de.json",
        "en_us.json",
        "es_es.json",
        "fr_fr.json",
        "it_it.json",
        "ja_jp.json",
        "ko_kr.json",
        "pt_br.json",
        "ru_ru.json",
        "zh_cn.json",
        "zh_tw.json"
    };

    public boolean enabled = true;
    public String advancement = "minecraft:end/kill_dragon";

    /**
     * Each nested object mirrors a YAML section of the same purpose: outer-end, elytra and
     * language.
     */
    public OuterEnd outerEnd = new OuterEnd();
    public Elytra elytra = new Elytra();
    public Language language = new Language();

    /**
     * Configuration for the outer End restriction and its teleport behavior.
     */
    public static final class OuterEnd {
        public boolean enabled = true;
        public double radius = 800.0;
        public Teleport teleport = new Teleport();
        public Sound sound = new Sound();
        public Message message = new Message();
        public Cooldown cooldown = new Cooldown();

        /**
         * Sound and Message start with generic defaults, so this section sets its own here;
         * applyMap falls back to these values when a YAML key is absent.
         */
        public OuterEnd() {
            this.sound.enabled = true;
            this.sound.name = "minecraft:block.end_portal.spawn";
            this.sound.volume = 1.0f;
            this.sound.pitch = 1.0f;
            this.message.type = "actionbar";
            this.message.textKey = "restriction_message";
            this.message.durationSeconds = 5;
        }
    }

    /**
     * Teleport destination for players sent back from the outer End.
     */
    public static final class Teleport {
        public boolean useWorldSpawn = true;
        public String world = "world";
        public double x = 0.5;
        public double y = 64.0;
        public double z = 0.5;
        public float yaw = 0.0f;
        public float pitch = 0.0f;
    }

    /**
     * Message style and delivery settings.
     */
    public static final class Message {
        public boolean enabled = true;
        /**
         * After load this is only "chat" or "actionbar"; sanitizeMessageType replaces any other
         * value with the section's fallback.
         */
        public String type = "actionbar"; // chat | actionbar
        public String text = "";
        /**
         * Holds only the suffix of a language key; translatableOrFallback prefixes it with
         * "text.syralor.".
         */
        public String textKey = "restriction_message";
        /**
         * Read as an int with no range check, so zero or negative values are kept as written.
         */
        public int durationSeconds = 5;
    }

    /**
     * Cooldown settings for outer End teleports.
     */
    public static final class Cooldown {
        /**
         * Read through getInt, so a YAML number such as 2.7 is truncated to 2.
         */
        public int teleportSeconds = 3;
    }

    /**
     * Runtime configuration for Elytra restriction behavior.
     */
    public static final class Elytra {
        public boolean enabled = true;
        public String mode = "destroy"; // destroy | drop
        /**
         * Not range-checked on load; zero or negative values are stored as read.
         */
        public int checkIntervalTicks = 20;
        public Sound destroySound = new Sound();
        public Sound dropSound = new Sound();
        public Message message = new Message();

        /**
         * Both sounds are enabled by default; only the drop sound lowers its pitch, to 0.8.
         */
        public Elytra() {
            this.destroySound.enabled = true;
            this.destroySound.name = "minecraft:block.lava.extinguish";
            this.destroySound.volume = 1.0f;
            this.destroySound.pitch = 1.0f;

            this.dropSound.enabled = true;
            this.dropSound.name = "minecraft:entity.item.pickup";
            this.dropSound.volume = 1.0f;
            this.dropSound.pitch = 0.8f;

            this.message.type = "chat";
            this.message.textKey = "elytra_restriction_message";
            this.message.durationSeconds = 3;
        }

        /**
         * Returns a normalized mode string with safe fallback behavior.
         */
        public String normalizedMode() {
            if (mode == null) {
                return "destroy";
            }
            // Trimming and lowercasing make " DROP " yield "drop"; any other text, including an
            // empty string, yields "destroy".
            String normalized = mode.trim().toLowerCase(Locale.ROOT);
            if (normalized.equals("drop")) {
                return "drop";
            }
            return "destroy";
        }
    }

    /**
     * Generic sound configuration reused by multiple intervention types.
     */
    public static final class Sound {
        public boolean enabled = true;
        public String name = "minecraft:block.lava.extinguish";
        public float volume = 1.0f;
        public float pitch = 1.0f;
    }

    /**
     * Language settings.
     */
    public static final class Language {
        public String defaultLocale = "en_us";
    }

    /**
     * Converts the configured string id into a Minecraft identifier, or null when it is malformed.
     */
    public class_2960 advancementId() {
        // The string is stored as read by applyMap and never checked there, so a bad value first
        // shows up through this call.
        return class_2960.method_12829(advancement);
    }

    /**
     * Loads config and localization resources from disk, creating defaults when missing.
     */
    public static DragonCurseConfig load() {
        // Starts from field defaults, so every key missing from the YAML keeps one.
        DragonCurseConfig config = new DragonCurseConfig();
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("syralor");
        Path file = dir.resolve("config.yml");
        try {
            Files.createDirectories(dir);
            // Language files are copied before the default config is written, so its comments can
            // come from the config-directory copies as well as from the bundled ones.
            generateDefaultLangFiles(dir.resolve("lang"));
            if (!Files.exists(file)) {
                writeDefaultConfig(file);
            }
            Yaml yaml = new Yaml();
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Object raw = yaml.load(reader);
                // A root that is not a mapping is ignored and leaves the defaults, for example an
                // empty file that parses to null, or a list.
                if (raw instanceof Map<?, ?> map) {
                    applyMap(config, castMap(map));
                }
            }
        } catch (Exception e) {
            // Errors from directory creation, file writing or YAML parsing are only logged; the
            // method still returns a usable config.
            LOGGER.error("Failed to load Dragon's Curse config", e);
        }
        // Runs on every path, including after a failure; "EN-us" becomes "en_us" and "de" becomes
        // "de_de".
        config.language.defaultLocale = normalizeLocale(config.language.defaultLocale, "en_us");
        // Repeated here so the stored mode is "drop" or "destroy" whether or not applyMap ran.
        config.elytra.mode = config.elytra.normalizedMode();
        return config;
    }

    /**
     * Resolves localized and colorized message text for the requested locale.
     */
    public class_5250 translatableOrFallback(String textKey, String locale) {
        // For the key "restriction_message" this looks up "text.syralor.restriction_message".
        String fullKey = "text.syralor." + textKey;
        // A null or blank locale uses the configured default locale.
        String normalizedLocale = normalizeLocale(locale, language.defaultLocale);
        String fallback = getLangValue(normalizedLocale, fullKey);
        // A locale without this key falls back to the configured default locale, then to en_us.
        if (fallback == null) {
            fallback = getLangValueWithEnglishFallback(language.defaultLocale, fullKey);
        }
        if (fallback == null) {
            // As a last resort the bare key is shown, for example "restriction_message".
            fallback = textKey;
        }
        // Color codes are converted before the text is wrapped, so "&cNo" arrives with a
        // section-sign color code.
        return class_2561.method_43470(colorize(fallback));
    }

    /**
     * Resolves localized text using the configured default locale fallback.
     */
    public class_5250 translatableOrFallback(String textKey) {
        return translatableOrFallback(textKey, language.defaultLocale);
    }

    /**
     * Converts '&' color codes to section sign codes.
     */
    public static String colorize(String raw) {
        if (raw == null) {
            return "";
        }
        // Every '&' is replaced without checking the next character, so "A & B" changes too.
        return raw.replace('&', '\u00a7');
    }

    private static void generateDefaultLangFiles(Path langDir) {
        try {
            Files.createDirectories(langDir);
            for (String fileName : LANG_FILES) {
                Path target = langDir.resolve(fileName);
                // An existing file is never overwritten, so user edits survive; bundled changes do
                // not reach copies that already exist.
                if (Files.exists(target)) {
                    continue;
                }
                String resourcePath = "assets/syralor/lang/" + fileName;
                try (InputStream in = DragonCurseConfig.class.getClassLoader().getResourceAsStream(resourcePath)) {
                    // A name with no bundled resource is skipped with a warning, and no file is
                    // created for it.
                    if (in == null) {
                        LOGGER.warn("Bundled Dragon's Curse lang file was not found: {}", resourcePath);
                        continue;
                    }
                    // Files.copy without options fails if the target exists, which the check above
                    // avoids. The catch sits outside the loop, so an IOException here stops the
                    // remaining copies.
                    Files.copy(in, target);
                    LOGGER.info("Generated Dragon's Curse lang file: {}", target);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to generate Dragon's Curse lang files", e);
        }
    }

    private static void writeDefaultConfig(Path file) throws IOException {
        // The JVM default locale string, for example "en_US", becomes "en_us".
        String locale = normalizeLocale(Locale.getDefault().toString(), "en_us");
        // If neither the bundled nor the config-directory map has entries for that locale, the
        // comments fall back to English.
        if (getLangMap(locale).isEmpty()) {
            locale = "en_us";
        }
        // YAML keys use the hyphenated names that applyMap reads, and the values match the field
        // defaults, so a freshly written file loads to the same state as no file.
        List<String> lines = List.of(
            "# " + comment(locale, "config.syralor.comment.header"),
            "",
            "# " + comment(locale, "config.syralor.comment.enabled"),
            "enabled: true",
            "",
            "# " + comment(locale, "config.syralor.comment.advancement"),
            "advancement: \"minecraft:end/kill_dragon\"",
            "",
            "outer-end:",
            "  # " + comment(locale, "config.syralor.comment.outer_end.enabled"),
            "  enabled: true",
            "",
            "  # " + comment(locale, "config.syralor.comment.outer_end.radius"),
            "  radius: 800",
            "",
            "  teleport:",
            "    # " + comment(locale, "config.syralor.comment.teleport.use_world_spawn"),
            "    use-world-spawn: true",
            "",
            "    # " + comment(locale, "config.syralor.comment.teleport.world"),
            "    world: \"world\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.teleport.xyz"),
            "    x: 0.5",
            "    y: 64.0",
            "    z: 0.5",
            "",
            "    # " + comment(locale, "config.syralor.comment.teleport.rotation"),
            "    yaw: 0.0",
            "    pitch: 0.0",
            "",
            "  sound:",
            "    # " + comment(locale, "config.syralor.comment.outer_sound.enabled"),
            "    enabled: true",
            "",
            "    # " + comment(locale, "config.syralor.comment.outer_sound.name"),
            "    name: \"minecraft:block.end_portal.spawn\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.sound.volume_pitch"),
            "    volume: 1.0",
            "    pitch: 1.0",
            "",
            "  message:",
            "    # " + comment(locale, "config.syralor.comment.message.enabled"),
            "    enabled: true",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.type.teleport"),
            "    type: \"actionbar\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.text"),
            "    text: \"\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.text_key"),
            "    text-key: \"restriction_message\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.duration"),
            "    duration-seconds: 5",
            "",
            "  cooldown:",
            "    # " + comment(locale, "config.syralor.comment.cooldown.teleport"),
            "    teleport-seconds: 3",
            "",
            "elytra:",
            "  # " + comment(locale, "config.syralor.comment.elytra.enabled"),
            "  enabled: true",
            "",
            "  # " + comment(locale, "config.syralor.comment.elytra.mode"),
            "  mode: \"destroy\"",
            "",
            "  # " + comment(locale, "config.syralor.comment.elytra.interval"),
            "  check-interval-ticks: 20",
            "",
            "  destroy-sound:",
            "    # " + comment(locale, "config.syralor.comment.elytra.destroy_sound.enabled"),
            "    enabled: true",
            "",
            "    # " + comment(locale, "config.syralor.comment.elytra.destroy_sound.name"),
            "    name: \"minecraft:block.lava.extinguish\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.sound.volume_pitch"),
            "    volume: 1.0",
            "    pitch: 1.0",
            "",
            "  drop-sound:",
            "    # " + comment(locale, "config.syralor.comment.elytra.drop_sound.enabled"),
            "    enabled: true",
            "",
            "    # " + comment(locale, "config.syralor.comment.elytra.drop_sound.name"),
            "    name: \"minecraft:entity.item.pickup\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.sound.volume_pitch"),
            "    volume: 1.0",
            "    pitch: 0.8",
            "",
            "  message:",
            "    # " + comment(locale, "config.syralor.comment.message.enabled"),
            "    enabled: true",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.type.elytra"),
            "    type: \"chat\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.text"),
            "    text: \"\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.text_key"),
            "    text-key: \"elytra_restriction_message\"",
            "",
            "    # " + comment(locale, "config.syralor.comment.message.duration"),
            "    duration-seconds: 3",
            "",
            "language:",
            "  # " + comment(locale, "config.syralor.comment.language.default_locale"),
            "  default-locale: \"en_us\""
        );
        // Lines are joined with the platform separator, with one trailing separator, and encoded
        // as UTF-8.
        Files.writeString(file, String.join(System.lineSeparator(), lines) + System.lineSeparator(), StandardCharsets.UTF_8);
    }

    /**
     * Lookup order is the chosen locale, then en_us, then the key text itself, so each comment
     * line gets some text.
     */
    private static String comment(String locale, String key) {
        String value = getLangValue(locale, key);
        if (value != null) {
            return value;
        }
        value = getLangValue("en_us", key);
        return value != null ? value : key;
    }

    /**
     * Each getter receives the current field value as its fallback, so absent or mistyped keys
     * keep the defaults. getSection returns an empty map for a missing section, so the nested
     * lookups never see null.
     */
    private static void applyMap(DragonCurseConfig config, Map<String, Object> map) {
        config.enabled = getBoolean(map, "enabled", config.enabled);
        config.advancement = getString(map, "advancement", config.advancement);

        Map<String, Object> outer = getSection(map, "outer-end");
        config.outerEnd.enabled = getBoolean(outer, "enabled", config.outerEnd.enabled);
        config.outerEnd.radius = getDouble(outer, "radius", config.outerEnd.radius);

        Map<String, Object> teleport = getSection(outer, "teleport");
        config.outerEnd.teleport.useWorldSpawn = getBoolean(teleport, "use-world-spawn", config.outerEnd.teleport.useWorldSpawn);
        config.outerEnd.teleport.world = getString(teleport, "world", config.outerEnd.teleport.world);
        config.outerEnd.teleport.x = getDouble(teleport, "x", config.outerEnd.teleport.x);
        config.outerEnd.teleport.y = getDouble(teleport, "y", config.outerEnd.teleport.y);
        config.outerEnd.teleport.z = getDouble(teleport, "z", config.outerEnd.teleport.z);
        // Yaw and pitch are read as doubles and narrowed to float.
        config.outerEnd.teleport.yaw = (float) getDouble(teleport, "yaw", config.outerEnd.teleport.yaw);
        config.outerEnd.teleport.pitch = (float) getDouble(teleport, "pitch", config.outerEnd.teleport.pitch);

        Map<String, Object> outerSound = getSection(outer, "sound");
        config.outerEnd.sound.enabled = getBoolean(outerSound, "enabled", config.outerEnd.sound.enabled);
        config.outerEnd.sound.name = getString(outerSound, "name", config.outerEnd.sound.name);
        config.outerEnd.sound.volume = (float) getDouble(outerSound, "volume", config.outerEnd.sound.volume);
        config.outerEnd.sound.pitch = (float) getDouble(outerSound, "pitch", config.outerEnd.sound.pitch);

        Map<String, Object> outerMessage = getSection(outer, "message");
        // Passes the message's own current key and duration as defaults, so a missing text-key or
        // duration-seconds keeps them.
        applyMessage(config.outerEnd.message, outerMessage, config.outerEnd.message.textKey, config.outerEnd.message.durationSeconds);
        // The type is normalized after applyMessage, so " Chat " becomes "chat" and "title"
        // becomes "actionbar".
        config.outerEnd.message.type = sanitizeMessageType(config.outerEnd.message.type, "actionbar");

        Map<String, Object> cooldown = getSection(outer, "cooldown");
        config.outerEnd.cooldown.teleportSeconds = getInt(cooldown, "teleport-seconds", config.outerEnd.cooldown.teleportSeconds);

        Map<String, Object> elytra = getSection(map, "elytra");
        config.elytra.enabled = getBoolean(elytra, "enabled", config.elytra.enabled);
        // Mode is normalized as soon as it is read, with the same rules as normalizedMode.
        config.elytra.mode = sanitizeElytraMode(getString(elytra, "mode", config.elytra.mode));
        config.elytra.checkIntervalTicks = getInt(elytra, "check-interval-ticks", config.elytra.checkIntervalTicks);

        Map<String, Object> destroySound = getSection(elytra, "destroy-sound");
        config.elytra.destroySound.enabled = getBoolean(destroySound, "enabled", config.elytra.destroySound.enabled);
        config.elytra.destroySound.name = getString(destroySound, "name", config.elytra.destroySound.name);
        config.elytra.destroySound.volume = (float) getDouble(destroySound, "volume", config.elytra.destroySound.volume);
        config.elytra.destroySound.pitch = (float) getDouble(destroySound, "pitch", config.elytra.destroySound.pitch);

        Map<String, Object> dropSound = getSection(elytra, "drop-sound");
        config.elytra.dropSound.enabled = getBoolean(dropSound, "enabled", config.elytra.dropSound.enabled);
        config.elytra.dropSound.name = getString(dropSound, "name", config.elytra.dropSound.name);
        config.elytra.dropSound.volume = (float) getDouble(dropSound, "volume", config.elytra.dropSound.volume);
        config.elytra.dropSound.pitch = (float) getDouble(dropSound, "pitch", config.elytra.dropSound.pitch);

        Map<String, Object> elytraMessage = getSection(elytra, "message");
        applyMessage(config.elytra.message, elytraMessage, config.elytra.message.textKey, config.elytra.message.durationSeconds);
        config.elytra.message.type = sanitizeMessageType(config.elytra.message.type, "chat");

        Map<String, Object> language = getSection(map, "language");
        // Stored as written; load normalizes it afterwards.
        config.language.defaultLocale = getString(language, "default-locale", config.language.defaultLocale);
    }

    /**
     * Unlike the other fields, textKey and durationSeconds fall back to the passed-in defaults
     * rather than the target's fields. Callers pass the target's own values, so the result is the
     * same.
     */
    private static void applyMessage(Message target, Map<String, Object> section, String defaultKey, int defaultDuration) {
        target.enabled = getBoolean(section, "enabled", target.enabled);
        target.type = getString(section, "type", target.type);
        target.text = getString(section, "text", target.text);
        target.textKey = getString(section, "text-key", defaultKey);
        target.durationSeconds = getInt(section, "duration-seconds", defaultDuration);
    }

    /**
     * The fallback applies to null and to any value outside "chat" and "actionbar" after trimming
     * and lowercasing.
     */
    private static String sanitizeMessageType(String raw, String fallback) {
        if (raw == null) {
            return fallback;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if (!normalized.equals("chat") && !normalized.equals("actionbar")) {
            return fallback;
        }
        return normalized;
    }

    private static String sanitizeElytraMode(String raw) {
        if (raw == null) {
            return "destroy";
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("drop")) {
            return "drop";
        }
        return "destroy";
    }

    /**
     * Keys are turned into text with String.valueOf, so a YAML key 1 becomes "1". Null keys are
     * dropped, and insertion order is kept.
     */
    private static Map<String, Object> castMap(Map<?, ?> raw) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : raw.entrySet()) {
            if (entry.getKey() != null) {
                result.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    private static Map<String, Object> getSection(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A section given as a scalar or a list is treated as empty, so all of its keys fall back.
        if (value instanceof Map<?, ?> m) {
            return castMap(m);
        }
        return new LinkedHashMap<>();
    }

    private static boolean getBoolean(Map<String, Object> map, String key, boolean fallback) {
        Object value = map.get(key);
        if (value instanceof Boolean b) {
            return b;
        }
        if (value instanceof String s) {
            // Boolean.parseBoolean returns true only for "true" in any case, so the string "on"
            // reads as false. Numbers fall through to the fallback.
            return Boolean.parseBoolean(s);
        }
        return fallback;
    }

    private static String getString(Map<String, Object> map, String key, String fallback) {
        Object value = map.get(key);
        // Any non-null value is turned into text, so the number 5 becomes "5". An explicit YAML
        // null counts as absent and keeps the fallback.
        return value == null ? fallback : String.valueOf(value);
    }

    private static double getDouble(Map<String, Object> map, String key, double fallback) {
        Object value = map.get(key);
        if (value instanceof Number n) {
            return n.doubleValue();
        }
        if (value instanceof String s) {
            try {
                // Text such as "1e3" parses to 1000.0; text that does not parse, such as "abc",
                // keeps the fallback.
                return Double.parseDouble(s);
            } catch (Exception ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private static int getInt(Map<String, Object> map, String key, int fallback) {
        Object value = map.get(key);
        if (value instanceof Number n) {
            // intValue truncates, so 3.9 reads as 3, and a long outside the int range wraps.
            return n.intValue();
        }
        if (value instanceof String s) {
            try {
                // The string "3.5" fails to parse and keeps the fallback, while the YAML number
                // 3.5 becomes 3 above.
                return Integer.parseInt(s);
            } catch (Exception ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Normalizes locale codes to `xx_yy` format for consistent file lookup.
     */
    public static String normalizeLocale(String raw, String fallback) {
        if (raw == null || raw.trim().isEmpty()) {
            return fallback;
        }
        // Hyphens become underscores and a two-letter code is doubled, so "en-US" becomes "en_us"
        // and "fr" becomes "fr_fr".
        String normalized = raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if (normalized.length() == 2) {
            normalized = normalized + "_" + normalized;
        }
        return normalized;
    }

    private static boolean hasLangValue(String locale, String key) {
        return getLangValue(locale, key) != null;
    }

    private static Map<String, String> getLangMap(String locale) {
        // The locale is normalized again here, so callers may pass raw codes.
        String normalized = normalizeLocale(locale, "en_us");
        Map<String, String> merged = new LinkedHashMap<>();
        merged.putAll(getBundledLangMap(normalized));
        // The config-directory map is added second, so its entries override bundled ones key by
        // key; keys found only in the bundled map stay.
        merged.putAll(getConfigLangMap(normalized));
        return merged;
    }

    private static Map<String, String> getConfigLangMap(String locale) {
        // Resolves to the same lang directory that load fills with copies.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("syralor").resolve("lang").resolve(locale + ".json");
        if (!Files.exists(file)) {
            return Collections.emptyMap();
        }
        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            Map<String, String> map = GSON.fromJson(json, MAP_TYPE);
            // Gson returns null for an empty document, which is treated as an empty map.
            return map != null ? map : Collections.emptyMap();
        } catch (Exception e) {
            LOGGER.warn("Failed to read Dragon's Curse config lang file: {}", file, e);
            return Collections.emptyMap();
        }
    }

    private static Map<String, String> getBundledLangMap(String locale) {
        String path = "assets/syralor/lang/" + locale + ".json";
        try (InputStream in = DragonCurseConfig.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Collections.emptyMap();
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> map = GSON.fromJson(json, MAP_TYPE);
            return map != null ? map : Collections.emptyMap();
        } catch (Exception e) {
            // Any read or parse failure of a bundled file gives an empty map without logging,
            // unlike the config-directory read above.
            return Collections.emptyMap();
        }
    }

    /**
     * Each call rebuilds the merged map, reading both sources again, so edits to the config copies
     * take effect on the next lookup.
     */
    private static String getLangValue(String locale, String key) {
        return getLangMap(locale).get(key);
    }

    /**
     * Used for the default-locale step of message lookup: the given locale first, then en_us.
     */
    private static String getLangValueWithEnglishFallback(String locale, String key) {
        String value = getLangValue(locale, key);
        if (value != null) {
            return value;
        }
        return getLangValue("en_us", key);
    }
}
