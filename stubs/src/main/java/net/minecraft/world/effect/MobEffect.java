// Stand-in for Minecraft (not the real library): a status effect; instant ones heal or harm at once.
package net.minecraft.world.effect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final float instantHealth;

    /** instantHealth is 0 for lasting effects, else the health an instant effect adds (negative harms) per level. */
    public MobEffect(float instantHealth) {
        this.instantHealth = instantHealth;
    }

    public boolean isInstantenous() {
        return instantHealth != 0;
    }

    public void applyInstantenousEffect(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double health) {
        float amount = (float) (Math.abs(instantHealth) * (1 << amplifier) * health);
        if (instantHealth > 0) target.heal(amount);
        else target.hurt(target.damageSources().magic(), amount);
    }
}
