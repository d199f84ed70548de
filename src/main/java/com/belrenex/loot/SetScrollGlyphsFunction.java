/*
 * Loot-table function that writes a random list of glyph ids onto a glyph scroll stack. The codec
 * reads optional min and max bounds, the constructor puts them in order, and run seeds a fresh
 * generator from the loot context for each stack before calling roll, which sorts every registered
 * id and passes them with the bounds to GlyphLessons.pick. The public roll overload lets other
 * code roll with the default range.
 */
package com.belrenex.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.journal.GlyphLessons;
import com.belrenex.data.GlyphData;
import com.belrenex.item.GlyphScrollItem;

import java.util.List;
import java.util.Random;
import java.util.random.RandomGenerator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Loot function that fills a glyph scroll stack with a random set of glyphs. The size of the
 * set is picked between the optional {@code min} and {@code max} fields (5-10 by default).
 */
public class SetScrollGlyphsFunction extends LootItemConditionalFunction {

    /** The range the per-roll glyph count is picked from, when nothing overrides it. */
    public static final int DEFAULT_MIN = 5;
    public static final int DEFAULT_MAX = 10;

    /**
     * commonFields supplies the conditions list; absent min or max fall back to 5 and 10, and a
     * value outside 1 to 1000 fails decoding.
     */
    public static final MapCodec<SetScrollGlyphsFunction> CODEC = RecordCodecBuilder.mapCodec(i -> commonFields(i)
            .and(i.group(
                    Codec.intRange(1, 1000).optionalFieldOf("min", DEFAULT_MIN).forGetter(f -> f.min),
                    Codec.intRange(1, 1000).optionalFieldOf("max", DEFAULT_MAX).forGetter(f -> f.max)))
            .apply(i, SetScrollGlyphsFunction::new));

    public static final DeferredRegister<LootItemFunctionType<?>> TYPES =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "belrenex");

    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<SetScrollGlyphsFunction>> TYPE =
            TYPES.register("set_scroll_glyphs", () -> new LootItemFunctionType<>(CODEC));

    private final int min;
    private final int max;

    /**
     * Swapped bounds are accepted: min 8 with max 3 is stored as min 3, max 8, and the getters
     * then encode the ordered pair.
     */
    protected SetScrollGlyphsFunction(List<LootItemCondition> conditions, int min, int max) {
        super(conditions);
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }

    /** Rolls a glyph set of the default size range. */
    public static List<String> roll(RandomGenerator random) {
        return roll(random, DEFAULT_MIN, DEFAULT_MAX);
    }

    static List<String> roll(RandomGenerator random, int min, int max) {
        // Sorting means the list handed to pick is in a fixed order, whatever order the registry
        // iterates in.
        List<String> all = GlyphData.registry().all().stream().map(GlyphDef::id).sorted().toList();
        return GlyphLessons.pick(all, min, max, random);
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // One long drawn from the loot context's random seeds a new java.util.Random, which serves
        // as the RandomGenerator that roll takes.
        GlyphScrollItem.setGlyphs(stack, roll(new Random(context.getRandom().nextLong()), min, max));
        return stack;
    }

    @Override
    public LootItemFunctionType<SetScrollGlyphsFunction> getType() {
        // Resolves the type registered as "set_scroll_glyphs" through TYPES.
        return TYPE.get();
    }
}
