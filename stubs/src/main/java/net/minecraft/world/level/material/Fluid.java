// Stand-in for Minecraft (not the real library): a kind of fluid, its block and its bucket.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Fluid {
    private final Supplier<Block> block;
    private final Supplier<Item> bucket;
    private final FluidState state = new FluidState(this);

    public Fluid(Supplier<Block> block, Supplier<Item> bucket) {
        this.block = block;
        this.bucket = bucket;
    }

    public FluidState defaultFluidState() { return state; }

    public Item getBucket() { return bucket.get(); }

    Block block() { return block.get(); }
}
