/*
 * Holds a spell payload and, from a fixed spot, fires a SpellBolt carrying it at the nearest
 * living entity in range that TurretRules accepts. create fills every field and derives the
 * lifetime and the fire interval. tick then checks for expiry, shows an idle particle, and on each
 * scheduled tick calls findTarget, which rebuilds a turret-shot McCastWorld and an
 * Effect.SummonTurret spec for every scan. The save methods round-trip all fields, including age,
 * so a reloaded turret keeps its schedule. circleHasTurret lets callers look up a living turret by
 * the circle it came from.
 */
package com.belrenex.entity;

import com.belrenex.circle.CircleCaster;
import com.belrenex.circle.McCastWorld;
import com.belrenex.circle.ProgramNbt;
import com.belrenex.core.Vector3;
import com.belrenex.core.spell.Effect;
import com.belrenex.core.spell.EntityRef;
import com.belrenex.core.spell.Interpreter;
import com.belrenex.core.spell.Op;
import com.belrenex.core.spell.TurretRules;
import com.belrenex.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A stationary, weightless chalk construct summoned by a circle. It shoots at entities
 * until its lifetime or its shots run out, or it is hit.
 *
 * No gravity, no physics — it stays where the circle put it. On its fire interval it runs
 * the {@link TurretRules} check and launches a {@link SpellBolt} carrying the payload at
 * the nearest accepted target within range.
 */
public class ChalkTurret extends Entity {

    /**
     * Ops handed to each bolt; replaced by create and by loading, so the empty default is only
     * seen before either runs.
     */
    private List<Op> payload = List.of();
    @Nullable private List<Op> targetTest;
    /**
     * Null means no fixed target list was given, which is distinct from an empty list and is
     * preserved through saving.
     */
    @Nullable private List<UUID> fixedTargets;
    private double range = 8.0;
    private int shotsLeft;
    private int lifetimeTicks = 600;
    private int fireInterval = 60;
    @Nullable private UUID owner;
    /** The circle the turret came from. */
    @Nullable private BlockPos circle;

    public ChalkTurret(EntityType<? extends ChalkTurret> type, Level level) {
        super(type, level);
        this.noPhysics = true;            // stationary anchor: no gravity, no collisions
        this.setNoGravity(true);
    }

    /** Spawn a configured turret. Lifetime and fire interval are derived from the budget. */
    public static ChalkTurret create(ServerLevel level, Vec3 at, List<Op> payload,
                                     @Nullable List<Op> targetTest, @Nullable List<UUID> targets,
                                     double range, double lifetimeSeconds, int shots,
                                     @Nullable UUID owner, @Nullable BlockPos circle) {
        ChalkTurret turret = new ChalkTurret(ModEntities.CHALK_TURRET.get(), level);
        turret.setPos(at);
        turret.payload = List.copyOf(payload);
        turret.targetTest = targetTest == null ? null : List.copyOf(targetTest);
        turret.fixedTargets = targets == null ? null : List.copyOf(targets);
        turret.range = range;
        turret.shotsLeft = shots;
        turret.owner = owner;
        turret.circle = circle;
        // Seconds are converted at 20 ticks per second, for example 30 s gives 600 ticks; a tiny
        // value such as 0.01 s rounds to 0 and is clamped to 1.
        turret.lifetimeTicks = Math.max(1, (int) Math.round(lifetimeSeconds * 20.0));
        // Spreads the shots over the lifetime, for example 600 ticks and 4 shots give an interval
        // of 150; with 0 shots the divisor is clamped to 1, but tick then discards the turret
        // straight away.
        turret.fireInterval = Math.max(1, turret.lifetimeTicks / Math.max(1, shots));
        return turret;
    }

    @Nullable public UUID owner() { return owner; }

    /** Is a living turret from this circle still loaded? */
    public static boolean circleHasTurret(ServerLevel level, BlockPos circle) {
        // Only loaded turrets are seen; a turret with no circle never matches, because equals is
        // called on the non-null argument.
        return !level.getEntities(ModEntities.CHALK_TURRET.get(), turret ->
                turret.isAlive() && circle.equals(turret.circle)).isEmpty();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced data.
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only run the base tick; expiry, targeting and firing are server-side.
        if (!(level() instanceof ServerLevel level)) return;

        // Expiry is checked before firing, so no shot is taken on or after the last lifetime tick.
        if (tickCount >= lifetimeTicks || shotsLeft <= 0) {
            level.sendParticles(ParticleTypes.POOF,
                    getX(), getY() + 0.3, getZ(), 8, 0.2, 0.2, 0.2, 0.02);
            discard();
            return;
        }

        if (tickCount % 10 == 0) {
            level.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY() + 0.3, getZ(), 1, 0.25, 0.25, 0.25, 0.005);
        }

        // The first shot comes at tick 5, then every fireInterval ticks: with an interval of 150
        // that is ticks 5, 155, 305 and 455. The tickCount < 5 guard matters because Java's % can
        // give 0 for negative values, for example (0 - 5) % 5.
        if ((tickCount - 5) % fireInterval != 0 || tickCount < 5) return;
        LivingEntity target = findTarget(level);
        // A slot with no target is skipped without using a shot, so the next attempt waits a full
        // interval.
        if (target == null) return;
        SpellBolt.fire(level, this, target, payload, owner);
        shotsLeft--;
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 1.0f, 1.4f);
    }

    /** Nearest living entity in range that {@link TurretRules} accepts. */
    @Nullable
    private LivingEntity findTarget(ServerLevel level) {
        // The owner may be unloaded or offline, and the checks then run with no owner entity.
        Entity ownerEntity = owner == null ? null : level.getEntity(owner);
        McCastWorld world = new McCastWorld(level, Set.of(), getBlockY(),
                new Vector3(getX(), getY(), getZ()), ownerEntity, null, 0).asTurretShot();
        // Stored target UUIDs that no longer resolve to a loaded entity are dropped, so a fixed
        // list can shrink to empty.
        List<EntityRef> fixed = fixedTargets == null ? null : fixedTargets.stream()
                .map(level::getEntity)
                .filter(Objects::nonNull)
                .<EntityRef>map(world::ref)
                .toList();
        // The spec mirrors the turret's current payload, test, targets, range and remaining shots,
        // so TurretRules judges candidates against the live state.
        Effect.SummonTurret spec = new Effect.SummonTurret(
                world.center(), payload, targetTest, fixed, range, 0, shotsLeft);
        EntityRef ownerRef = ownerEntity == null ? null : world.ref(ownerEntity);
        Interpreter interp = CircleCaster.interpreter();

        // The box query is a cube reaching range blocks out on each side, and the squared-distance
        // filter trims it to a sphere.
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(position(), position()).inflate(range),
                e -> e.isAlive() && e.distanceToSqr(this) <= range * range);
        // Nearest first, so the first candidate TurretRules accepts is the closest one.
        candidates.sort(Comparator.comparingDouble(e -> e.distanceToSqr(this)));
        for (LivingEntity candidate : candidates) {
            EntityRef ref = world.ref(candidate);
            if (TurretRules.isTarget(spec, ref, ownerRef, interp, world)) return candidate;
        }
        return null;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        payload = ProgramNbt.read(tag.getList("payload", Tag.TAG_COMPOUND));
        targetTest = tag.contains("target_test")
                ? ProgramNbt.read(tag.getList("target_test", Tag.TAG_COMPOUND)) : null;
        fixedTargets = null;
        if (tag.contains("targets")) {
            List<UUID> ids = new ArrayList<>();
            for (Tag t : tag.getList("targets", Tag.TAG_INT_ARRAY)) ids.add(NbtUtils.loadUUID(t));
            fixedTargets = ids;
        }
        range = tag.getDouble("range");
        shotsLeft = tag.getInt("shots");
        lifetimeTicks = tag.getInt("lifetime");
        // Restoring age lets the lifetime check and the fire schedule resume where they stopped.
        tickCount = tag.getInt("age");
        // A missing or zero interval reads as 0 and is clamped to 1, which keeps the modulo in
        // tick from dividing by zero.
        fireInterval = Math.max(1, tag.getInt("interval"));
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        circle = tag.contains("circle") ? BlockPos.of(tag.getLong("circle")) : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("payload", ProgramNbt.write(payload));
        if (targetTest != null) tag.put("target_test", ProgramNbt.write(targetTest));
        if (fixedTargets != null) {
            ListTag ids = new ListTag();
            for (UUID id : fixedTargets) ids.add(NbtUtils.createUUID(id));
            tag.put("targets", ids);
        }
        tag.putDouble("range", range);
        tag.putInt("shots", shotsLeft);
        tag.putInt("lifetime", lifetimeTicks);
        tag.putInt("age", tickCount);
        tag.putInt("interval", fireInterval);
        if (owner != null) tag.putUUID("owner", owner);
        if (circle != null) tag.putLong("circle", circle.asLong());
    }

    /**
     * Being pickable lets the turret be targeted and struck, which is how hurt gets called.
     */
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Any hit removes the turret.
        if (!level().isClientSide && !isRemoved()) discard();
        // Reports the hit as taken even on the client, where removal is left to the server.
        return true;
    }
}
