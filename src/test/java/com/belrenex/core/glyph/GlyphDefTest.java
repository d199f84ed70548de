/*
 * Checks that GlyphDef.fromJson reads a glyph's colour, strokes, default number and hidden flag,
 * with the last two falling back to 0 and false. It also checks that a missing colour, a
 * capitalised colour name or missing strokes makes it throw.
 */
package com.belrenex.core.glyph;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.*;

class GlyphDefTest {

    private static GlyphDef read(String json) {
        // Single quotes are swapped for double quotes so the JSON can be written inline, and every
        // glyph is read under the id g.
        return GlyphDef.fromJson("g", JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject());
    }

    @Test
    void readsColourStrokesNumberAndHidden() {
        assertEquals(new GlyphDef("g", ChalkColor.BLUE, GlyphGrid.parse("0-1", "1-6"), 3.5, true),
                read("{'color':'blue','strokes':['0-1','1-6'],'default_number':3.5,'hidden':true}"));
        assertEquals(new GlyphDef("g", ChalkColor.GOLD, GlyphGrid.parse("0-1"), 0, false),
                read("{'color':'gold','strokes':['0-1']}"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"{'strokes':['0-1']}", "{'color':'Blue','strokes':['0-1']}", "{'color':'blue'}"})
    void missingOrBadFieldsAreRejected(String json) {
        assertThrows(RuntimeException.class, () -> read(json));
    }
}
