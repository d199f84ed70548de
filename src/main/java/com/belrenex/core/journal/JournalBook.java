package com.belrenex.core.journal;

import com.belrenex.core.glyph.ChalkColor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The journal laid out as a flat run of pages: two blank front pages, then the guide chapters,
 * then one section of glyph slots per chalk colour.
 *
 * <p>No Minecraft types.
 */
public final class JournalBook {

    /**
     * One numbered slot. The id is null when the glyph has not been found.
     */
    public record Slot(String id) {}

    /**
     * A page: either a guide chapter page ({@code chapter} and {@code chapterPage} set, or
     * {@code chapterPage} {@code -1} for padding), or a page of glyph slots for a colour family
     * ({@code chapter} is {@code -1}).
     */
    public record Page(ChalkColor family, List<Slot> slots, int chapter, int chapterPage) {
        public Page { slots = List.copyOf(slots); }

        /** An empty page belonging to no chapter or family. */
        static Page blank() {
            return new Page(null, List.of(), -1, -1);
        }
    }

    private final Map<ChalkColor, Integer> totals = new EnumMap<>(ChalkColor.class);
    private final Map<ChalkColor, Integer> found = new EnumMap<>(ChalkColor.class);
    private final Map<ChalkColor, Integer> firstPage = new EnumMap<>(ChalkColor.class);
    private final List<Integer> chapterStarts = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();

    public JournalBook(Map<ChalkColor, Integer> totals, Map<ChalkColor, List<String>> found, int slotsPerPage) {
        this(List.of(), totals, found, slotsPerPage);
    }

    /**
     * @param chapterPages pages per chapter, in order; may be empty. A chapter with an odd page
     *                     count is padded so the next section starts on an even page index.
     */
    public JournalBook(List<Integer> chapterPages, Map<ChalkColor, Integer> totals, Map<ChalkColor, List<String>> found,
                       int slotsPerPage) {
        // Two blank front pages.
        pages.add(Page.blank());
        // With two front pages the first chapter starts at index 2, which is even, like every
        // later section.
        pages.add(Page.blank());
        for (int c = 0; c < chapterPages.size(); c++) {
            // Recorded before the chapter's pages are added. A zero-page chapter gets the same
            // start as whatever follows it.
            chapterStarts.add(pages.size());
            for (int p = 0; p < chapterPages.get(c); p++) {
                pages.add(new Page(null, List.of(), c, p));
            }
            // The padding page keeps chapter c with chapterPage -1. For example, three pages at
            // indices 2 to 4 get padding at 5, so the next section starts at 6.
            if (pages.size() % 2 == 1) pages.add(new Page(null, List.of(), c, -1));
        }
        // Sections follow enum declaration order, whatever the order of the maps passed in.
        for (ChalkColor family : ChalkColor.values()) {
            int total = totals.getOrDefault(family, 0);
            // A family with no positive total gets no section and no entry in totals or found, so
            // firstPageOf returns -1 for it.
            if (total <= 0) continue;

            List<String> ids = found.getOrDefault(family, List.of());
            this.totals.put(family, total);
            // Ids beyond the total are dropped below, so the found count is capped to match.
            this.found.put(family, Math.min(ids.size(), total));

            // Found slots in the given order, then empty slots for the rest up to the total.
            List<Slot> all = new ArrayList<>();
            for (String id : ids) {
                if (all.size() >= total) break;
                all.add(new Slot(id));
            }
            while (all.size() < total) all.add(new Slot(null));

            // Slots split into pages; the section is padded to an even page count.
            firstPage.put(family, pages.size());
            // slotsPerPage must be positive; zero would loop forever. For example, 10 slots at 4
            // per page give pages of 4, 4 and 2.
            for (int i = 0; i < all.size(); i += slotsPerPage) {
                // Page copies the subList, so pages do not share the backing list.
                pages.add(new Page(family, all.subList(i, Math.min(all.size(), i + slotsPerPage)), -1, -1));
            }
            // The padding page still carries the family but has no slots.
            if (pages.size() % 2 == 1) pages.add(new Page(family, List.of(), -1, -1));
        }
    }

    /**
     * Returned as a copy, so callers cannot change the layout.
     */
    public List<Page> pages() { return List.copyOf(pages); }

    /** Index of the first page of a colour family's section, or {@code -1} when it has none. */
    public int firstPageOf(ChalkColor family) {
        return firstPage.getOrDefault(family, -1);
    }

    /** Index of the first page of the given chapter, or {@code -1} when out of range. */
    public int firstPageOfChapter(int chapter) {
        return chapter >= 0 && chapter < chapterStarts.size() ? chapterStarts.get(chapter) : -1;
    }

    public int found(ChalkColor family) { return found.getOrDefault(family, 0); }

    public int total(ChalkColor family) { return totals.getOrDefault(family, 0); }

    public int found() {
        return found.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int total() {
        return totals.values().stream().mapToInt(Integer::intValue).sum();
    }

}
