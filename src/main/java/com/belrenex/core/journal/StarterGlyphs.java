package com.belrenex.core.journal;

import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;

import java.util.EnumSet;
import java.util.Set;

/**
 * The glyphs a player starts with: every glyph of the starter colours, plus a set of named ones.
 */
public final class StarterGlyphs {

    private StarterGlyphs() {}

    /** Every glyph of these colours is a starter. */
    public static final Set<ChalkColor> COLORS = EnumSet.of(ChalkColor.WHITE, ChalkColor.PURPLE);

    /** Further starter glyphs, by id. */
    public static final Set<String> NAMED = Set.of(
            "caster", "position", "facing", "levitate", "heal", "impulse",
            "here", "up", "down", "north", "south", "east", "west");

    public static boolean isStarter(GlyphDef def) {
        // Either test is enough, so a named id is a starter whatever its colour.
        return COLORS.contains(def.color()) || NAMED.contains(def.id());
    }
}
