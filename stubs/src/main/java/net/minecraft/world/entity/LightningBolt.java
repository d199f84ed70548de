// Stand-in for Minecraft (not the real library): a lightning strike; it burns and hurts what it hits, then fades.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public void setCause(ServerPlayer cause) {}

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !level().isClientSide) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(3), Entity::isAlive)) {
                e.igniteForSeconds(8);
                e.hurt(damageSources().generic(), 5);
            }
        }
        if (tickCount >= 3) discard();
    }
}
