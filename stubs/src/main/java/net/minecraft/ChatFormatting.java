// Stand-in for Minecraft (not the real library): chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    AQUA(0x55FFFF), DARK_GRAY(0x555555), GOLD(0xFFAA00), GRAY(0xAAAAAA), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }
}
