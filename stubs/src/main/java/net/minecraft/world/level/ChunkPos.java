// Stand-in for Minecraft (not the real library): a 16x16 chunk column position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Lacks Minecraft's equals and hashCode, so positions compare by identity here.
 */
public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >>> 32));
    }

    public long toLong() {
        return (long) x & 0xFFFFFFFFL | (long) z << 32;
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }
}
