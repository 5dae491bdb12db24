// Stand-in for Minecraft's synced client options: the client's language, such as de_de.
package net.minecraft;

public record ClientOptions(String comp_1951) {
}
