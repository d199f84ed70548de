package com.belrenex.core.glyph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Resolves (color, stroke-mask) pairs to glyphs, and glyphs by id.
 *
 * <p>The color is part of the key, so the same strokes in another color
 * resolve to nothing unless registered for that color too.</p>
 */
public final class GlyphRegistry {
    private record Key(ChalkColor color, GlyphMask mask) {}

    private final Map<Key, GlyphDef> byKey = new HashMap<>();
    /**
     * Insertion order, so all() lists glyphs in registration order.
     */
    private final Map<String, GlyphDef> byId = new LinkedHashMap<>();

    /** An empty mask, a duplicate id or a duplicate (color, mask) is a content error. */
    public void register(GlyphDef def) {
        // Every check runs before either map is written, so a rejected glyph leaves the registry
        // unchanged.
        if (def.mask().isEmpty()) {
            throw new IllegalArgumentException("Glyph " + def.id() + " has no strokes");
        }
        if (byId.containsKey(def.id())) {
            throw new IllegalArgumentException("Duplicate glyph id " + def.id());
        }
        Key key = new Key(def.color(), def.mask());
        GlyphDef clash = byKey.get(key);
        if (clash != null) {
            throw new IllegalArgumentException(
                    "Glyph " + def.id() + " has the same color and strokes as " + clash.id());
        }
        byKey.put(key, def);
        byId.put(def.id(), def);
    }

    public Optional<GlyphDef> lookup(ChalkColor color, GlyphMask mask) {
        // Exact match: the same strokes rotated form a different mask and miss unless registered
        // that way.
        return Optional.ofNullable(byKey.get(new Key(color, mask)));
    }

    public Optional<GlyphDef> byId(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Collection<GlyphDef> all() {
        // A read-only view that reflects later registrations.
        return Collections.unmodifiableCollection(byId.values());
    }
}
