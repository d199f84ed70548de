/*
 * Exposes one entity to the spell engine by reading its live state on each call; the record holds
 * only the entity reference. Queries that need a living entity report zero, false or null for
 * other entities, and hunger is read only from players. Vectors are converted through vec, which
 * is package-visible.
 */
package com.belrenex.circle;

import com.belrenex.core.Vector3;
import com.belrenex.core.spell.EntityRef;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A live entity wearing the engine's interface. */
public record McEntityRef(Entity entity) implements EntityRef {

    static Vector3 vec(Vec3 v) {
        return new Vector3(v.x, v.y, v.z);
    }

    /**
     * Null for non-living entities; the health, armor, baby, sleeping, held item and effect
     * queries check it first.
     */
    private LivingEntity living() {
        return entity instanceof LivingEntity l ? l : null;
    }

    @Override public String typeId() { return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(); }
    @Override public boolean isLiving() { return entity instanceof LivingEntity; }
    /**
     * Hostility means implementing the Enemy marker interface.
     */
    @Override public boolean isHostile() { return entity instanceof net.minecraft.world.entity.monster.Enemy; }
    @Override public boolean isPlayer() { return entity instanceof Player; }
    @Override public Vector3 position() { return vec(entity.position()); }
    @Override public Vector3 lookDirection() { return vec(entity.getLookAngle()); }
    @Override public Vector3 velocity() { return vec(entity.getDeltaMovement()); }

    @Override public double health() { return living() == null ? 0 : living().getHealth(); }
    @Override public double maxHealth() { return living() == null ? 0 : living().getMaxHealth(); }
    @Override public double armor() { return living() == null ? 0 : living().getArmorValue(); }

    @Override
    public double hunger() {
        return entity instanceof Player p ? p.getFoodData().getFoodLevel() : 0;
    }

    @Override public boolean isBaby() { return living() != null && living().isBaby(); }
    @Override public boolean isBurning() { return entity.isOnFire(); }
    @Override public boolean isInWater() { return entity.isInWater(); }
    @Override public boolean isOnGround() { return entity.onGround(); }
    @Override public boolean isSneaking() { return entity.isShiftKeyDown(); }
    @Override public boolean isSprinting() { return entity.isSprinting(); }
    @Override public boolean isSleeping() { return living() != null && living().isSleeping(); }

    @Override
    public String heldItem() {
        // Null both for non-living entities and for an empty main hand, otherwise the item's
        // registry id.
        return living() == null || living().getMainHandItem().isEmpty() ? null
                : BuiltInRegistries.ITEM.getKey(living().getMainHandItem().getItem()).toString();
    }

    @Override
    public boolean hasEffect(String effectId) {
        if (living() == null) return false;
        // An id that does not parse gives null, which equals no effect key, so the answer is
        // false; effects without a registry key never match.
        var id = net.minecraft.resources.ResourceLocation.tryParse(effectId);
        return living().getActiveEffects().stream().anyMatch(e ->
                e.getEffect().unwrapKey().map(k -> k.location().equals(id)).orElse(false));
    }
}
