// Stand-in for Minecraft (not the real library): a 16-wide column of sections and its block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[(Level.MAX_Y - Level.MIN_Y) >> 4];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return pos; }

    public LevelChunkSection[] getSections() { return sections; }

    public int getSectionYFromSectionIndex(int index) { return (Level.MIN_Y >> 4) + index; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public BlockState getBlockState(BlockPos p) { return section(p).getBlockState(p.getX(), p.getY(), p.getZ()); }

    public BlockState setBlockState(BlockPos p, BlockState state) { return section(p).setBlockState(p.getX(), p.getY(), p.getZ(), state); }

    private LevelChunkSection section(BlockPos p) { return sections[(p.getY() - Level.MIN_Y) >> 4]; }

    /** Ticks one block entity through its ticker; the game's class that mods' mixins hook into. */
    public static class BoundTickingBlockEntity<T extends BlockEntity> {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;

        public BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        /**
         * Ticks without checks, unlike Minecraft, which skips removed block entities and unticked
         * chunks, checks that the block still matches the type and turns an exception into a crash
         * report.
         */
        public void tick() { ticker.tick(blockEntity.getLevel(), blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity); }
    }
}
