// Stand-in for Minecraft (not the real library): what caused some damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
    public Entity getEntity() {
        return causingEntity;
    }

}
