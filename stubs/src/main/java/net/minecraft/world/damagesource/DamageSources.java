// Stand-in for Minecraft (not the real library): makes the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource magic() {
        return new DamageSource("magic", null, null);
    }

    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource("arrow", arrow, owner);
    }
}
