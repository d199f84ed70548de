// Stand-in for Minecraft (not the real library): a chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component extends com.mojang.brigadier.Message {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
