// Stand-in for Minecraft (not the real library): a dye of one colour.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class DyeItem extends Item {
    private final DyeColor color;

    public DyeItem(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    /** The dye item registered as minecraft:<colour>_dye. */
    public static DyeItem byColor(DyeColor color) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.withDefaultNamespace(color.getName() + "_dye"))
                .map(DyeItem.class::cast).orElse(null);
    }
}
