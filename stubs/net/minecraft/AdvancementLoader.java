// Stand-in for Minecraft's server advancement loader, holding a few vanilla advancements.
package net.minecraft;

public final class AdvancementLoader {
    private final Registry<class_8779> advancements = new Registry<>(class_8779::new,
            "story/root", "story/enter_the_end", "end/root", "end/kill_dragon", "end/elytra");

    public class_8779 method_12896(class_2960 id) {
        return advancements.method_10223(id);
    }
}
