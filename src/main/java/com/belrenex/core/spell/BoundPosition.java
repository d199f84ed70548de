package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

/** A position bound in a given dimension, stored as text like {@code 100 64 -40 minecraft:overworld}. */
public record BoundPosition(Vector3 position, String dimension) {

    public static String format(int x, int y, int z, String dimension) {
        return x + " " + y + " " + z + " " + dimension;
    }

    /** Reads the form {@link #format} writes; null when the text is malformed. */
    public static BoundPosition parse(String text) {
        String[] parts = text.trim().split(" ");
        if (parts.length != 4) return null;
        try {
            return new BoundPosition(new Vector3(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2])), parts[3]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
