package com.belrenex.core.spell;

import com.belrenex.core.Binding;
import com.belrenex.core.circle.GlyphTile;
import com.belrenex.core.glyph.GlyphDef;

import java.util.List;

// One step of a parsed program.
public sealed interface Op {
    /**
     * A literal number, pushed as it is.
     */
    record PushNumber(double value) implements Op {}

    /**
     * A spell literal is pushed as a value and runs only when something calls it.
     */
    record PushSpell(List<Op> body) implements Op {
        public PushSpell {
            body = List.copyOf(body); // so the body can't change under it
        }
    }

    /**
     * A tile with no known glyph. Executing it is a fizzle and nothing else.
     */
    record Unknown() implements Op {}

    /**
     * A glyph to run, with its binding and the tile it was drawn on.
     */
    record Glyph(GlyphDef def, Binding binding, GlyphTile tile) implements Op {}
}
