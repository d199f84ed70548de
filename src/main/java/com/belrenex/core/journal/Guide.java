package com.belrenex.core.journal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The journal's guide content: chapters of pages, each page a heading and a body.
 *
 * <p>No Minecraft types, so the mapping below is testable without one.
 */
public record Guide(List<Chapter> chapters) {

    public static final Guide EMPTY = new Guide(List.of());

    public Guide {
        // Copied so the guide cannot change through the caller's list; List.copyOf also rejects
        // null chapters.
        chapters = List.copyOf(chapters);
    }

    /** A chapter: its title, ribbon colour as packed RGB, and pages. */
    public record Chapter(String title, int ribbon, List<Page> pages) {
        public Chapter { pages = List.copyOf(pages); }
    }

    /**
     * A single guide page: a heading and its body elements.
     *
     * <p>Two kinds of element, {@code text} (a key) and {@code glyphs} (a row of glyph ids with an
     * optional caption).
     */
    public record Page(String heading, List<Element> body) {
        public Page { body = List.copyOf(body); }
    }

    /** One element of a page body. */
    public sealed interface Element permits Text, Glyphs {}

    public record Text(String key) implements Element {}

    public record Glyphs(List<String> ids, String caption) implements Element {
        public Glyphs { ids = List.copyOf(ids); }
    }
    /**
     * Pages per chapter, in order.
     */
    public List<Integer> pageCounts() {
        // Same order as chapters, which is the shape JournalBook's chapterPages parameter takes.
        return chapters.stream().map(c -> c.pages().size()).toList();
    }

    /**
     * Parses the JSON. Non-object entries and missing arrays are skipped rather than failing the
     * whole guide.
     */
    public static Guide fromJson(JsonObject json) {
        List<Chapter> chapters = new ArrayList<>();
        for (JsonElement c : array(json, "chapters")) {
            if (!(c instanceof JsonObject chapter)) {
                continue;
            }
            List<Page> pages = new ArrayList<>();
            for (JsonElement p : array(chapter, "pages")) {
                if (!(p instanceof JsonObject page)) continue;
                List<Element> body = new ArrayList<>();
                for (JsonElement e : array(page, "body")) {
                    if (!(e instanceof JsonObject el)) continue;
                    // When an element has both keys, text wins; an element with neither key is
                    // dropped.
                    if (el.has("text")) body.add(new Text(el.get("text").getAsString()));
                    else if (el.has("glyphs")) {
                        List<String> ids = new ArrayList<>();
                        for (JsonElement id : array(el, "glyphs")) ids.add(id.getAsString());
                        // The caption is null, not empty, when the key is absent.
                        body.add(new Glyphs(ids, el.has("caption") ? el.get("caption").getAsString() : null));
                    }
                }
                // A missing or non-primitive heading becomes an empty string, so a page is never
                // dropped for lack of one.
                pages.add(new Page(string(page, "heading"), body));
            }
            chapters.add(new Chapter(string(chapter, "title"), color(string(chapter, "ribbon")), pages));
        }
        return new Guide(chapters);
    }

    private static JsonArray array(JsonObject o, String key) {
        // A missing key or a non-array value reads as an empty array, so the loops above skip it.
        return o.get(key) instanceof JsonArray a ? a : new JsonArray();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys, nulls, objects and arrays all read as an empty string.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** "#2B7D34" (or bare hex) to packed RGB; an unparseable ribbon gets a default colour. */
    private static int color(String hex) {
        try {
            // The mask keeps the low 24 bits, so "#2B7D34" gives 0x2B7D34 and "-1" gives 0xFFFFFF.
            // A missing ribbon reads as an empty string, which does not parse, so it also gets the
            // default.
            return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0xB08634;
        }
    }
}
