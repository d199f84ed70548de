package com.belrenex.drawing;

import com.belrenex.block.ChalkBlock;
import com.belrenex.block.ChalkRingBlock;
import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.core.circle.Facing;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.item.ChalkItem;
import com.belrenex.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Server-side chalk drawing: glyphs, rings and erasing. */
public final class GlyphDrawing {

    private GlyphDrawing() {}

    /** Returns the clicked chalk block itself, or the space above it when the top face was
     *  clicked and chalk can go there; otherwise null. */
    @Nullable
    public static BlockPos targetFor(Level level, BlockPos clicked, Direction clickedFace) {
        BlockState hit = level.getBlockState(clicked);
        if (hit.getBlock() instanceof ChalkBlock) {
            return clicked;
        }

        // Chalk only goes on top of a block. Clicks on a side or bottom face of non-chalk blocks
        // give no target.
        if (clickedFace != Direction.UP) {
            return null;
        }

        BlockPos above = clicked.above();
        return canPlaceAt(level, above) ? above : null;
    }

    private static boolean canPlaceAt(Level level, BlockPos pos) {
        BlockState current = level.getBlockState(pos);
        // The space may be air, existing chalk that gets overwritten, or any block that placement
        // can replace. The block below must still accept chalk.
        boolean replaceable = current.isAir()
                || current.getBlock() instanceof ChalkBlock
                || current.canBeReplaced();
        return replaceable && ChalkBlock.canChalkGoOn(level, pos);
    }

    public static Facing facingOf(Player player) {
        // getDirection only gives horizontal directions, so the default branch covers NORTH.
        return switch (player.getDirection()) {
            case SOUTH -> Facing.SOUTH;
            case EAST -> Facing.EAST;
            case WEST -> Facing.WEST;
            default -> Facing.NORTH;
        };
    }

    /** Returns the chalk in the given hand if the player may place chalk at {@code pos}, else null. */
    @Nullable
    private static ChalkItem validChalkUse(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof ChalkItem chalkItem)) {
            return null;
        }

        ServerLevel level = player.serverLevel();
        // The load check keeps drawing from touching unloaded chunks. The reach check allows a
        // one-block margin beyond normal reach.
        if (!level.isLoaded(pos) || !player.canInteractWithBlock(pos, 1.0D)) {
            return null;
        }
        // Spawn protection and similar limits go through mayInteract, and the target is checked
        // again at the server.
        if (!level.mayInteract(player, pos) || !canPlaceAt(level, pos)) {
            return null;
        }
        return chalkItem;
    }

    /**
     * Draws the glyph {@code screenMask}, given in screen orientation, at {@code pos}.
     *
     * @return false when the mask or the target is not valid
     */
    public static boolean tryDraw(ServerPlayer player, BlockPos pos, GlyphMask screenMask,
                                  InteractionHand hand) {
        // An invalid mask is refused before the chalk or target is checked, so it never places a
        // block or costs durability.
        if (screenMask == null || !screenMask.isValid()) {
            return false;
        }

        ChalkItem chalk = validChalkUse(player, pos, hand);
        if (chalk == null) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        Facing facing = facingOf(player);

        // The block entity only exists after the glyph block is placed, so it is looked up
        // afterwards.
        level.setBlock(pos, ModBlocks.CHALK_GLYPH.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!(level.getBlockEntity(pos) instanceof GlyphBlockEntity glyph)) {
            return false;
        }

        // The mask is turned from screen to world orientation; the facing is stored with it.
        glyph.setGlyph(chalk.color(), facing.toWorld(screenMask), facing);
        glyph.setDrawnBy(player.getUUID());
        // Durability is spent only once the glyph is stored.
        useChalk(player, pos, hand);
        return true;
    }

    /** Try to place a connected circle ring of the chalk's color at {@code pos}. */
    public static boolean tryPlaceRing(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        ChalkItem chalk = validChalkUse(player, pos, hand);
        if (chalk == null) {
            return false;
        }
        ServerLevel level = player.serverLevel();

        ChalkRingBlock ring = ModBlocks.CHALK_RING.get();
        // The ring state takes its connections from the neighbours at placement time.
        level.setBlock(
                pos,
                ring.connected(ring.withColor(chalk.color()), level, pos),
                Block.UPDATE_ALL);
        useChalk(player, pos, hand);
        return true;
    }

    /** Costs one point of durability and plays a soft chalk sound. */
    private static void useChalk(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        player.getItemInHand(hand).hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        // With a null player the sound reaches every nearby player, including the one drawing.
        player.serverLevel().playSound(null, pos, SoundEvents.CALCITE_HIT, SoundSource.PLAYERS,
                0.6f, 1.4f);
    }

    // --- erasing ----------------------------------------------------------

    /** Items that rub chalk off: a wet sponge or a brush. */
    public static boolean isEraser(ItemStack stack) {
        return stack.is(Items.WET_SPONGE) || stack.is(Items.BRUSH);
    }

    /** Erase the chalk block at {@code pos}. Returns false when it was not chalk to begin with. */
    public static boolean tryErase(Player player, BlockPos pos, InteractionHand hand) {
        Level level = player.level();
        if (!isEraser(player.getItemInHand(hand))) {
            return false;
        }
        // Only chalk blocks can be erased. The eraser loses no durability.
        if (!(level.getBlockState(pos).getBlock() instanceof ChalkBlock)) {
            return false;
        }

        // removeBlock clears the block without item drops.
        level.removeBlock(pos, false);
        level.playSound(null, pos, SoundEvents.BRUSH_GENERIC, SoundSource.PLAYERS, 0.8f, 1.2f);
        return true;
    }
}
