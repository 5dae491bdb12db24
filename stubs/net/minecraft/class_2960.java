// Stand-in for Minecraft's identifier ("namespace:path", namespace minecraft when none is given);
// a malformed id throws, or gives null where parsing is tried.
package net.minecraft;

public record class_2960(String namespace, String path) {
    public class_2960 {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
    }

    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses like method_60654, but gives null for a malformed id. */
    public static class_2960 method_12829(String id) {
        try {
            return method_60654(id);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    public static class_2960 method_43902(String namespace, String path) {
        return method_12829(namespace + ":" + path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
