/*
 * A gravity-free projectile that carries a turret's payload and caster id and runs the payload on
 * the first entity it strikes. fire spawns it just above the turret, aims it at the target's
 * bounding-box centre and adds it to the level. Any hit, on an entity or a block, discards it on
 * the server, and it also expires after 100 ticks. Payload and caster are saved with the entity.
 */
package com.belrenex.entity;

import com.belrenex.circle.CircleCaster;
import com.belrenex.circle.ProgramNbt;
import com.belrenex.core.spell.Op;
import com.belrenex.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The projectile fired by a {@link ChalkTurret}: a gravity-free bolt that runs its payload
 * on the entity it hits and disappears after 100 ticks.
 */
public class SpellBolt extends ThrowableItemProjectile {

    private List<Op> payload = List.of();
    @Nullable private UUID casterId;   // passed on to the payload when it runs

    public SpellBolt(EntityType<? extends SpellBolt> type, Level level) {
        super(type, level);
    }

    /** Launch a gravity-free bolt at {@code target}'s centre. */
    public static void fire(ServerLevel level, Entity turret, Entity target,
                            List<Op> payload, @Nullable UUID caster) {
        SpellBolt bolt = new SpellBolt(ModEntities.SPELL_BOLT.get(), level);
        bolt.setPos(turret.getX(), turret.getY() + 0.3, turret.getZ());
        // The turret, not the caster, is the projectile's owner; the caster travels separately in
        // casterId.
        bolt.setOwner(turret);
        bolt.payload = payload;
        bolt.casterId = caster;
        // The vector runs from the spawn point to the target centre; shoot uses only its
        // direction, at speed 1.2 with zero inaccuracy.
        Vec3 aim = target.getBoundingBox().getCenter().subtract(bolt.position());
        bolt.shoot(aim.x, aim.y, aim.z, 1.2f, 0.0f);
        // Without gravity the bolt flies in a straight line toward where the target was when it
        // was fired.
        bolt.setNoGravity(true);
        level.addFreshEntity(bolt);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.AMETHYST_SHARD;
    }

    @Override
    public void tick() {
        super.tick();
        // The bolt expires after 100 ticks, that is 5 seconds; the particle below is still sent on
        // the tick it is discarded.
        if (tickCount > 100) discard();
        if (level() instanceof ServerLevel level && tickCount % 2 == 0) {
            level.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY(), getZ(), 1, 0.03, 0.03, 0.03, 0.002);
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Bolts pass through every turret, including the one that fired them.
        return super.canHitEntity(target) && !(target instanceof ChalkTurret);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // The payload runs only on the server, at the bolt's position when it hits.
        if (!(level() instanceof ServerLevel level)) return;
        CircleCaster.runPayload(
                level, payload, result.getEntity(), position(), casterId);
    }

    @Override
    protected void onHit(HitResult result) {
        // The base onHit dispatches to onHitEntity or onHitBlock, so the payload runs before the
        // bolt is discarded.
        super.onHit(result);
        if (!level().isClientSide) discard();   // a bolt is spent by its first hit
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        payload = ProgramNbt.read(tag.getList("payload", Tag.TAG_COMPOUND));
        casterId = tag.hasUUID("caster") ? tag.getUUID("caster") : null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("payload", ProgramNbt.write(payload));
        if (casterId != null) tag.putUUID("caster", casterId);
    }
}
