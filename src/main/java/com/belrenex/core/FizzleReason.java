/*
 * Lists every way a spell can fail, drawing problems first and runtime problems after, each paired
 * with a spark colour written as 0xRRGGBB.
 */
package com.belrenex.core;

public enum FizzleReason {
    // Problems with the drawing itself.
    OPEN_RING(0x9E9E9E),
    MIXED_RING(0x9E9E9E),
    NO_START(0xFFFFFF),
    UNMATCHED_BRACKETS(0xFFFFFF),
    NESTED_START(0xFFFFFF),
    MALFORMED_NUMBER(0xA05BD6),
    // Problems found while running.
    UNKNOWN_GLYPH(0x5A5A5A),
    NOT_ENOUGH_ARGS(0xF2B92B),
    WRONG_TYPE(0xD8403A),
    MATH_ERROR(0xA05BD6),
    MISSING_BINDING(0x3F76E4),
    OUT_OF_RANGE(0x5BC24A),
    MISSING_MATERIAL(0x8B5A2B),
    NO_TRANSMUTATION(0x8B5A2B),
    NO_CHEST(0x8B5A2B),
    NO_CASTER(0xF2B92B),
    NOT_ALLOWED(0xD8403A),
    OP_LIMIT(0xF08A24),
    STACK_LIMIT(0xF08A24),
    NESTING_LIMIT(0xF08A24);

    /**
     * Every constant sets at most the low 24 bits, with no alpha byte, and several reasons share
     * one colour.
     */
    private final int sparkColor;

    FizzleReason(int sparkColor) {
        this.sparkColor = sparkColor;
    }

    public int sparkColor() {
        return sparkColor;
    }
}
