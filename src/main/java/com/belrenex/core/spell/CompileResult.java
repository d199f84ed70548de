package com.belrenex.core.spell;

import com.belrenex.core.Fizzle;

/**
 * Compilation output: a {@link Program} or a {@link Fizzle}.
 *
 * <p>Exactly one is non-null.
 */
public record CompileResult(Program program, Fizzle fizzle) {}
