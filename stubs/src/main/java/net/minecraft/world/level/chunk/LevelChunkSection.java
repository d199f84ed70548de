// Stand-in for Minecraft (not the real library): the block states of a 16x16x16 cube.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir, randomTicking;

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states == null ? null : states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Returns the state that was there. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) states = new BlockState[4096];
        BlockState old = getBlockState(x, y, z);
        states[index(x, y, z)] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        randomTicking += (state.isRandomlyTicking() ? 1 : 0) - (old.isRandomlyTicking() ? 1 : 0);
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }

    /**
     * Looks only at blocks; Minecraft's section also counts randomly ticking fluids.
     */
    public boolean isRandomlyTicking() { return randomTicking > 0; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
