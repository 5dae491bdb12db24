// Stand-in for a Minecraft item.
package net.minecraft;

public record Item(class_2960 id) {
}
