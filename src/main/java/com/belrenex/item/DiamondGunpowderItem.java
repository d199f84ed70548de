/*
 * Item whose charge count is kept in the CHARGES data component. It is read with a default of 0
 * and written clamped at 0. The count drives both the enchantment glint and which of two tooltip
 * lines is shown.
 */
package com.belrenex.item;

import com.belrenex.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Diamond gunpowder, holding a number of charges. */
public class DiamondGunpowderItem extends Item {

    public DiamondGunpowderItem(Item.Properties properties) {
        super(properties);
    }

    public static int charges(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.CHARGES.get(), 0);
    }

    public static void setCharges(ItemStack stack, int charges) {
        // Negative input is stored as 0, so setCharges(stack, -3) stores 0 and later reads never
        // see a negative count.
        stack.set(ModDataComponents.CHARGES.get(), Math.max(0, charges));
    }

    /** A charged dose glows. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return charges(stack) > 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        int charges = charges(stack);
        // A positive count shows an aqua line carrying the number. Zero, including a stack with no
        // component, shows the grey empty line instead.
        tooltip.add(charges > 0
                ? Component.translatable("item.belrenex.diamond_gunpowder.charges", charges)
                        .withStyle(ChatFormatting.AQUA)
                : Component.translatable("item.belrenex.diamond_gunpowder.empty")
                        .withStyle(ChatFormatting.GRAY));
    }
}
