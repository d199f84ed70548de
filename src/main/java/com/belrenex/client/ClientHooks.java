/*
 * Opens the glyph-drawing and journal screens by handing a new screen to the client's Minecraft
 * instance, which replaces whatever screen is currently open.
 */
package com.belrenex.client;

import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.network.OpenJournalPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;

/** Client-side entry points that open this mod's screens. */
public final class ClientHooks {
    private ClientHooks() {}

    public static void openGlyphScreen(BlockPos target, InteractionHand hand, ChalkColor color) {
        Minecraft.getInstance().setScreen(new GlyphDrawScreen(target, hand, color));
    }

    public static void openJournal(OpenJournalPayload payload) {
        Minecraft.getInstance().setScreen(new JournalScreen(payload));
    }
}
