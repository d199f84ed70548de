// Stand-in for Minecraft (not the real library): stream codecs for basic values over netty's ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/**
 * Codecs for basic values. COMPOUND_TAG sends a compound as its SNBT text in a length-prefixed
 * UTF-8 string and parses it back with the stub TagParser, whereas Minecraft writes binary NBT.
 * STRING_UTF8 sets no maximum length here, unlike Minecraft's 32767.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of((b, v) -> b.writeBoolean(v), ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    StreamCodec<ByteBuf, Integer> VAR_INT = VAR_LONG.map(Long::intValue, i -> i & 0xFFFFFFFFL);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, s) -> {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(b, bytes.length);
        b.writeBytes(bytes);
    }, b -> {
        int n = VAR_INT.decode(b);
        if (n < 0 || n > b.readableBytes()) throw new IndexOutOfBoundsException("Bad string length " + n);
        String s = b.toString(b.readerIndex(), n, StandardCharsets.UTF_8);
        b.skipBytes(n);
        return s;
    });

    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = STRING_UTF8.map(s -> {
        try {
            return TagParser.parseTag(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }, CompoundTag::toString);

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((b, list) -> {
            VAR_INT.encode(b, list.size());
            for (V v : list) codec.encode(b, v);
        }, b -> {
            int n = VAR_INT.decode(b);
            if (n < 0 || n > b.readableBytes()) throw new IndexOutOfBoundsException("Bad list size " + n);
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(codec.decode(b));
            return out;
        });
    }

    private static void writeVarLong(ByteBuf b, long v) {
        while ((v & ~0x7FL) != 0) {
            b.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        b.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf b) {
        long v = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte in = b.readByte();
            v |= (long) (in & 0x7F) << shift;
            if ((in & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarLong too big");
    }
}
