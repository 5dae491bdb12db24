// Stand-in for Minecraft's Registries: the sound event registry, holding a few vanilla sounds.
package net.minecraft;

public final class class_7923 {
    public static final Registry<class_3414> field_41172 = new Registry<>(class_3414::new,
            "block.end_portal.spawn", "block.lava.extinguish", "entity.item.pickup", "entity.item.break",
            "entity.enderman.teleport", "block.anvil.land", "entity.experience_orb.pickup");

    private class_7923() {
    }
}
