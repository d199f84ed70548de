/*
 * Registers the mod's one creative tab. It lists every chalk colour, the journal and scroll items,
 * and two diamond gunpowder stacks. The icon and display lambdas run only when the tab is built or
 * shown, well after registration, so they can safely call get() on the deferred item holders.
 */
package com.belrenex.registry;

import com.belrenex.core.circle.Fuel;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.item.DiamondGunpowderItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "belrenex");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.belrenex"))
                    .icon(() -> new ItemStack(ModItems.chalk(ChalkColor.PURPLE).get()))
                    .displayItems((params, output) -> {
                        // Chalks appear in ChalkColor.values() order. ModItems registers a chalk
                        // for every constant, so chalk(color) is never null here.
                        for (ChalkColor color : ChalkColor.values()) {
                            output.accept(ModItems.chalk(color).get());
                        }
                        output.accept(ModItems.GLYPH_JOURNAL.get());
                        output.accept(ModItems.GLYPH_SCROLL.get());
                        output.accept(ModItems.BLANK_SCROLL.get());
                        output.accept(ModItems.DIAMOND_GUNPOWDER.get());
                        // A second copy is preset to Fuel.DIAMOND_CHARGES charges, so the tab
                        // offers both the bare item from the line above and a charged one.
                        var charged = new ItemStack(ModItems.DIAMOND_GUNPOWDER.get());
                        DiamondGunpowderItem.setCharges(charged, Fuel.DIAMOND_CHARGES);
                        output.accept(charged);
                    })
                    .build());

    private ModCreativeTabs() {}
}
