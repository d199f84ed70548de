// Stand-in for Minecraft (not the real library): a crop that ages by random ticks and bone meal.
package net.minecraft.world.level.block;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    public int getMaxAge() { return 7; }

    @Override
    protected void randomTick(BlockState state, Level level, BlockPos pos, Random random) {
        // Ages by one on every random tick, unlike Minecraft, where a crop grows only in enough
        // light and then by a chance.
        if (state.getValue(AGE) < getMaxAge()) level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), UPDATE_CLIENTS);
    }

    @Override
    public boolean isValidBonemealTarget(Level level, BlockPos pos, BlockState state) { return state.getValue(AGE) < getMaxAge(); }

    @Override
    public boolean isBonemealSuccess(Level level, Random random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void performBonemeal(Level level, Random random, BlockPos pos, BlockState state) {
        int age = Math.min(getMaxAge(), state.getValue(AGE) + 2 + random.nextInt(4));
        level.setBlock(pos, state.setValue(AGE, age), UPDATE_CLIENTS);
    }
}
