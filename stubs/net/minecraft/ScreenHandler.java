// Stand-in for Minecraft's ScreenHandler: the stack on a player's cursor.
package net.minecraft;

public final class ScreenHandler {
    private class_1799 cursor = class_1799.field_8037;

    public class_1799 method_34255() {
        return cursor;
    }

    public void method_34254(class_1799 stack) {
        cursor = stack;
    }

    /** Syncs the slots to the client; there is no client here. */
    public void method_7623() {
    }
}
