package com.belrenex.core;

/**
 * What a glyph is bound to: a kind and an id.
 */
public record Binding(Binding.Kind kind, String id) {
    /**
     * BindingRules compares a glyph's required kind against these with ==.
     */
    public enum Kind {
        ENTITY_TYPE,
        ITEM,
        BLOCK,
        POTION,
        POSITION,
        SCROLL
    }
}
