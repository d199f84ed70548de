// Stand-in for Minecraft (not the real library): a bucket, empty or holding a fluid, used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /** An empty bucket takes up the clicked fluid; a full one pours into the clicked block or the one beside it. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's bucket does this in use, by its own ray trace, not in useOn.
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        ItemStack result;
        if (content == Fluids.EMPTY) {
            if (!(state.getBlock() instanceof BucketPickup pickup)) return InteractionResult.PASS;
            result = pickup.pickupBlock(player, level, pos, state);
            if (result.isEmpty()) return InteractionResult.PASS;
        } else {
            if (!state.canBeReplaced()) pos = pos.relative(context.getClickedFace());
            if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
            // Sets the fluid block outright; Minecraft's bucket also fills waterloggable blocks
            // and evaporates water in the Nether.
            level.setBlockAndUpdate(pos, content.defaultFluidState().createLegacyBlock());
            result = new ItemStack(Items.BUCKET);
        }
        if (player != null && !player.getAbilities().instabuild) {
            ItemStack held = context.getItemInHand();
            held.shrink(1);
            if (held.isEmpty()) player.setItemInHand(context.getHand(), result);
            else if (!player.getInventory().add(result)) player.drop(result, false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
