/*
 * Registers three item data component types in the "belrenex" namespace through a single
 * DeferredRegister. Each type has a persistent codec, used when the stack is saved, and a stream
 * codec, used when the stack is synced to clients. CHARGES reads back only values from 0 upward,
 * GLYPHS is a list of strings, and SCROLL is a raw compound tag. A holder's get() works only after
 * COMPONENTS has been bound to the registry.
 */
package com.belrenex.registry;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Item data: each is saved with the stack and sent to clients. */
public final class ModDataComponents {
    /**
     * The namespace prefixes every id below, giving for example belrenex:charges.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "belrenex");

    /** Diamond gunpowder's charges. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CHARGES =
            COMPONENTS.register("charges", () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT).build());

    /** The glyph ids on a glyph scroll. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> GLYPHS =
            COMPONENTS.register("glyphs", () -> DataComponentType.<List<String>>builder()
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())).build());

    /** A written scroll's program, glyph ids and footprint (see WrittenScrollItem.write). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> SCROLL =
            COMPONENTS.register("scroll", () -> DataComponentType.<CompoundTag>builder()
                    .persistent(CompoundTag.CODEC)
                    .networkSynchronized(ByteBufCodecs.COMPOUND_TAG).build());

    /**
     * Holds only static registrations, so the class is never instantiated.
     */
    private ModDataComponents() {}
}
