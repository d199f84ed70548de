// Stand-in for Minecraft (not the real library): a zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() { return baby; }

    /**
     * Only stores the flag; Minecraft also gives baby zombies a speed boost.
     */
    @Override
    public void setBaby(boolean baby) { this.baby = baby; }
}
