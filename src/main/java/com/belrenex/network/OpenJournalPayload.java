/*
 * Server-to-client message built by GlyphJournal.open. Each entry carries a visible glyph's id,
 * its color as a ChalkColor ordinal, its mask as low and high longs and whether the player knows
 * it; totals holds per-color glyph counts indexed by that same ordinal. The codec writes the entry
 * list first, then the totals list.
 */
package com.belrenex.network;

import com.belrenex.BelreNex;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: open the glyph journal. Carries each visible glyph's id, color, mask and
 * whether it was found, plus how many visible glyphs there are of each color.
 */
public record OpenJournalPayload(List<Entry> entries, List<Integer> totals) implements CustomPacketPayload {

    public static final Type<OpenJournalPayload> TYPE =
            new Type<>(BelreNex.id("open_journal"));

    /**
     * color is an enum ordinal, so the client must read it against the same ChalkColor order;
     * found is false for glyphs that are visible but not yet known.
     */
    public record Entry(String id, int color, long low, long high, boolean found) {
        static final StreamCodec<ByteBuf, Entry> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Entry::id,
                ByteBufCodecs.VAR_INT, Entry::color,
                ByteBufCodecs.VAR_LONG, Entry::low,
                ByteBufCodecs.VAR_LONG, Entry::high,
                ByteBufCodecs.BOOL, Entry::found,
                Entry::new);
    }

    /**
     * Both lists are written with a length prefix followed by their elements.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenJournalPayload> STREAM_CODEC = StreamCodec.composite(
            Entry.CODEC.apply(ByteBufCodecs.list()), OpenJournalPayload::entries,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), OpenJournalPayload::totals,
            OpenJournalPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
