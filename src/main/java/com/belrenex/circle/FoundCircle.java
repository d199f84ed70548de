package com.belrenex.circle;

import com.belrenex.block.ChalkRingBlock;
import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.core.Vector3;
import com.belrenex.core.circle.CircleRead;
import com.belrenex.core.circle.GlyphTile;
import com.belrenex.core.circle.GridPos;
import com.belrenex.core.circle.RingMode;
import com.belrenex.core.circle.RingScan;
import com.belrenex.core.circle.RingScanner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A validated chalk circle found near an anchor: the scan, ring mode, height,
 * center, and a full semantic {@link CircleRead}. Ring grades come from the
 * shared {@link RingScanner}.
 */
public record FoundCircle(RingScan scan,
                          RingMode mode,
                          int y,
                          Vector3 center,
                          CircleRead read) {

    /** Scans the horizontal plane at the anchor's height. Null when there's no circle. */
    @Nullable
    public static FoundCircle find(ServerLevel level, BlockPos anchor) {
        // Passes no notify entity, so scan failures are silent.
        return find(level, anchor, null);
    }

    /** As {@link #find}, relaying scan-failure reasons to {@code notify} (the caster) when given. */
    @Nullable
    public static FoundCircle find(ServerLevel level, BlockPos anchor, @Nullable Entity notify) {
        // Only the anchor's own height is scanned. A circle one block above or below is not found.
        int y = anchor.getY();
        var scan = RingScanner.scan(new GridPos(anchor.getX(), anchor.getZ()),
                p -> ringAt(level, p, y));
        // Only the asymmetry failure is reported, and only to a player caster, as an action-bar
        // message. Other failure statuses return null silently.
        if (scan.status() == RingScan.Status.NOT_SYMMETRIC
                && notify instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.belrenex.not_symmetric"), true);
        }
        if (scan.status() != RingScan.Status.OK) return null;
        // A ring color with no ring mode counts as no circle.
        RingMode mode = RingMode.forColor(scan.ringColor());
        if (mode == null) return null;

        List<GlyphTile> tiles = new ArrayList<>();
        // Interior cells without a glyph block entity contribute no tile.
        for (GridPos p : scan.interior()) {
            if (level.getBlockEntity(new BlockPos(p.x(), y, p.z())) instanceof GlyphBlockEntity be)
                tiles.add(be.toTile());
        }
        return new FoundCircle(scan, mode, y, new Vector3(scan.centerX(), y, scan.centerZ()),
                com.belrenex.core.circle.CircleReader.read(tiles, com.belrenex.data.GlyphData.registry()));
    }

    @Nullable
    static com.belrenex.core.glyph.ChalkColor ringAt(ServerLevel level, GridPos p, int y) {
        BlockPos pos = new BlockPos(p.x(), y, p.z());
        // Unloaded positions read as no ring, so a scan never forces chunk loads.
        if (!level.isLoaded(pos)) return null;
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof ChalkRingBlock
                ? ChalkRingBlock.colorOf(state) : null;
    }

    /** The block entity carrying one read tile, or null. */
    @Nullable
    public GlyphBlockEntity tileEntity(ServerLevel level, GlyphTile t) {
        // Returns null for a null tile or when the tile's position no longer holds a glyph block
        // entity.
        return t == null || !(level.getBlockEntity(new BlockPos(t.x(), y, t.z()))
                instanceof GlyphBlockEntity be) ? null : be;
    }

    /** The interior glyph-tile block entities. */
    public List<GlyphBlockEntity> tiles(ServerLevel level) {
        List<GlyphBlockEntity> out = new ArrayList<>();
        for (GridPos p : scan.interior())
            if (level.getBlockEntity(new BlockPos(p.x(), y, p.z())) instanceof GlyphBlockEntity be)
                out.add(be);
        return out;
    }

    /** The positions bordering the interior, i.e. the ring blocks. */
    public Set<BlockPos> ringBlocks() {
        // Every non-interior cell among the eight neighbours of an interior cell is included,
        // diagonals too. The set drops shared neighbours and keeps first-seen order. The blocks'
        // type is not checked.
        Set<BlockPos> out = new LinkedHashSet<>();
        for (GridPos p : scan.interior())
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    GridPos n = p.offset(dx, dz);
                    if (!scan.interior().contains(n)) out.add(new BlockPos(n.x(), y, n.z()));
                }
        return out;
    }
}
