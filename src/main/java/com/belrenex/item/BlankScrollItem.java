/*
 * Item whose use on a block passes the clicked position and the using hand to Scrolls.copy, but
 * only for a server-side player. Both sides report success, and the tooltip is a single grey
 * translated line.
 */
package com.belrenex.item;

import com.belrenex.scroll.Scrolls;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/** A blank scroll — right-click a glyph circle on the ground to copy it onto this scroll. */
public class BlankScrollItem extends Item {

    public BlankScrollItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Only the server's player is a ServerPlayer, so the copy runs once, on the server, and
        // never on the client.
        if (ctx.getPlayer() instanceof ServerPlayer player) {
            Scrolls.copy(player, ctx.getClickedPos(), ctx.getHand());
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the hand swings;
        // this is returned even when nothing was copied.
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.belrenex.blank_scroll.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
