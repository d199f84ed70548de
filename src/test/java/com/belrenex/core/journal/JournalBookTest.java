/*
 * Checks JournalBook's page layout: chapter pages come after two front pages and are padded to an
 * even count, and colour slot pages come with found and total counts. Also checks that
 * Guide.fromJson builds chapters, pages and elements while skipping malformed entries.
 */
package com.belrenex.core.journal;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belrenex.core.glyph.ChalkColor.*;
import static org.junit.jupiter.api.Assertions.*;

class JournalBookTest {

    @Test
    void chaptersFollowTwoFrontPagesAndEachEndsOnAnEvenPage() {
        // Chapters have 3, 0 and 2 pages. Chapter 0 takes pages 2 to 4 plus a blank filler at 5,
        // empty chapter 1 starts at 6 like chapter 2, which fills 6 and 7. A chapter past the end
        // gives -1.
        JournalBook b = new JournalBook(List.of(3, 0, 2), Map.of(), Map.of(), 4);
        List<JournalBook.Page> p = b.pages();
        assertEquals(8, p.size());
        assertEquals(List.of(2, 6, 6, -1), List.of(b.firstPageOfChapter(0), b.firstPageOfChapter(1),
                b.firstPageOfChapter(2), b.firstPageOfChapter(3)));
        assertEquals(new JournalBook.Page(null, List.of(), 0, -1), p.get(5));
        assertEquals(new JournalBook.Page(null, List.of(), 2, 1), p.get(7));
    }

    @Test
    void eachColourWithGlyphsGetsSlotPagesInEnumOrder() {
        // With 4 slots a page, white's 5 slots fill pages 2 and 3, gold's 2 fill page 4 plus a
        // filler at 5, and purple gets no page. Found ids count only up to each colour's slots, so
        // gold counts 2, found() is 4 and total() is 7.
        JournalBook b = new JournalBook(Map.of(GOLD, 2, PURPLE, 0, WHITE, 5),
                Map.of(WHITE, List.of("a", "b"), GOLD, List.of("x", "y", "z")), 4);
        List<JournalBook.Page> p = b.pages();
        assertEquals(2, b.firstPageOf(WHITE));
        assertEquals(4, b.firstPageOf(GOLD));
        assertEquals(-1, b.firstPageOf(PURPLE));
        assertEquals(6, p.size());
        assertEquals(Arrays.asList("a", "b", null, null), p.get(2).slots().stream().map(JournalBook.Slot::id).toList());
        assertEquals(List.of(new JournalBook.Slot(null)), p.get(3).slots());
        assertEquals(new JournalBook.Page(GOLD, List.of(), -1, -1), p.get(5));
        assertEquals(List.of(4, 2, 7), List.of(b.found(), b.found(GOLD), b.total()));
    }

    @Test
    void guideParsesChaptersPagesAndElements() {
        // The non-object entries 5, 7 and 3 and the empty element are skipped, and an element with
        // text becomes Text even when it lists glyphs. A missing title or heading becomes an empty
        // string, and the unparsed ribbon teal takes the fallback colour.
        Guide g = Guide.fromJson(JsonParser.parseString(("{'chapters':[{'title':'Chalk','ribbon':'#2B7D34','pages':["
                + "{'heading':'h','body':[{'text':'k1','glyphs':['x']},{'glyphs':['add','end'],'caption':'c'},"
                + "{'glyphs':['up']},{},5]},{'body':[]},7]},"
                + "{'ribbon':'teal'},3]}").replace('\'', '"')).getAsJsonObject());
        assertEquals(List.of(new Guide.Chapter("Chalk", 0x2B7D34, List.of(
                new Guide.Page("h", List.of(new Guide.Text("k1"), new Guide.Glyphs(List.of("add", "end"), "c"),
                        new Guide.Glyphs(List.of("up"), null))),
                new Guide.Page("", List.of()))),
                new Guide.Chapter("", 0xB08634, List.of())), g.chapters());
        assertEquals(List.of(2, 0), g.pageCounts());
    }
}
