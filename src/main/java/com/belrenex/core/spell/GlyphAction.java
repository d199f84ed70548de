package com.belrenex.core.spell;

/** What a glyph does when it runs. */
@FunctionalInterface
public interface GlyphAction {
    /**
     * A failing glyph throws FizzleException instead of returning an error.
     */
    void run(ExecContext ctx, Op.Glyph op);
}
