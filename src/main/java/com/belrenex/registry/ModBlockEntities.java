/*
 * Registers the block entity type for the chalk glyph block under the "belrenex" namespace. Like
 * any DeferredRegister, BLOCK_ENTITIES creates its entry only once it is registered on the mod
 * event bus.
 */
package com.belrenex.registry;

import com.belrenex.block.GlyphBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belrenex");

    /**
     * The supplier runs at registration time and calls ModBlocks.CHALK_GLYPH.get(), so that block
     * must already be registered. The resulting type is valid only on that one block.
     */
    @SuppressWarnings("DataFlowIssue") // Builder.build(null): the type has no DataFixer
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlyphBlockEntity>> GLYPH =
            BLOCK_ENTITIES.register("chalk_glyph", () ->
                    BlockEntityType.Builder.of(GlyphBlockEntity::new, ModBlocks.CHALK_GLYPH.get()).build(null));

    private ModBlockEntities() {}
}
