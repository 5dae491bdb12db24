// Stand-in for a Minecraft registry: values by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Registry<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    /** Registers a value made by factory for each vanilla path, under the minecraft namespace. */
    public Registry(Function<class_2960, T> factory, String... paths) {
        for (String path : paths) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            entries.put(id, factory.apply(id));
        }
    }

    public T method_10223(class_2960 id) {
        return entries.get(id);
    }
}
