// Stand-in for Minecraft (not the real library): the fluid in a block (a source, or none).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return !isEmpty(); }

    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }

    public BlockState createLegacyBlock() { return fluid.block().defaultBlockState(); }
}
