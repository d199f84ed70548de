// Stand-in for Minecraft (not the real library): a living entity that can be converted into another type.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public void setBaby(boolean baby) {}

    /** Replaces this mob with a new one of the given type at the same place; null if none could be made. */
    public <T extends Mob> T convertTo(EntityType<T> type, boolean keepEquipment) {
        if (isRemoved()) return null;
        T mob = type.create(level());
        if (mob == null) return null;
        mob.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        mob.setBaby(isBaby());
        mob.setNoAi(noAi);
        mob.setCustomName(getCustomName());
        if (keepEquipment)
            for (InteractionHand hand : InteractionHand.values()) mob.setItemInHand(hand, getItemInHand(hand).copy());
        level().addFreshEntity(mob);
        discard();
        return mob;
    }
}
