// Stand-in for Minecraft (not the real library): something thrown or shot; it flies and hits entities and blocks.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (owner == null && ownerId != null && level() instanceof ServerLevel s) owner = s.getEntity(ownerId);
        return owner;
    }

    /** Sets the motion to the given direction at the given speed (inaccuracy is ignored). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    protected double getDefaultGravity() { return 0.03; }

    /** Moves along the motion; the first entity or solid block on the way is hit, then drag and gravity apply. */
    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), to = from.add(getDeltaMovement());
        HitResult hit = ProjectileUtil.getEntityHitResult(level(), this, from, to, new AABB(from, to).inflate(1), this::canHitEntity);
        BlockPos pos = BlockPos.containing(to);
        // Only the end block is tested and the face is always UP, unlike Minecraft, which clips
        // the whole path and gives the face crossed.
        if (hit == null && level().getBlockState(pos).hasCollision()) hit = new BlockHitResult(to, Direction.UP, pos, false);
        if (hit != null) {
            onHit(hit);
            if (isRemoved() || hit instanceof BlockHitResult) return;
        }
        setPos(to);
        Vec3 v = getDeltaMovement().scale(0.99);
        setDeltaMovement(isNoGravity() ? v : v.add(0, -getDefaultGravity(), 0));
    }

    protected boolean canHitEntity(Entity target) {
        // The owner is never hittable here; Minecraft allows it once the projectile has left the
        // owner.
        return !target.isSpectator() && target.isAlive() && target.isPickable() && target != getOwner();
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult e) onHitEntity(e);
        else if (result instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult result) {}

    protected void onHitBlock(BlockHitResult result) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("Owner", ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        owner = null;
    }
}
