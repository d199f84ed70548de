/*
 * Chalk item tied to one ChalkColor. Using it on a block first turns the clicked position and face
 * into a drawing target through GlyphDrawing.targetFor. When sneaking, it places a ring on the
 * server. Otherwise it opens the glyph screen on the client with the hand and this colour. Both
 * branches report sided success, while a missing target or player passes the click on.
 */
package com.belrenex.item;

import com.belrenex.client.ClientHooks;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.drawing.GlyphDrawing;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A stick of chalk. Right-clicking a valid drawing target opens the glyph-picker screen (client-side)
 * in this chalk's colour. Sneak + right-click places a ring instead (see {@link GlyphDrawing}).
 */
public class ChalkItem extends Item {

    /**
     * Set once in the constructor and handed to the glyph screen, so glyphs picked there use this
     * stick's colour.
     */
    private final ChalkColor color;

    public ChalkItem(ChalkColor color, Item.Properties properties) {
        super(properties);
        this.color = color;
    }

    public ChalkColor color() {
        return color;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player player = ctx.getPlayer();
        BlockPos target = GlyphDrawing.targetFor(level, ctx.getClickedPos(), ctx.getClickedFace());
        // PASS leaves the click unconsumed, so other handling of the use can still run.
        if (target == null || player == null) return InteractionResult.PASS;

        // Sneak-use is checked before the screen branch, and the ring is placed only server-side
        // because tryPlaceRing takes a ServerPlayer.
        if (player.isSecondaryUseActive()) {
            if (player instanceof ServerPlayer sp) {
                GlyphDrawing.tryPlaceRing(sp, target, ctx.getHand());
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The glyph screen exists only on the client, so on the server a plain use changes nothing
        // here.
        if (level.isClientSide) {
            ClientHooks.openGlyphScreen(target, ctx.getHand(), color);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.belrenex.chalk.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
