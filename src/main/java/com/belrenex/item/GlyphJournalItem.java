/*
 * Opens the glyph journal when the item is used.
 */
package com.belrenex.item;

import com.belrenex.journal.GlyphJournal;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The glyph journal: right-click to open it (the server sends what the player has found). */
public class GlyphJournalItem extends Item {

    public GlyphJournalItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server-side player calls GlyphJournal.open; the client side just reports
        // success.
        if (player instanceof ServerPlayer sp) GlyphJournal.open(sp);
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server; the same stack is returned, so nothing is used up.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
