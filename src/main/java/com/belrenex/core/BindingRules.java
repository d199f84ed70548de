package com.belrenex.core;

import com.belrenex.core.circle.ResolvedGlyph;

import java.util.List;
import java.util.Map;

/**
 * Which glyphs require a binding and of what kind.
 */
public final class BindingRules {

    /**
     * Map.ofEntries rejects duplicate keys when the class loads, so each glyph id can appear only
     * once. An id missing from the map needs no binding.
     */
    private static final Map<String, Binding.Kind> KINDS = Map.ofEntries(
        Map.entry("referenced_kinds", Binding.Kind.ENTITY_TYPE),
        Map.entry("is_kind", Binding.Kind.ENTITY_TYPE),
        Map.entry("potion_effect", Binding.Kind.POTION),
        Map.entry("has_effect", Binding.Kind.POTION),
        Map.entry("detect_blocks", Binding.Kind.BLOCK),
        Map.entry("bound_position", Binding.Kind.POSITION),
        Map.entry("place_block", Binding.Kind.ITEM),
        Map.entry("create_liquid", Binding.Kind.ITEM),
        Map.entry("summon_item", Binding.Kind.ITEM),
        Map.entry("fetch_item", Binding.Kind.ITEM),
        Map.entry("transmute", Binding.Kind.ITEM),
        Map.entry("referenced_item", Binding.Kind.ITEM),
        Map.entry("referenced_block", Binding.Kind.BLOCK),
        Map.entry("read_scroll", Binding.Kind.SCROLL),
        Map.entry("use_item", Binding.Kind.ITEM)
    );

    private BindingRules() {
    }

    /** Null if the glyph needs no binding. */
    public static Binding.Kind kindFor(String glyphId) {
        return KINDS.get(glyphId);
    }

    /** Glyphs that don't take a binding (and unknown glyphs) count as satisfied. */
    public static boolean isSatisfied(ResolvedGlyph g) {
        // An unknown glyph has no id to look up, so it is never reported as unbound.
        if (g.def() == null) {
            return true;
        }
        Binding.Kind needed = kindFor(g.def().id());
        // A binding of the wrong kind fails the same way as having none.
        return needed == null || (g.binding() != null && g.binding().kind() == needed);
    }

    /**
     * The first glyph after a {@code start}, and before an {@code end}, that needs a binding and doesn't have the right
     * one; null if there is none.
     */
    public static ResolvedGlyph firstUnbound(List<ResolvedGlyph> glyphs) {
        // Glyphs before the first start are skipped, and the start itself is not checked. With no
        // start at all, this returns null.
        boolean started = false;
        for (ResolvedGlyph g : glyphs) {
            if (!started) {
                started = g.is("start");
                continue;
            }
            // Only the first end counts. Glyphs after it are never checked.
            if (g.is("end")) {
                return null;
            }
            if (!isSatisfied(g)) {
                return g;
            }
        }
        // With no end, checking runs to the last glyph.
        return null;
    }
}
