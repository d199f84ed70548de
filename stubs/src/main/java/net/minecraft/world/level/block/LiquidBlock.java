// Stand-in for Minecraft (not the real library): a block of still fluid (always a source here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public class LiquidBlock extends Block implements BucketPickup {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override
    protected FluidState getFluidState(BlockState state) { return fluid.defaultFluidState(); }

    @Override
    public ItemStack pickupBlock(@Nullable Player player, Level level, BlockPos pos, BlockState state) {
        // Always takes the fluid, unlike Minecraft, which takes only a source and otherwise
        // returns an empty stack.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        return new ItemStack(fluid.getBucket());
    }
}
