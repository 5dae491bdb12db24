// Stand-in for Minecraft's ItemStack: one item, or none for the empty stack.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null);

    public final Item item;

    public class_1799(Item item) {
        this.item = item;
    }

    public boolean method_31574(Item other) {
        return item != null && item.equals(other);
    }

    public class_1799 method_7972() {
        return new class_1799(item);
    }

    @Override
    public String toString() {
        return item == null ? "empty" : item.id().toString();
    }
}
