// Stand-in for Minecraft (not the real library): the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, which registers each sound in the sound event registry, these are unregistered
 * plain records, SOUL_ESCAPE included as a direct holder.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
    public static final SoundEvent BRUSH_GENERIC = of("item.brush.brushing.generic");
    public static final SoundEvent CALCITE_HIT = of("block.calcite.hit");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = of("block.enchantment_table.use");
    public static final SoundEvent EVOKER_CAST_SPELL = of("entity.evoker.cast_spell");
    public static final SoundEvent FIRECHARGE_USE = of("item.firecharge.use");
    public static final SoundEvent FIRE_EXTINGUISH = of("block.fire.extinguish");
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(of("particle.soul_escape"));
    public static final SoundEvent ZOMBIE_VILLAGER_CONVERTED = of("entity.zombie_villager.converted");

    private SoundEvents() {}

    private static SoundEvent of(String path) { return new SoundEvent(ResourceLocation.withDefaultNamespace(path)); }
}
