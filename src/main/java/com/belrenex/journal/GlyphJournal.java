package com.belrenex.journal;

import com.mojang.serialization.Codec;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.journal.StarterGlyphs;
import com.belrenex.data.GlyphData;
import com.belrenex.network.OpenJournalPayload;
import com.belrenex.registry.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The server half of the glyph journal. The glyphs a player has discovered are kept in a set
 * attachment on the player that survives death. Starter glyphs are always known on top of
 * that; hidden glyphs are only sent to the client once found.
 */
public final class GlyphJournal {

    /**
     * The attachment type registered below is only available once this register has been attached
     * to the mod event bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belrenex");

    /** The discovered set: stored as a list, exposed as a set. */
    private static final Supplier<AttachmentType<Set<String>>> DISCOVERED = ATTACHMENTS.register(
            "journal", () -> AttachmentType.<Set<String>>builder(() -> Set.<String>of())
                    .serialize(Codec.STRING.listOf()
                            .xmap(Set::copyOf, List::copyOf))
                    .copyOnDeath()
                    .build());

    private GlyphJournal() {
    }

    /**
     * Returns the attachment's own set. The default and every value written in this class are
     * immutable sets, so copy it before changing anything.
     */
    public static Set<String> discovered(Player player) {
        return player.getData(DISCOVERED);
    }

    /** Discovered plus the starters. */
    public static Set<String> known(Player player) {
        // A copy, so that adding the starters never writes them into the stored attachment.
        Set<String> known = new HashSet<>(discovered(player));
        for (GlyphDef def : GlyphData.registry().all()) {
            if (StarterGlyphs.isStarter(def)) {
                known.add(def.id());
            }
        }
        return known;
    }

    /**
     * Credits glyphs to a player. If any are new and the player carries a glyph journal, a
     * message with the count is shown on the action bar.
     *
     * @return how many were genuinely new
     */
    public static int record(ServerPlayer player, Collection<String> glyphIds) {
        // Starters count as already known, so recording a starter id never raises the count.
        Set<String> before = known(player);
        // Duplicates in the input count once. For example, with "a" already found, recording [a,
        // a, b] gives 1.
        int added = (int) glyphIds.stream().distinct().filter(id -> !before.contains(id)).count();
        Set<String> found = new HashSet<>(discovered(player));
        // The stored set may still gain ids that were not counted, such as starters. It is only
        // written back when it actually grew.
        if (found.addAll(glyphIds)) {
            player.setData(DISCOVERED, Set.copyOf(found));
        }
        // No message when nothing counted as new, even if the stored set changed.
        if (added == 0) {
            return 0;
        }
        if (player.getInventory().contains(new ItemStack(ModItems.GLYPH_JOURNAL.get()))) {
            // true shows it on the action bar rather than in chat.
            player.displayClientMessage(Component.translatable(
                    "message.belrenex.journal_new", added), true);
        }
        return added;
    }

    /** Removes glyphs from the discovered set; returns how many were actually forgotten. Starters stay known. */
    public static int forget(ServerPlayer player, Collection<String> glyphIds) {
        // Only the discovered set is edited, so starters can never be forgotten.
        Set<String> known = new HashSet<>(discovered(player));
        int before = known.size();
        known.removeAll(glyphIds);
        if (known.size() != before) {
            player.setData(DISCOVERED, Set.copyOf(known));
        }
        // For example, with {a, b} discovered, forgetting [b, c] returns 1.
        return before - known.size();
    }

    /** Sends the visible glyphs and the per-color totals to the client to open the journal. */
    public static void open(ServerPlayer player) {
        Set<String> known = known(player);
        List<OpenJournalPayload.Entry> entries = new ArrayList<>();
        // Integer[] rather than int[] so that List.of can wrap it. The fill is required because
        // the slots start as null, and List.of rejects nulls.
        Integer[] totals = new Integer[ChalkColor.values().length];
        Arrays.fill(totals, 0);
        for (GlyphDef def : GlyphData.registry().all()) {
            boolean found = known.contains(def.id());
            if (def.hidden() && !found) {
                continue; // hidden glyphs stay hidden until found
            }
            // One slot per ChalkColor, indexed by ordinal. Found and unfound visible glyphs are
            // both counted.
            totals[def.color().ordinal()]++;
            entries.add(new OpenJournalPayload.Entry(def.id(), def.color().ordinal(),
                    def.mask().low(), def.mask().high(), found));
        }
        PacketDistributor.sendToPlayer(player, new OpenJournalPayload(entries, List.of(totals)));
    }
}
