/*
 * Registers both mod payloads under version "1": DrawGlyphPayload is received on the server and
 * passed to GlyphDrawing.tryDraw, and OpenJournalPayload is received on the client and handed to
 * ClientHooks.openJournal.
 */
package com.belrenex.network;

import com.belrenex.client.ClientHooks;
import com.belrenex.drawing.GlyphDrawing;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payload registration and dispatch.
 *
 * <p>Handlers are wrapped in {@link IPayloadContext#enqueueWork} so they run on the main
 * thread rather than the network thread.
 */
public final class ModNetwork {

    private ModNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(DrawGlyphPayload.TYPE, DrawGlyphPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // The pattern check skips the call unless the sender is a ServerPlayer, so
                    // tryDraw always gets a server-side player.
                    if (ctx.player() instanceof ServerPlayer player) {
                        GlyphDrawing.tryDraw(player, payload.pos(), payload.mask(), payload.hand());
                    }
                }));

        registrar.playToClient(OpenJournalPayload.TYPE, OpenJournalPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        ClientHooks.openJournal(payload)));
    }
}
