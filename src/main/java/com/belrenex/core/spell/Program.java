package com.belrenex.core.spell;

import java.util.List;

/** A decoded spell: a sequence of operations. */
public record Program(List<Op> ops) {
    /**
     * Unmodifiable copy, so changes to the caller's list never reach the program.
     */
    public Program {
        ops = List.copyOf(ops);
    }
}
