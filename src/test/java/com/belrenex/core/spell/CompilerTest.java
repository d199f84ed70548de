/*
 * Feeds glyph ids to Compiler.compile with a nesting limit of 1 and compares the printed ops or
 * the fizzle reason. Digit glyphs assemble into one number shaped by negative and decimal_point,
 * glyphs outside start and end are dropped, and notes become nested spells.
 */
package com.belrenex.core.spell;

import com.belrenex.core.circle.ResolvedGlyph;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CompilerTest {

    /** Compiles the glyph ids ({@code ?} an unknown tile) with a nesting limit of 1: the ops, or the fizzle. */
    private static String compile(String glyphs) {
        List<ResolvedGlyph> in = Stream.of(glyphs.split(" "))
                .map(id -> new ResolvedGlyph(id.equals("?") ? null : TestWorld.def(id), null, null)).toList();
        CompileResult r = Compiler.compile(in, 1);
        // A fizzle wins over the program, so each row expects either a reason name or an op
        // listing.
        return r.fizzle() != null ? r.fizzle().reason().name() : show(r.program().ops());
    }

    private static String show(List<Op> ops) {
        // Nested spell bodies print recursively inside brackets, and whole numbers print without a
        // fraction.
        return ops.stream().map(op -> switch (op) {
            case Op.PushNumber n -> TestWorld.num(n.value());
            case Op.PushSpell s -> "[ " + show(s.body()) + " ]";
            case Op.Unknown u -> "?";
            case Op.Glyph g -> g.def().id();
        }).collect(Collectors.joining(" "));
    }

    /**
     * A negative after a digit starts a new number, giving 1 -2, and digit_12 stays a plain glyph.
     * A lone negative or a second decimal point is malformed, a missing end counts as unmatched
     * brackets, and two nested notes exceed the limit.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
            "start digit_1 digit_2 decimal_point digit_5 end | 12.5",
            "start decimal_point digit_5 end | 0.5",
            "start negative digit_3 add end | -3 add",
            "start digit_1 negative digit_2 end | 1 -2",
            "caster start digit_7 end caster | 7",
            "start open_note digit_1 add close_note run_spell end | [ 1 add ] run_spell",
            "start ? digit_12 end | ? digit_12",
            "start negative end | MALFORMED_NUMBER",
            "start digit_1 decimal_point digit_2 decimal_point end | MALFORMED_NUMBER",
            "digit_1 end | NO_START",
            "start start end | NESTED_START",
            "start close_note end | UNMATCHED_BRACKETS",
            "start digit_1 | UNMATCHED_BRACKETS",
            "start open_note open_note close_note close_note end | NESTING_LIMIT",
    })
    void compiles(String glyphs, String expected) {
        assertEquals(expected, compile(glyphs));
    }
}
