// Stand-in for Minecraft (not the real library): text colour and italics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean italic) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int rgb) {
        return new Style(rgb, italic);
    }

    public Style applyFormat(ChatFormatting f) {
        return f.isColor() ? new Style(f.getColor(), italic) : new Style(color, italic || f == ChatFormatting.ITALIC);
    }
}
