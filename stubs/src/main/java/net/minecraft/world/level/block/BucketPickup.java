// Stand-in for Minecraft (not the real library): a block whose fluid a bucket can take.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface BucketPickup {
    /** Removes the fluid and returns the filled bucket, or an empty stack when there was none. */
    ItemStack pickupBlock(@Nullable Player player, Level level, BlockPos pos, BlockState state);
}
