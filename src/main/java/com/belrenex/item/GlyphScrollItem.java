package com.belrenex.item;

import com.belrenex.data.GlyphData;
import com.belrenex.journal.GlyphJournal;
import com.belrenex.loot.SetScrollGlyphsFunction;
import com.belrenex.registry.ModDataComponents;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A scroll of glyphs. Right-click to <em>read</em>: the known glyphs on it are recorded in the witch's
 * journal and the scroll is consumed. If none of them is new, the read is refused with a message and the
 * scroll is kept.
 *
 * @see WrittenScrollItem one whose program is already inscribed
 * @see GlyphJournal the witch-scoped knowledge store
 */
public class GlyphScrollItem extends Item {

    public GlyphScrollItem(Item.Properties properties) {
        super(properties);
    }

    /** The glyph ids inscribed on this scroll. */
    public static List<String> glyphs(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.GLYPHS.get(), List.of());
    }

    public static void setGlyphs(ItemStack stack, List<String> ids) {
        // Stored as an immutable copy, so later changes to the caller's list never reach the
        // stack; List.copyOf throws on null ids.
        stack.set(ModDataComponents.GLYPHS.get(), List.copyOf(ids));
    }

    /**
     * Read this scroll in {@code hand}: records its registered glyphs into {@code player}'s journal
     * and consumes the scroll. Returns {@code true} if anything new was learned (the scroll was consumed).
     */
    public static boolean read(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a glyph scroll in that hand is read; any other item returns false and is left
        // untouched.
        if (!(stack.getItem() instanceof GlyphScrollItem)) return false;
        List<String> ids = glyphs(stack);
        // A scroll with no inscribed glyphs rolls a random set instead.
        if (ids.isEmpty()) {
            // The rolled ids are never written back, so a refused read rolls a fresh set on the
            // next try.
            ids = SetScrollGlyphsFunction.roll(new Random(player.getRandom().nextLong()));
        }
        Set<String> known = new HashSet<>(GlyphJournal.discovered(player));
        // Ids with no registered glyph are dropped; they are neither counted nor recorded.
        List<String> real = ids.stream().filter(id -> GlyphData.registry().byId(id).isPresent()).toList();
        // Each new id counts once, however often it is listed.
        int learned = (int) real.stream().distinct().filter(id -> !known.contains(id)).count();

        if (learned == 0) {
            player.displayClientMessage(Component.translatable("message.belrenex.glyph_scroll_known"), true);
            return false;
        }
        // Every registered id is recorded, including ones already known.
        GlyphJournal.record(player, real);
        stack.shrink(1);
        player.displayClientMessage(Component.translatable("message.belrenex.glyph_scroll_read", learned), true);
        player.serverLevel().sendParticles(ParticleTypes.ENCHANT,
                player.getX(), player.getY() + 1.2, player.getZ(), 40, 0.4, 0.5, 0.4, 0.6);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Reading is server-only, and the result is ignored, so a refused read still reports a
        // successful use.
        if (player instanceof ServerPlayer sp) read(sp, hand);
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // A scroll without inscribed glyphs shows no count line.
        int n = glyphs(stack).size();
        if (n > 0) {
            tooltip.add(Component.translatable("item.belrenex.glyph_scroll.count", n).withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("item.belrenex.glyph_scroll.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
