/*
 * Client-to-server message naming the anchor block, the traced glyph's mask and the hand used.
 * STREAM_CODEC writes the position, then the mask as two var-longs, low before high, then the hand
 * as one boolean, and reads them back in the same order to rebuild the record.
 */
package com.belrenex.network;

import com.belrenex.BelreNex;
import com.belrenex.core.glyph.GlyphMask;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

/** Client -> server: "I traced this glyph at this anchor." */
public record DrawGlyphPayload(BlockPos pos, GlyphMask mask, InteractionHand hand)
        implements CustomPacketPayload {

    public static final Type<DrawGlyphPayload> TYPE =
            new Type<>(BelreNex.id("draw_glyph"));

    /**
     * The mask travels as its two halves and is rebuilt through GlyphMask's two-long constructor.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, GlyphMask> MASK_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, GlyphMask::low,
            ByteBufCodecs.VAR_LONG, GlyphMask::high,
            GlyphMask::new);

    public static final StreamCodec<RegistryFriendlyByteBuf, DrawGlyphPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, DrawGlyphPayload::pos,
            MASK_CODEC, DrawGlyphPayload::mask,
            ByteBufCodecs.BOOL.map(main -> main ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                    hand -> hand == InteractionHand.MAIN_HAND), DrawGlyphPayload::hand,
            DrawGlyphPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
