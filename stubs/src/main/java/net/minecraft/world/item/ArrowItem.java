// Stand-in for Minecraft (not the real library): arrows as an item, which make arrow entities.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }

    /** An arrow at the shooter's eyes, owned by the shooter. */
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, ItemStack weapon) {
        Arrow arrow = new Arrow(level, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), ammo.copyWithCount(1), weapon);
        arrow.setOwner(shooter);
        return arrow;
    }
}
