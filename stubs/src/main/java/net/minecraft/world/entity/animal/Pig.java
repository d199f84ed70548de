// Stand-in for Minecraft (not the real library): a pig.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pig extends AgeableMob {
    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
