/*
 * Registers the scroll, journal and diamond gunpowder items, plus one chalk item per ChalkColor.
 * The chalk holders live in an EnumMap that the static block fills. Static initialisers run in
 * source order, so the five fixed items are registered first and the chalks follow in
 * ChalkColor.values() order. Other classes reach a chalk through chalk(color), not by field name.
 */
package com.belrenex.registry;

import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.item.BlankScrollItem;
import com.belrenex.item.ChalkItem;
import com.belrenex.item.DiamondGunpowderItem;
import com.belrenex.item.GlyphJournalItem;
import com.belrenex.item.GlyphScrollItem;
import com.belrenex.item.WrittenScrollItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belrenex");

    /**
     * Each chalk stack starts with this many durability points.
     */
    public static final int CHALK_DURABILITY = 500;

    /**
     * Must be declared before the static block that fills it. It is never written after class
     * initialisation.
     */
    private static final Map<ChalkColor, DeferredItem<ChalkItem>> CHALK = new EnumMap<>(ChalkColor.class);

    public static final DeferredItem<BlankScrollItem> BLANK_SCROLL = ITEMS.register("blank_scroll", () ->
            new BlankScrollItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<WrittenScrollItem> WRITTEN_SCROLL = ITEMS.register("written_scroll", () ->
            new WrittenScrollItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<GlyphScrollItem> GLYPH_SCROLL = ITEMS.register("glyph_scroll", () ->
            new GlyphScrollItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<GlyphJournalItem> GLYPH_JOURNAL = ITEMS.register("glyph_journal", () ->
            new GlyphJournalItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<DiamondGunpowderItem> DIAMOND_GUNPOWDER = ITEMS.register("diamond_gunpowder", () ->
            new DiamondGunpowderItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    static {
        for (ChalkColor color : ChalkColor.values()) {
            // The registry name is the colour's serialized name plus "_chalk", so a colour
            // serialized as purple becomes purple_chalk. The lambda captures color, so each
            // ChalkItem keeps its own colour.
            CHALK.put(color, ITEMS.register(color.serializedName() + "_chalk", () ->
                    new ChalkItem(color, new Item.Properties().durability(CHALK_DURABILITY))));
        }
    }

    private ModItems() {}

    /**
     * Looks the holder up in CHALK. Every enum constant is put there during class initialisation,
     * so any non-null colour finds an entry.
     */
    public static DeferredItem<ChalkItem> chalk(ChalkColor color) {
        return CHALK.get(color);
    }
}
