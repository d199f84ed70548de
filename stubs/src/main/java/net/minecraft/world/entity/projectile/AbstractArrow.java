// Stand-in for Minecraft (not the real library): an arrow-like projectile that hurts what it hits and sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private ItemStack pickupItem = ItemStack.EMPTY;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItem, ItemStack weapon) {
        this(type, level);
        setPos(x, y, z);
        // The weapon is ignored here; Minecraft keeps it on the arrow.
        this.pickupItem = pickupItem.copy();
    }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        int damage = (int) Math.ceil(getDeltaMovement().length() * 2.0);
        result.getEntity().hurt(damageSources().arrow(this, getOwner()), damage);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Only stops the arrow, unlike Minecraft, where it sticks in the block.
        setDeltaMovement(Vec3.ZERO);
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
