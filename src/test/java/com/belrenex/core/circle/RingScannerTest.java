/*
 * Tests RingScanner on small grids written as text, for a closed square and for each ring status.
 */
package com.belrenex.core.circle;

import com.belrenex.core.glyph.ChalkColor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RingScannerTest {

    /** Rows split by '/', x along a row, z down the rows: w white, r red, o the origin, O the origin on white. */
    private static RingScan scan(String grid) {
        // Cells with no chalk are simply absent from the map.
        Map<GridPos, ChalkColor> chalk = new HashMap<>();
        GridPos origin = null;
        String[] rows = grid.split("/");
        for (int z = 0; z < rows.length; z++) {
            for (int x = 0; x < rows[z].length(); x++) {
                char c = rows[z].charAt(x);
                // O marks the origin and is also white chalk, which is how the ON_RING case is
                // built.
                if (c == 'o' || c == 'O') origin = new GridPos(x, z);
                if (c == 'w' || c == 'O') chalk.put(new GridPos(x, z), ChalkColor.WHITE);
                if (c == 'r') chalk.put(new GridPos(x, z), ChalkColor.RED);
            }
        }
        // chalk::get returns null for unchalked cells.
        return RingScanner.scan(origin, chalk::get);
    }

    @Test
    void closedSquareGivesItsInteriorColourAndCentre() {
        // A 5x5 square gives a 3x3 interior, and its centre is 2.5: the middle of cell 2.
        RingScan s = scan("wwwww/w...w/w.o.w/w...w/wwwww");
        assertEquals(RingScan.Status.OK, s.status());
        Set<GridPos> inside = new HashSet<>();
        for (int x = 1; x <= 3; x++) for (int z = 1; z <= 3; z++) inside.add(new GridPos(x, z));
        assertEquals(inside, s.interior());
        assertEquals(ChalkColor.WHITE, s.ringColor());
        assertEquals(2.5, s.centerX());
        assertEquals(2.5, s.centerZ());
    }

    /**
     * The cut corners still close the ring, a gap in the bottom row opens it, a bare line has no
     * ring, a 6-wide ring is not symmetric, one red cell mixes colours, and an origin on chalk is
     * on the ring.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({
            ".www./w...w/w.o.w/w...w/.www., OK",
            "wwwww/w...w/w.o.w/w...w/ww.ww, OPEN",
            "..o..w, OPEN",
            "wwwwww/w....w/w.o..w/w....w/wwwwww, NOT_SYMMETRIC",
            "wwwww/w...r/w.o.w/w...w/wwwww, MIXED_COLORS",
            "wwwww/w...w/O...w/w...w/wwwww, ON_RING",
    })
    void ringStatus(String grid, RingScan.Status status) {
        assertEquals(status, scan(grid).status());
    }
}
