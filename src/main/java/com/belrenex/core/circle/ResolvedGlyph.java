package com.belrenex.core.circle;

import com.belrenex.core.Binding;
import com.belrenex.core.glyph.GlyphDef;

/**
 * A tile resolved against the registry (def is null if unknown), with its binding attached.
 */
public record ResolvedGlyph(GlyphDef def, Binding binding, GlyphTile tile) {
    /**
     * Safe with an unknown glyph, which matches no id.
     */
    public boolean is(String id) {
        return def != null && def.id().equals(id);
    }
}
