// Stand-in for Minecraft's Items.
package net.minecraft;

public final class class_1802 {
    /**
     * Holds only elytra, unlike Minecraft's full Items.
     */
    public static final Item field_8833 = new Item(class_2960.method_60655("minecraft", "elytra"));

    private class_1802() {
    }
}
