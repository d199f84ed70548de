// Stand-in for NeoForge (not the real library): forces chunks with tickets owned by block positions.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class TicketController {
    /** Called when a level loads with the tickets restored from disk; no level is loaded from disk here, so it never runs. */
    public interface Validator {
        void validateTickets(ServerLevel level, Helper helper);
    }

    /** The block tickets of one level restored from disk, by owner. */
    public static final class Helper {
        private final Map<BlockPos, Set<Ticket>> tickets = new HashMap<>();

        public Map<BlockPos, Set<Ticket>> getBlockTickets() {
            return tickets;
        }

        public void removeAllTickets(BlockPos owner) {
            tickets.remove(owner);
        }
    }

    public record Ticket(long chunk, boolean ticking) {}

    private final Map<ServerLevel, Map<BlockPos, Set<Ticket>>> forced = new HashMap<>();

    public TicketController(ResourceLocation id, Validator validator) {
    }

    /** Adds or removes one ticket; returns whether anything changed. */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Map<BlockPos, Set<Ticket>> byOwner = forced.computeIfAbsent(level, l -> new HashMap<>());
        Ticket t = new Ticket(new ChunkPos(chunkX, chunkZ).toLong(), ticking);
        if (add) return byOwner.computeIfAbsent(owner.immutable(), o -> new HashSet<>()).add(t);
        Set<Ticket> set = byOwner.get(owner);
        boolean changed = set != null && set.remove(t);
        if (set != null && set.isEmpty()) byOwner.remove(owner);
        return changed;
    }
}
