package com.belrenex.time;

import com.belrenex.BelreNex;
import com.belrenex.core.spell.Effect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Chunk-loading anchors (the {@link Effect.LoadChunks} effect).
 *
 * Each anchor forces a square of chunks with block tickets owned by a block position, and releases
 * them once its hold expires. Holds are kept in memory only; tickets left over from a previous
 * session are dropped when the level loads.
 */
public final class ChunkAnchors {
    private ChunkAnchors() {
    }

    /**
     * Extra ticks added to the requested duration before a hold expires.
     */
    private static final int GRACE_TICKS = 20;

    /**
     * A forced chunk together with the block that owns its ticket; the expiration tick is the map value.
     */
    private record Hold(BlockPos owner, long chunk) {
    }

    /**
     * The controller BelreNex uses to force chunks. Its validation callback removes every block ticket
     * restored on load, since the holds that owned them are not persisted.
     */
    public static final TicketController TICKETS = new TicketController(
            BelreNex.id("chunk_loader"),
            (level, helper) -> List.copyOf(helper.getBlockTickets().keySet()).forEach(helper::removeAllTickets));

    /**
     * Weak keys let a level's holds be dropped once nothing else references that level.
     */
    private static final Map<Level, Map<Hold, Long>> HOLDS = new WeakHashMap<>();

    public static void register(RegisterTicketControllersEvent event) {
        event.register(TICKETS);
    }

    /**
     * Create or extend a chunk loading hold owned by {@code owner}. A chunk already held by the same
     * block only gets its expiration updated; each chunk is forced at most once per owner.
     */
    public static void add(ServerLevel level, BlockPos owner, Effect.LoadChunks effect) {
        ChunkPos center = new ChunkPos(BlockPos.containing(effect.center().x(), effect.center().y(), effect.center().z()));
        // Expiry is the requested duration plus the grace, e.g. 2.5 seconds at game time 1000
        // gives 1000 + 50 + 20 = 1070.
        long until = level.getGameTime() + Math.round(effect.seconds() * 20.0) + GRACE_TICKS;
        Map<Hold, Long> holds = HOLDS.computeIfAbsent(level, k -> new HashMap<>());
        // A radius r covers (2r+1)² chunks, so radius 1 forces 9; a negative radius forces none.
        for (int dx = -effect.radius(); dx <= effect.radius(); dx++) {
            for (int dz = -effect.radius(); dz <= effect.radius(); dz++) {
                ChunkPos chunk = new ChunkPos(center.x + dx, center.z + dz);
                // The owner is made immutable because it is part of a map key and must not change
                // after insertion.
                Hold hold = new Hold(owner.immutable(), chunk.toLong());
                // put returns null only for a new hold, so the ticket is forced once; an existing
                // hold just gets this expiry in place of its old one.
                if (holds.put(hold, until) == null) {
                    // The ticking flag here must match the release call, or the release will not
                    // remove this ticket.
                    TICKETS.forceChunk(level, hold.owner(), chunk.x, chunk.z, true, true);
                }
            }
        }
    }

    /** Release expired holds each server tick. */
    public static void tick(ServerLevel level) {
        Map<Hold, Long> holds = HOLDS.get(level);
        if (holds == null) {
            return;
        }
        long now = level.getGameTime();
        holds.entrySet().removeIf(e -> {
            if (e.getValue() > now) {
                return false;
            }
            ChunkPos chunk = new ChunkPos(e.getKey().chunk());
            // The ticket is released before the entry is removed, so no hold outlives its ticket.
            TICKETS.forceChunk(level, e.getKey().owner(), chunk.x, chunk.z, false, true);
            return true;
        });
        // An empty map is dropped so later ticks return early.
        if (holds.isEmpty()) {
            HOLDS.remove(level);
        }
    }

    /** True if {@code chunk} is currently held by any anchor. */
    public static boolean isLoaded(ServerLevel level, ChunkPos chunk) {
        Map<Hold, Long> holds = HOLDS.get(level);
        // Any owner counts, and every hold of the level is scanned on each call.
        return holds != null && holds.keySet().stream().anyMatch(h -> h.chunk() == chunk.toLong());
    }
}
