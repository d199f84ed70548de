// Stand-in for Minecraft (not the real library): the sounds a block makes.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType CALCITE = new SoundType("calcite");
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster");

    /**
     * Only a place sound is kept; Minecraft's also has break, step, hit and fall sounds.
     */
    private final SoundEvent placeSound;

    public SoundType(String name) {
        placeSound = new SoundEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place"));
    }

    public SoundEvent getPlaceSound() { return placeSound; }
}
