// Stand-in for Minecraft (not the real library): a potion item's base potion, colour and extra effects.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
                             List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());

    /** An absent potion is written as "" and an absent colour as -1. */
    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("potion", "").forGetter(c -> c.potion.flatMap(Holder::unwrapKey)
                    .map(k -> k.location().toString()).orElse("")),
            Codec.INT.optionalFieldOf("custom_color", -1).forGetter(c -> c.customColor.orElse(-1)),
            MobEffectInstance.CODEC.listOf().optionalFieldOf("custom_effects", List.of()).forGetter(PotionContents::customEffects))
            .apply(i, (potion, color, effects) -> new PotionContents(
                    potion.isEmpty() ? Optional.empty() : BuiltInRegistries.POTION.getHolder(ResourceLocation.parse(potion)).<Holder<Potion>>map(h -> h),
                    color == -1 ? Optional.empty() : Optional.of(color), effects)));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    /** The base potion's effects, then the custom ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        // Builds a fresh list on each call; Minecraft returns the custom list or a joined view of
        // both lists without copying.
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public boolean hasEffects() {
        return !customEffects.isEmpty() || potion.isPresent() && !potion.get().value().getEffects().isEmpty();
    }
}
