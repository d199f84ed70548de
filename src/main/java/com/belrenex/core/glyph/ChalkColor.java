/*
 * Enumerates the chalk colors, each with a packed 0xRRGGBB display value, and maps each constant
 * to and from a lowercase name.
 */
package com.belrenex.core.glyph;

import java.util.Locale;

public enum ChalkColor {
    WHITE(0xF0F0F0),
    PURPLE(0xA05BD6),
    GOLD(0xF2B92B),
    GREEN(0x5BC24A),
    BLUE(0x3F76E4),
    GRAY(0x8E8E8E),
    ORANGE(0xF08A24),
    RED(0xD8403A),
    YELLOW(0xF5E663);

    private final int rgb;

    ChalkColor(int rgb) {
        this.rgb = rgb;
    }

    /** The display color as 0xRRGGBB. */
    public int rgb() {
        return rgb;
    }

    public String serializedName() {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so that
        // byName("white") finds WHITE everywhere.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Scans every constant, so matching is exact and case-sensitive. "WHITE" or an unknown name
     * throws IllegalArgumentException.
     */
    public static ChalkColor byName(String name) {
        for (ChalkColor c : values()) {
            if (c.serializedName().equals(name)) return c;
        }
        throw new IllegalArgumentException("Unknown chalk color: " + name);
    }
}
