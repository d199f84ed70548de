package com.belrenex.time;

import com.belrenex.BelreNex;
import com.belrenex.core.spell.Effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Temporal zones (the {@link Effect.TimeZone} effect): spherical, temporary regions in which the tick speed
 * of everything inside is multiplied by the zone's {@code speed}. Where zones overlap, a frozen zone
 * (speed 0) wins; otherwise the fastest zone applies.
 *
 * Hastened zones grant extra entity, block-entity and random ticks from here.
 *
 * Freezing:
 * - non-player entities skip their ordinary tick (see {@link #skipsTick})
 * - players other than the caster have their movement and jump attributes pinned and their velocity
 *   zeroed each tick.
 *
 * Zone state is in memory and lapses on restart.
 */
public final class TimeZones {
    private TimeZones() {
    }

    private record Zone(Vec3 center, double radius, long endTick, int speed, @Nullable UUID caster) {
        boolean contains(Vec3 position) {
            // The squared comparison avoids a square root; points exactly on the surface count as
            // inside.
            return position.distanceToSqr(center) <= radius * radius;
        }

        /** Who cast this zone, or {@code null} if the caster is unknown. */
        @Nullable
        public UUID caster() {
            return caster;
        }
    }

    /**
     * Weak keys let a level's zones be dropped once nothing else references that level.
     */
    private static final Map<Level, List<Zone>> ZONES = new WeakHashMap<>();
    /** Id of the -100% multiplier that keeps a held player from moving or jumping. */
    private static final ResourceLocation HELD = BelreNex.id("time_frozen");

    public static void add(ServerLevel level, Effect.TimeZone effect, @Nullable UUID caster) {
        // Zones with no radius or no duration are ignored and create no list.
        if (effect.radius() <= 0 || effect.seconds() <= 0) {
            return;
        }
        // The end tick has no grace, e.g. 3 seconds at game time 500 ends at 560.
        ZONES.computeIfAbsent(level, k -> new ArrayList<>()).add(new Zone(
                new Vec3(effect.center().x(), effect.center().y(), effect.center().z()),
                effect.radius(), level.getGameTime() + Math.round(effect.seconds() * 20),
                effect.speed(), caster));
    }

    private static List<Zone> zones(Level level) {
        List<Zone> zones = ZONES.get(level);
        return zones == null ? List.of() : zones;
    }

    /** The tick multiplier at {@code position}: 1 normally, 0 if any containing zone is frozen, else the fastest containing zone's speed. */
    public static int speedAt(Level level, Vec3 position) {
        List<Zone> zones = zones(level);
        if (zones.isEmpty()) {
            return 1;
        }
        // Starting at 1 means no zone can lower the speed except a frozen one.
        int speed = 1;
        for (Zone zone : zones) {
            if (!zone.contains(position)) {
                continue;
            }
            if (zone.speed() == 0) {
                // Returning at once lets a frozen zone win over any faster zone that also contains
                // the point.
                return 0;
            }
            speed = Math.max(speed, zone.speed());
        }
        return speed;
    }

    /** Whether {@code zone} is the zone whose speed applies at {@code position}: the first listed of the containing zones with that speed. */
    private static boolean applies(Level level, Zone zone, Vec3 position) {
        int speed = speedAt(level, position);
        for (Zone other : zones(level)) {
            if (other.speed() == speed && other.contains(position)) {
                return other == zone;
            }
        }
        return false;
    }

    public static boolean isFrozen(Level level, Vec3 position) {
        return !zones(level).isEmpty() && speedAt(level, position) == 0;
    }

    /** Block-based {@link #isFrozen} (null-tolerant, empty-list fast path). */
    public static boolean isFrozen(@Nullable Level level, BlockPos pos) {
        return level != null && !zones(level).isEmpty() && speedAt(level, Vec3.atCenterOf(pos)) == 0;
    }

    /** Whether a non-player entity's ordinary tick is skipped because it stands in a frozen zone. */
    public static boolean skipsTick(Entity e) {
        // Players are left to holdPlayers, which spares a zone's caster.
        return !(e instanceof Player)
                && isFrozen(e.level(), e.position());
    }

    /** Server-tick maintenance: expire zones, hold frozen players, and grant hastened zones their extra ticks. */
    public static void tick(ServerLevel level) {
        List<Zone> zones = ZONES.get(level);
        if (zones == null) {
            return;
        }
        long now = level.getGameTime();
        // Expired zones go first so holdPlayers releases players whose last frozen zone just
        // ended, before the map entry is removed.
        zones.removeIf(zone -> zone.endTick() <= now);
        holdPlayers(level);
        if (zones.isEmpty()) {
            ZONES.remove(level);
            return;
        }
        // The loop uses a copy so that zones added while entities tick cannot disturb it.
        for (Zone zone : List.copyOf(zones)) {
            if (zone.speed() > 1) {
                hasten(level, zone);
            }
        }
    }

    /** Pin or release players in frozen zones; a zone's caster is never held by it. */
    private static void holdPlayers(ServerLevel level) {
        // Every player is judged by the zones of the level they are in, so one who left this level
        // while held is released.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            // A zone with a null caster holds every player inside it.
            boolean held = zones(player.level()).stream()
                    .anyMatch(zone -> zone.speed() == 0 && zone.contains(player.position()) && !player.getUUID().equals(zone.caster()));
            setHeld(player.getAttribute(Attributes.MOVEMENT_SPEED), held);
            setHeld(player.getAttribute(Attributes.JUMP_STRENGTH), held);
            if (held) {
                player.setDeltaMovement(Vec3.ZERO);
                // Send the zeroed velocity to the client every tick.
                player.hurtMarked = true;
            }
        }
    }

    private static void setHeld(@Nullable AttributeInstance attribute, boolean held) {
        if (attribute == null) {
            return;
        }
        // The presence check means each attribute carries at most one such modifier, whatever the
        // number of ticks.
        if (held && !attribute.hasModifier(HELD)) {
            // A total multiplier of -1.0 scales the final value by 1 - 1 = 0.
            attribute.addTransientModifier(new AttributeModifier(HELD, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!held && attribute.hasModifier(HELD)) {
            attribute.removeModifier(HELD);
        }
    }

    /**
     * Grant everything inside a hastened zone its extra {@code speed - 1} ticks in the same server tick:
     * non-player, non-passenger entities, block entities, and random ticks scaled by the random tick speed rule.
     */
    private static void hasten(ServerLevel level, Zone zone) {
        int extra = zone.speed() - 1;
        double r = zone.radius();
        // The box only bounds the sphere; candidates are then tested against the exact sphere.
        AABB box = new AABB(zone.center().subtract(r, r, r), zone.center().add(r, r, r));
        // Passengers are skipped because they tick with their vehicle through tickNonPassenger.
        for (Entity entity : level.getEntities((Entity) null, box,
                candidate -> candidate.isAlive() && !(candidate instanceof Player) && !candidate.isPassenger() && zone.contains(candidate.position()))) {
            // Only the one zone that applies here grants ticks, so overlapping zones, even of one speed, don't stack.
            if (!applies(level, zone, entity.position())) {
                continue;
            }
            // The loop stops early if an extra tick removes the entity.
            for (int i = 0; i < extra && !entity.isRemoved(); i++) {
                level.tickNonPassenger(entity);
            }
        }

        int randomTicks = level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        for (int cx = SectionPos.blockToSectionCoord(box.minX); cx <= SectionPos.blockToSectionCoord(box.maxX); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(box.minZ); cz <= SectionPos.blockToSectionCoord(box.maxZ); cz++) {
                // Unloaded chunks are skipped rather than loaded.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(cx, cz);
                tickBlockEntities(level, chunk, zone, extra);
                // Random picks per section are extra ticks times the rule, e.g. speed 3 and rule 3
                // give 2 × 3 = 6.
                randomTicks(level, chunk, zone, box, extra * randomTicks);
            }
        }
    }

    /** Extra ticks for the chunk's ticking block entities inside the zone. */
    private static void tickBlockEntities(ServerLevel level, LevelChunk chunk, Zone zone, int extra) {
        // A copy is iterated because ticking may add or remove block entities.
        for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
            BlockPos pos = be.getBlockPos();
            // As with entities, only the zone whose speed applies here grants ticks.
            if (!zone.contains(Vec3.atCenterOf(pos)) || !applies(level, zone, Vec3.atCenterOf(pos))) {
                continue;
            }
            BlockState state = be.getBlockState();
            BlockEntityTicker ticker = state.getTicker(level, be.getType());
            if (ticker == null) {
                continue;
            }
            for (int i = 0; i < extra && !be.isRemoved(); i++) {
                // The current state is read from the level on each pass, since an earlier tick may
                // have changed it.
                ticker.tick(level, pos, level.getBlockState(pos), be);
            }
        }
    }

    /** Extra random ticks for randomly-ticking blocks of a chunk that lie inside the zone. */
    private static void randomTicks(ServerLevel level, LevelChunk chunk, Zone zone, AABB box, int perSection) {
        if (perSection <= 0) {
            return;
        }
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir() || !section.isRandomlyTicking()) {
                continue;
            }
            int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
            // Sections whose 16-block span misses the box vertically are skipped.
            if (baseY + 16 < box.minY || baseY > box.maxY) {
                continue;
            }
            for (int k = 0; k < perSection; k++) {
                BlockPos pos = new BlockPos(
                        chunk.getPos().getMinBlockX() + level.random.nextInt(16),
                        baseY + level.random.nextInt(16),
                        chunk.getPos().getMinBlockZ() + level.random.nextInt(16));
                // Picks outside the sphere, or where another zone applies, are discarded, so chunks at
                // the zone's edge get fewer effective ticks.
                if (!zone.contains(Vec3.atCenterOf(pos)) || !applies(level, zone, Vec3.atCenterOf(pos))) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                // A randomly ticking section may still contain blocks that do not tick.
                if (state.isRandomlyTicking()) {
                    state.randomTick(level, pos, level.random);
                }
            }
        }
    }
}
