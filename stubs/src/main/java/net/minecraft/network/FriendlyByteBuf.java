// Stand-in for Minecraft (not the real library): a netty ByteBuf delegating to another buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

// Two byte-order swaps cancel out: a plain delegating wrapper sharing content and indices.
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(new SwappedByteBuf(source));
    }
}
