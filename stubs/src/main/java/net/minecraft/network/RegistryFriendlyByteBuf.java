// Stand-in for Minecraft (not the real library): the buffer payloads are encoded into.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

// Two byte-order swaps cancel out: a plain delegating wrapper sharing content and indices.
@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends SwappedByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(new SwappedByteBuf(source));
    }
}
