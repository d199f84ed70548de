package com.belrenex.core.spell;

import com.belrenex.core.FizzleException;
import com.belrenex.core.FizzleReason;
import com.belrenex.core.circle.ResolvedGlyph;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiles glyph instances to a {@link Program}.
 *
 * <p>Compile-fizzle conditions: no {@code start} marker, nested {@code start}, unmatched note brackets, nesting too
 * deep, and malformed numbers. Unknown glyphs do not fizzle; they become {@link Op.Unknown}.
 *
 * <p>Number literals assemble here: digit, decimal point and negative glyphs accumulate into one
 * {@link Op.PushNumber} until another glyph ends the number.
 */
public final class Compiler {

    public static final String START = "start";
    public static final String END = "end";
    public static final String OPEN_NOTE = "open_note";
    public static final String CLOSE_NOTE = "close_note";
    public static final String NEGATIVE = "negative";
    public static final String DECIMAL_POINT = "decimal_point";
    public static final String DIGIT_PREFIX = "digit_";

    private final List<ResolvedGlyph> glyphs;
    private final int maxNesting;
    private int pos;

    private Compiler(List<ResolvedGlyph> glyphs, int maxNesting) {
        this.glyphs = glyphs;
        this.maxNesting = maxNesting;
    }

    /**
     * Compiles a glyph sequence.
     *
     * @param glyphs     the circle in reading order, markers included
     * @param maxNesting maximum note nesting depth
     */
    public static CompileResult compile(List<ResolvedGlyph> glyphs, int maxNesting) {
        Compiler c = new Compiler(glyphs, maxNesting);
        try {
            // Everything before the first start is ignored.
            while (c.pos < glyphs.size() && !glyphs.get(c.pos).is(START)) {
                c.pos++;
            }
            if (c.pos >= glyphs.size()) {
                throw new FizzleException(FizzleReason.NO_START);
            }
            // Steps past the start marker itself.
            c.pos++;
            // The top-level body is depth 0 and closes only on end.
            return new CompileResult(new Program(c.body(0, END)), null);
        } catch (FizzleException e) {
            return new CompileResult(null, e.fizzle());
        }
    }

    /**
     * Parses glyphs until {@code closer}, returning the ops for one body. The top-level body closes on {@code end};
     * note bodies close on {@code close_note}.
     */
    private List<Op> body(int depth, String closer) {
        List<Op> ops = new ArrayList<>();
        NumberBuilder number = null;
        while (pos < glyphs.size()) {
            // pos is shared with recursive calls and advances first, so a note body picks up right
            // after its open_note and the caller resumes after its close_note.
            ResolvedGlyph g = glyphs.get(pos++);

            int digit = digitOf(g);
            if (digit >= 0 || g.is(DECIMAL_POINT)) {
                if (number == null) {
                    number = new NumberBuilder();
                }
                if (digit >= 0) {
                    number.digit(digit);
                } else {
                    number.decimalPoint();
                }
                continue;
            }
            // A negative ends any pending number and begins a new one: digit_1, negative, digit_2
            // gives 1 then -2. A negative followed by no digit fizzles on build.
            if (g.is(NEGATIVE)) {
                if (number != null) {
                    ops.add(number.build());
                }
                number = new NumberBuilder();
                number.negative = true;
                continue;
            }
            // Any other glyph, closers included, flushes the pending number first, so a number
            // just before end is kept.
            if (number != null) {
                ops.add(number.build());
                number = null;
            }

            if (g.is(closer)) {
                return ops;
            }
            // An end inside a note, or a close_note at the top level.
            if (g.is(END) || g.is(CLOSE_NOTE)) {
                // a closer of the other kind: brackets do not match
                throw new FizzleException(FizzleReason.UNMATCHED_BRACKETS);
            }
            if (g.is(START)) {
                throw new FizzleException(FizzleReason.NESTED_START);
            }
            if (g.is(OPEN_NOTE)) {
                // With maxNesting 8, a note at depth 8 compiles and opening one more fizzles.
                if (depth + 1 > maxNesting) {
                    throw new FizzleException(FizzleReason.NESTING_LIMIT);
                }
                ops.add(new Op.PushSpell(body(depth + 1, CLOSE_NOTE)));
                continue;
            }
            // An unresolved glyph compiles to Unknown rather than fizzling.
            if (g.def() == null) {
                ops.add(new Op.Unknown());
            } else {
                ops.add(new Op.Glyph(g.def(), g.binding(), g.tile()));
            }
        }
        // The glyphs ran out before this body's closer. A pending number is discarded here.
        throw new FizzleException(FizzleReason.UNMATCHED_BRACKETS);
    }

    /** The digit of a {@code digit_N} glyph, or -1. */
    private static int digitOf(ResolvedGlyph g) {
        if (g.def() == null) {
            return -1;
        }
        String id = g.def().id();
        // Exactly one character after the prefix, so "digit_12" is not a digit.
        if (id.length() == DIGIT_PREFIX.length() + 1 && id.startsWith(DIGIT_PREFIX)) {
            char c = id.charAt(DIGIT_PREFIX.length());
            if (c >= '0' && c <= '9') {
                return c - '0';
            }
        }
        return -1;
    }

    private static final class NumberBuilder {
        boolean negative;
        boolean seenDecimal;
        final StringBuilder digits = new StringBuilder();
        /**
         * Counts digits only, not the point, so "." alone is rejected.
         */
        int digitCount;

        void digit(int d) {
            digits.append((char) ('0' + d));
            digitCount++;
        }

        void decimalPoint() {
            if (seenDecimal) {
                // A second point fizzles even if digits came between the two.
                throw new FizzleException(FizzleReason.MALFORMED_NUMBER, "two decimal points");
            }
            seenDecimal = true;
            digits.append('.');
        }

        Op.PushNumber build() {
            if (digitCount == 0) {
                throw new FizzleException(FizzleReason.MALFORMED_NUMBER, "no digits");
            }
            String text = digits.toString();
            if (text.startsWith(".")) {
                text = "0" + text; // ".5" is fine; "." and a bare "-" are not (no digits was caught above)
            }
            // A trailing point parses too: "5." gives 5.0.
            double v = Double.parseDouble(text);
            return new Op.PushNumber(negative ? -v : v);
        }
    }
}
