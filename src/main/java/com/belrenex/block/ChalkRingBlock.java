/*
 * Defines a ring segment block whose state holds a colour index and four flags for the horizontal
 * neighbours that are also ring segments. withColor builds an unjoined state for one colour, and
 * connected fills in the four flags from the world. neighborChanged first lets ChalkBlock drop the
 * block when its support is gone, then recomputes the joins and writes the state only if a flag
 * changed. colorOf turns the stored index back into a ChalkColor, so the COLOR range must match
 * that enum's length.
 */
package com.belrenex.block;

import com.belrenex.core.glyph.ChalkColor;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A segment of a circle's ring: its colour (a ChalkColor ordinal) and which neighbouring rings it joins. */
public class ChalkRingBlock extends ChalkBlock {
    public static final MapCodec<ChalkRingBlock> CODEC = simpleCodec(ChalkRingBlock::new);
    /**
     * The range runs from 0 to values().length - 1, so every ChalkColor ordinal fits; with nine
     * colours that is 0..8. Adding a colour widens the property and changes the set of valid block
     * states.
     */
    public static final IntegerProperty COLOR = IntegerProperty.create("color", 0, ChalkColor.values().length - 1);
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");

    public ChalkRingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every property is set explicitly, so the default is colour 0 with no joins whichever
        // state any() returns.
        registerDefaultState(stateDefinition.any().setValue(COLOR, 0)
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected MapCodec<? extends ChalkRingBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR, NORTH, EAST, SOUTH, WEST);
    }

    /**
     * Starts from the default state, so all four joins come back false; pass the result through
     * connected to join it to placed neighbours.
     */
    public BlockState withColor(ChalkColor color) {
        return defaultBlockState().setValue(COLOR, color.ordinal());
    }

    /**
     * Indexes values() by the stored ordinal, which stays in bounds only because COLOR's range was
     * built from the same array's length.
     */
    public static ChalkColor colorOf(BlockState state) {
        return ChalkColor.values()[state.getValue(COLOR)];
    }

    /** The state joined to each horizontal neighbour that is a ring too, whatever its colour. */
    public BlockState connected(BlockState state, Level level, BlockPos pos) {
        // Joins ignore colour: a red segment beside a white one sets the flag on both.
        return state.setValue(NORTH, isRing(level, pos.north())).setValue(EAST, isRing(level, pos.east()))
                .setValue(SOUTH, isRing(level, pos.south())).setValue(WEST, isRing(level, pos.west()));
    }

    private static boolean isRing(Level level, BlockPos pos) {
        // Tests the block's class, not its state, so any ChalkRingBlock subclass also counts as a
        // ring.
        return level.getBlockState(pos).getBlock() instanceof ChalkRingBlock;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        super.neighborChanged(state, level, pos, block, from, moving);
        // Unless the chalk just went with its support, the joins follow the neighbours.
        if (level.getBlockState(pos).getBlock() != this) return;
        // Comparing first skips a pointless write, and UPDATE_CLIENTS alone only syncs clients
        // without notifying neighbours, so a change here does not set off further neighborChanged
        // calls.
        BlockState joined = connected(state, level, pos);
        if (!joined.equals(state)) level.setBlock(pos, joined, Block.UPDATE_CLIENTS);
    }
}
