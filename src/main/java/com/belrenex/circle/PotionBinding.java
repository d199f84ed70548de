/*
 * Turns potion contents into one binding string and back. idFor gives the plain potion registry id
 * when the contents are just a registered potion with no custom effects, and otherwise encodes the
 * whole contents as SNBT text. contents undoes either form, effects lists everything those
 * contents apply, and failures give null or an empty list.
 */
package com.belrenex.circle;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.belrenex.BelreNex;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.alchemy.PotionContents;

import org.jetbrains.annotations.Nullable;

/**
 * A potion binding is either a registry id or the potion contents encoded as SNBT.
 */
public final class PotionBinding {

    private PotionBinding() {}

    @Nullable
    public static String idFor(@Nullable PotionContents contents, HolderLookup.Provider registries) {
        // Contents without any effect get no binding at all.
        if (contents == null || !contents.hasEffects()) return null;
        if (contents.customEffects().isEmpty() && contents.potion().isPresent()) {
            return contents.potion().get().unwrapKey()
                    .map(k -> k.location().toString()).orElse(null);
        }
        // The codec writes an NBT tag whose text form is the SNBT that contents later reads back.
        return PotionContents.CODEC
                .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), contents)
                .result().map(Object::toString).orElse(null);
    }

    @Nullable
    public static PotionContents contents(String id, HolderLookup.Provider registries) {
        // A leading brace marks the SNBT form; anything else is read as a registry id.
        if (id.startsWith("{")) {
            try {
                return PotionContents.CODEC.parse(
                                registries.createSerializationContext(NbtOps.INSTANCE),
                                TagParser.parseTag(id))
                        .result().orElse(null);
            } catch (CommandSyntaxException e) {
                // A malformed SNBT string is logged and treated like any other unreadable binding.
                BelreNex.LOGGER.warn("Unreadable potion binding: {}", e.getMessage());
                return null;
            }
        }
        var key = net.minecraft.resources.ResourceLocation.tryParse(id);
        if (key == null) return null;
        // Ids that are not registered potions give null.
        return BuiltInRegistries.POTION.getHolder(key).map(PotionContents::new).orElse(null);
    }

    public static java.util.List<net.minecraft.world.effect.MobEffectInstance> effects(
            String id, HolderLookup.Provider registries) {
        PotionContents contents = contents(id, registries);
        var out = new java.util.ArrayList<net.minecraft.world.effect.MobEffectInstance>();
        // An unreadable binding gives an empty list rather than null.
        if (contents != null) contents.getAllEffects().forEach(out::add);
        return out;
    }
}
