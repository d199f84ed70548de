package com.belrenex.block;

import com.belrenex.drawing.GlyphDrawing;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Chalk drawn on the ground: it needs a sturdy block below and rubs off with an eraser. */
public abstract class ChalkBlock extends Block {

    protected ChalkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Chalk goes on a block whose top face is sturdy, so never over air. */
    public static boolean canChalkGoOn(Level level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // The chalk goes in the same update as its support.
        if (!canChalkGoOn(level, pos)) level.removeBlock(pos, false);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but an eraser passes the click on to the held item (chalk opens its screen).
        return GlyphDrawing.tryErase(player, pos, hand)
                ? ItemInteractionResult.sidedSuccess(level.isClientSide)
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
