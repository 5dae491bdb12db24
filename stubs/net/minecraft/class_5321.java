// Stand-in for Minecraft's registry key: one instance for each registry and id, so keys compare with ==.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();

    private final class_2960 id;

    private class_5321(class_2960 id) {
        this.id = id;
    }

    /** A null registry gives a key in the root registry, such as a registry's own key. */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends Registry<T>> registry, class_2960 id) {
        return (class_5321<T>) KEYS.computeIfAbsent(registry + " " + id, name -> new class_5321<>(id));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
