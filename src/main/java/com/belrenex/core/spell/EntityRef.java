package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

/**
 * The interpreter's handle on a world entity.
 *
 * <p>The core never imports Minecraft: world access goes through {@link CastWorld}, and the entities it hands over
 * are reached through this.
 */
public interface EntityRef {

    /**
     * The entity's type id.
     */
    String typeId();

    //@formatter:off
    boolean isLiving();

    boolean isHostile();

    boolean isPlayer();

    Vector3 position();

    /** Direction the entity is looking along. */
    Vector3 lookDirection();

    Vector3 velocity();

    double health();

    double maxHealth();

    double hunger();

    double armor();

    boolean isBaby();

    boolean isBurning();

    boolean isInWater();

    boolean isOnGround();

    boolean isSneaking();

    boolean isSprinting();

    boolean isSleeping();

    /** Whether an effect id is active. */
    boolean hasEffect(String effectId);

    /** Id of the held item. */
    String heldItem();

    //@formatter:on

}
