/*
 * Presents a summoned item as an EntityRef, so code that reads entities can see it at its stored
 * position with its numeric id and item id. Each living-related query answers with a fixed neutral
 * value: false, zero, the zero vector or null.
 */
package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

/** A summoned item, seen as an entity at its position. */
public record SummonedEntity(int id, Vector3 position, String itemId) implements EntityRef {
    /**
     * Every summoned item reports the plain item entity type whatever its itemId is, so a type
     * check can't tell one item kind from another; itemId carries that.
     */
    @Override public String typeId() { return "minecraft:item"; }
    @Override public boolean isLiving() { return false; }
    @Override public boolean isHostile() { return false; }
    @Override public boolean isPlayer() { return false; }
    @Override public Vector3 lookDirection() { return Vector3.ZERO; }
    @Override public Vector3 velocity() { return Vector3.ZERO; }
    @Override public double health() { return 0; }
    @Override public double maxHealth() { return 0; }
    @Override public double hunger() { return 0; }
    @Override public double armor() { return 0; }
    @Override public boolean isBaby() { return false; }
    @Override public boolean isBurning() { return false; }
    @Override public boolean isInWater() { return false; }
    @Override public boolean isOnGround() { return false; }
    @Override public boolean isSneaking() { return false; }
    @Override public boolean isSprinting() { return false; }
    @Override public boolean isSleeping() { return false; }
    @Override public boolean hasEffect(String effectId) { return false; }
    /**
     * Null, not an empty string, so callers reading the held item must handle null here.
     */
    @Override public String heldItem() { return null; }
}
