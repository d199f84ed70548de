/*
 * Declares the mod's blocks in one deferred block register: two chalk marks that share a property
 * set, and a conjured light. Each supplier builds its own Properties when the register fires.
 * CHALK_GLYPH is also the block that ModBlockEntities ties its glyph block entity to.
 */
package com.belrenex.registry;

import com.belrenex.block.ChalkGlyphBlock;
import com.belrenex.block.ChalkRingBlock;
import com.belrenex.block.WitchLightBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belrenex");

    public static final DeferredBlock<ChalkRingBlock> CHALK_RING =
            BLOCKS.register("chalk_ring", () -> new ChalkRingBlock(chalkProperties()));

    /**
     * Any block entity type built from this holder can only be attached to this block.
     */
    public static final DeferredBlock<ChalkGlyphBlock> CHALK_GLYPH =
            BLOCKS.register("chalk_glyph", () -> new ChalkGlyphBlock(chalkProperties()));

    /**
     * Conjured light: no collision, no loot table, replaceable, and always at full brightness.
     */
    public static final DeferredBlock<WitchLightBlock> WITCH_LIGHT =
            BLOCKS.register("witch_light", () -> new WitchLightBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .instabreak()
                    .noLootTable()
                    .replaceable()
                    .lightLevel(_state -> 15)
                    .sound(SoundType.AMETHYST_CLUSTER)
                    .pushReaction(PushReaction.DESTROY)));

    private ModBlocks() {}

    /**
     * Called once per chalk supplier and returns a new builder each time, so the two chalk blocks
     * never share one mutable Properties. Both have no collision and no occlusion, break instantly
     * and drop nothing. Pistons destroy them instead of pushing them.
     */
    private static BlockBehaviour.Properties chalkProperties() {
        return BlockBehaviour.Properties.of()
                .noCollission()
                .instabreak()
                .noOcclusion()
                .noLootTable()
                .sound(SoundType.CALCITE)
                .pushReaction(PushReaction.DESTROY);
    }
}
