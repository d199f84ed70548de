/*
 * Registers the mod's client-only rendering hooks when the mod event bus fires their registration
 * events: a block-entity renderer for glyphs, one SpiritOrbRenderer setup per spirit entity type,
 * and tint handlers for the chalk ring block and for each chalk item. None of these handlers keeps
 * any state of its own.
 */
package com.belrenex.client;

import com.belrenex.block.ChalkRingBlock;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.registry.ModBlockEntities;
import com.belrenex.registry.ModBlocks;
import com.belrenex.registry.ModEntities;
import com.belrenex.registry.ModItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "belrenex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BelreNexClient {
    private BelreNexClient() {}

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.GLYPH.get(), GlyphBlockRenderer::new);
        // The turret gets the largest orb (0.6) with circling wisps and the teal default colors.
        // The bolt and the sentinel are smaller and have no wisps, and only the sentinel uses the
        // amber palette.
        event.registerEntityRenderer(ModEntities.CHALK_TURRET.get(),
                context -> new SpiritOrbRenderer<>(context, 0.6f, true, 0.3f));
        event.registerEntityRenderer(ModEntities.SPELL_BOLT.get(),
                context -> new SpiritOrbRenderer<>(context, 0.3f, false, 0.12f));
        event.registerEntityRenderer(ModEntities.SENTINEL.get(),
                context -> new SpiritOrbRenderer<>(context, 0.45f, false, 0.2f,
                        SpiritOrbRenderer.AMBER_HALO, SpiritOrbRenderer.AMBER_CORE));
    }

    @SubscribeEvent
    static void blockColors(RegisterColorHandlersEvent.Block event) {
        // The tint index is ignored, so every tinted face of a chalk ring takes the color stored
        // in its block state.
        event.register((state, level, pos, tintIndex) -> ChalkRingBlock.colorOf(state).rgb(),
                ModBlocks.CHALK_RING.get());
    }

    @SubscribeEvent
    static void itemColors(RegisterColorHandlersEvent.Item event) {
        for (ChalkColor color : ChalkColor.values()) {
            // Only tint layer 0 takes the chalk color, made opaque by OR-ing in alpha 0xFF. Other
            // layers get opaque white, which leaves them untinted. Each lambda captures its own
            // loop color, so every chalk item gets its own handler.
            event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFF000000 | color.rgb() : 0xFFFFFFFF,
                    ModItems.chalk(color).get());
        }
    }
}
