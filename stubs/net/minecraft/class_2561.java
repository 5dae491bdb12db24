// Stand-in for Minecraft's Text: chat text, here only literal text.
package net.minecraft;

public interface class_2561 {
    String text();

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
