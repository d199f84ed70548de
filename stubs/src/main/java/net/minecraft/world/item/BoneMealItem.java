// Stand-in for Minecraft (not the real library): bone meal, which grows what it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!growCrop(context.getItemInHand(), level, context.getClickedPos())) return InteractionResult.PASS;
        level.levelEvent(1505, context.getClickedPos(), 15);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Grows a block that takes bone meal, spending one from the stack; false if the block takes none. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock block) || !block.isValidBonemealTarget(level, pos, state)) return false;
        if (!level.isClientSide) {
            if (block.isBonemealSuccess(level, level.random, pos, state)) block.performBonemeal(level, level.random, pos, state);
            stack.shrink(1);
        }
        return true;
    }

    /** Seagrass and coral are not modelled, so nothing grows under water. */
    public static boolean growWaterPlant(ItemStack stack, Level level, BlockPos pos, Direction face) {
        return false;
    }
}
