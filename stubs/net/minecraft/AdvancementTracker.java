// Stand-in for Minecraft's player advancement tracker and the progress it gives.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class AdvancementTracker {
    private final Set<class_8779> earned = new HashSet<>();

    public void grant(class_8779 advancement) {
        earned.add(advancement);
    }

    public Progress method_12882(class_8779 advancement) {
        return new Progress(earned.contains(advancement));
    }

    public record Progress(boolean done) {
        public boolean method_740() {
            return done;
        }
    }
}
