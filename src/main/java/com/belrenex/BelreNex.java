/*
 * Sets up the mod when the loader constructs it: each deferred registry and two setup listeners go
 * on the mod event bus, and a server config is registered. It then subscribes handlers on the game
 * event bus. Those handlers add four data reload listeners and register the journal command. They
 * also run per-tick work: after each server level tick they step scroll flashes, time zones and
 * chunk anchors. Entity ticks can be cancelled beforehand by time zones, and each completed entity
 * tick is followed by circle casting and marker effects.
 */
package com.belrenex;

import com.mojang.logging.LogUtils;
import com.belrenex.circle.CircleCaster;
import com.belrenex.circle.EffectApplier;
import com.belrenex.config.BelreNexConfig;
import com.belrenex.data.GlyphCostData;
import com.belrenex.data.GlyphData;
import com.belrenex.data.TransmutationData;
import com.belrenex.journal.GlyphJournal;
import com.belrenex.journal.JournalCommand;
import com.belrenex.loot.SetScrollGlyphsFunction;
import com.belrenex.network.ModNetwork;
import com.belrenex.registry.ModBlockEntities;
import com.belrenex.registry.ModBlocks;
import com.belrenex.registry.ModCreativeTabs;
import com.belrenex.registry.ModDataComponents;
import com.belrenex.registry.ModEntities;
import com.belrenex.registry.ModItems;
import com.belrenex.scroll.ScrollFlash;
import com.belrenex.time.ChunkAnchors;
import com.belrenex.time.TimeZones;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

@Mod(BelreNex.MODID)
public class BelreNex {
    public static final String MODID = "belrenex";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * For example, id("chalk") gives belrenex:chalk. The path must be a valid resource path, or
     * fromNamespaceAndPath throws.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public BelreNex(IEventBus modBus, ModContainer container) {
        // Each deferred register has to be attached to the mod bus here, during construction, so
        // that its entries are added when the registry events fire.
        ModBlocks.BLOCKS.register(modBus);
        ModDataComponents.COMPONENTS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        GlyphJournal.ATTACHMENTS.register(modBus);
        SetScrollGlyphsFunction.TYPES.register(modBus);
        modBus.addListener(ModNetwork::register);
        modBus.addListener(ChunkAnchors::register);
        // A SERVER config is loaded per world when a server starts, so its values cannot be read
        // before a world is loaded.
        container.registerConfig(ModConfig.Type.SERVER, BelreNexConfig.SPEC);

        // These loaders are rebuilt and re-run on every datapack reload, including the /reload
        // command.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) -> {
            e.addListener(new GlyphData.Loader());
            e.addListener(new GlyphData.ReferenceLoader());
            e.addListener(new TransmutationData.Loader());
            e.addListener(new GlyphCostData.Loader());
        });
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> JournalCommand.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post e) -> {
            // This event also fires for client levels; the instanceof check confines the ticking
            // to the logical server.
            if (e.getLevel() instanceof ServerLevel level) {
                ScrollFlash.tick(level);
                TimeZones.tick(level);
                ChunkAnchors.tick(level);
            }
        });
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Pre e) -> {
            // Cancelling the Pre event makes the entity skip its own tick logic for this game
            // tick.
            if (TimeZones.skipsTick(e.getEntity())) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post e) -> {
            // There is no side check here, so this runs for entities on both logical sides.
            CircleCaster.onEntityTick(e.getEntity());
            EffectApplier.tickMarker(e.getEntity());
        });
    }
}
