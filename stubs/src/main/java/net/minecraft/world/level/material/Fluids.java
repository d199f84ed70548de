// Stand-in for Minecraft (not the real library): the vanilla fluids the mod names.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR, () -> Items.AIR);
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER, () -> Items.WATER_BUCKET);

    private Fluids() {}
}
