/*
 * Draws a two-page journal over a book texture and lets the player page through it with buttons,
 * keys, scrolling, ribbons and a contents list. The constructor turns the server's payload into a
 * per-colour tally, an alphabetical list of found glyph ids per colour and an id-to-entry map,
 * then asks JournalBook to lay out the pages. The only navigation state is the open spread, and
 * every draw, hit test and tooltip reads the pages of that spread again. The same layout
 * arithmetic appears in the drawing code and in the matching hit tests, so a change to one must be
 * copied to the other.
 */
package com.belrenex.client;

import com.google.gson.JsonParser;
import com.belrenex.BelreNex;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.core.journal.Guide;
import com.belrenex.core.journal.JournalBook;
import com.belrenex.network.OpenJournalPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * The witch's journal: a book drawn over {@code journal.png}, holding the
 * guide chapters and the glyphs found so far, grouped by chalk colour.
 * Ribbons and a contents page jump between sections.
 *
 * <p>Every page is a {@link JournalBook.Page}, so turning, paging and clicking
 * move through guide pages, colour pages and blanks alike.
 */
public class JournalScreen extends Screen {
    /**
     * Size of the drawn book in screen pixels; the book is centred on screen from these values.
     */
    private static final ResourceLocation BOOK = BelreNex.id("textures/gui/journal.png");
    private static final int BOOK_W = 320;
    private static final int BOOK_H = 200;

    /**
     * Full size of the texture sheet, passed to blit so it can scale the 320x200 region at the
     * sheet's top-left corner correctly.
     */
    private static final int TEX_W = 512;
    private static final int TEX_H = 256;

    /**
     * Page rectangles are offsets from bookX()/bookY(); the right page starts 150 pixels after the
     * left one, and each is 146 wide.
     */
    private static final int PAGE_W = 146;
    private static final int PAGE_Y = 10;
    private static final int PAGE_H = 180;
    private static final int LEFT_PAGE_X = 12;
    private static final int RIGHT_PAGE_X = 162;

    /**
     * A family page holds a 3 by 3 grid of 42-pixel cells, each with a 32-pixel slate centred
     * across its width, so the slate starts 5 pixels into its cell.
     */
    private static final int COLS = 3;
    private static final int ROWS = 3;
    private static final int CELL_W = 42;
    private static final int CELL_H = 42;
    private static final int SLATE = 32;
    private static final int GRID_Y = 37;

    /**
     * Ribbons are 10 wide with 4 pixels between them, plus an 8-pixel break before the first
     * chalk-colour ribbon.
     */
    private static final int RIBBON_W = 10;
    private static final int RIBBON_GAP = 4;
    private static final int CHAPTER_GAP = 8;

    // Ink colours for text on the page.
    private static final int INK = 0x3b2a1a;
    private static final int INK_SOFT = 0x7a6446;
    private static final int INK_FAINT = 0xa08a64;

    /**
     * Slate colours carry full alpha already, so they go straight to fill without the alpha fix-up
     * done in text().
     */
    private static final int SLATE_FILL = 0xff2b3035;
    private static final int SLATE_EDGE = 0xff4a525a;
    private static final int SLATE_DARK = 0xff1e2226;

    /**
     * Resource path of the guide JSON, read once per screen in loadGuide().
     */
    private static final ResourceLocation GUIDE = BelreNex.id("journal/guide.json");

    private final JournalBook book;
    private final Guide guide;
    /**
     * Every entry from the payload, found or not, keyed by glyph id; a lookup that returns null
     * means the glyph is unknown to the client.
     */
    private final Map<String, OpenJournalPayload.Entry> byId = new HashMap<>();

    /**
     * Index of the open spread; it shows pages spread*2 on the left and spread*2+1 on the right.
     */
    private int spread;
    private PageButton back;
    private PageButton forward;

    /**
     * Builds all per-screen data up front; nothing here changes while the screen is open except
     * the spread.
     */
    public JournalScreen(OpenJournalPayload payload) {
        super(Component.translatable("screen.belrenex.journal"));

        Map<ChalkColor, Integer> totals = new EnumMap<>(ChalkColor.class);
        // Totals are matched to colours by position in ChalkColor.values(); extra numbers are
        // ignored and colours past the list's end get no entry.
        for (int i = 0; i < payload.totals().size() && i < ChalkColor.values().length; i++) {
            totals.put(ChalkColor.values()[i], payload.totals().get(i));
        }

        Map<ChalkColor, List<String>> found = new EnumMap<>(ChalkColor.class);
        // Sorting by translated name makes each colour's found list alphabetical in the current
        // language; on a duplicate id, the later entry replaces the earlier one in byId.
        payload.entries().stream()
                .sorted(Comparator.comparing(e -> name(e.id()).getString()))
                .forEach(e -> {
                    byId.put(e.id(), e);
                    if (e.found()) found.computeIfAbsent(color(e), k -> new ArrayList<>()).add(e.id());
                });
        // The guide must be loaded before the book, because its chapter page counts decide where
        // every later page falls.
        this.guide = loadGuide();
        // COLS * ROWS is the number of cells drawn on a family page.
        this.book = new JournalBook(guide.pageCounts(), totals, found, COLS * ROWS);
    }

    /**
     * Any failure, such as a missing resource, bad JSON or a top-level value that isn't an object,
     * is logged and replaced by Guide.EMPTY, so the journal still opens with only its glyph pages.
     */
    private static Guide loadGuide() {
        try (var reader = Minecraft.getInstance().getResourceManager().openAsReader(GUIDE)) {
            return Guide.fromJson(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            BelreNex.LOGGER.warn("Couldn't read the journal guide: {}", e.getMessage());
            return Guide.EMPTY;
        }
    }

    /**
     * floorMod wraps any int, including a negative one, onto a valid colour: with five colours, 7
     * maps to index 2 and -1 to index 4.
     */
    private static ChalkColor color(OpenJournalPayload.Entry e) {
        return ChalkColor.values()[Math.floorMod(e.color(), ChalkColor.values().length)];
    }

    private static Component name(String id) {
        return Component.translatable("glyph.belrenex." + id);
    }

    private static Component familyName(ChalkColor c) {
        return Component.translatable("journal.belrenex.chalk",
                Component.translatable("color.belrenex." + c.serializedName()));
    }

    /**
     * Integer division centres the book; on a 427-wide screen bookX is (427-320)/2 = 53.
     */
    private int bookX() {
        return (width - BOOK_W) / 2;
    }

    private int bookY() {
        // Shifted down 8 pixels; the ribbons stick out above the top edge.
        return (height - BOOK_H) / 2 + 8;
    }

    /**
     * Two pages per spread, counted with integer division.
     */
    private int spreads() {
        return book.pages().size() / 2;
    }

    @Override
    protected void init() {
        // Both buttons sit 15 pixels above the pages' bottom edge, back left of the left page's
        // centre and forward right of the right page's centre.
        int y = bookY() + PAGE_Y + PAGE_H - 15;
        back = addRenderableWidget(new PageButton(bookX() + LEFT_PAGE_X + PAGE_W / 2 - 44, y,
                false, b -> turn(-1), false));
        forward = addRenderableWidget(new PageButton(bookX() + RIGHT_PAGE_X + PAGE_W / 2 + 21, y,
                true, b -> turn(1), false));
        // Visibility depends on the spread, so it is set as soon as the buttons exist.
        updateButtons();
        // Opening the book plays the page sound too.
        pageSound();
    }

    private static void pageSound() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    /**
     * Moves by a number of spreads, clamped into 0 to spreads()-1; with no spreads the min gives
     * -1 and the max lifts it back to 0.
     */
    private void turn(int by) {
        int before = spread;
        spread = Math.max(0, Math.min(spreads() - 1, spread + by));
        // The end of the book makes no sound.
        if (spread != before) pageSound();
        updateButtons();
    }

    /**
     * Opens the spread that holds the given page, e.g. page 5 gives spread 2 (pages 4 and 5). A
     * negative page, which marks a section with no pages, does nothing.
     */
    private void goTo(int page, boolean sound) {
        if (page < 0) return;
        spread = page / 2;
        updateButtons();
        if (sound) pageSound();
    }

    /**
     * Hiding a button also blocks it from clicks, keys and scrolling, since those only press a
     * visible button.
     */
    private void updateButtons() {
        back.visible = spread > 0;
        forward.visible = spread < spreads() - 1;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Left/right arrows and PageUp/PageDown turn pages the way the buttons do.
        if (key == 262 || key == 267) {
            // The key is consumed even when the button is hidden, so at the end of the book it
            // does not reach the base screen.
            if (forward.visible) forward.onPress();
            return true;
        }
        if (key == 263 || key == 266) {
            if (back.visible) back.onPress();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling up turns back, scrolling down turns forward.
        if (sy > 0 && back.visible) back.onPress();
        else if (sy < 0 && forward.visible) forward.onPress();
        // Scrolling always counts as handled, even when nothing turns.
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the primary button navigates; ribbons are tested before contents rows, and any
        // other click falls through to the widgets.
        if (button == 0) {
            Tab tab = ribbonAt(mx, my);
            if (tab == null) tab = contentsRowAt(mx, my);
            if (tab != null) {
                goTo(tab.firstPage, true);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Order matters: the ribbons are drawn before the book so its texture covers their lower
        // ends, and the pages go on top of the texture.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        drawRibbons(g, mouseX, mouseY);
        g.blit(BOOK, bookX(), bookY(), 0, 0, BOOK_W, BOOK_H, TEX_W, TEX_H);
        for (int side = 0; side < 2; side++) {
            int index = spread * 2 + side;
            if (index >= book.pages().size()) continue;
            JournalBook.Page page = book.pages().get(index);
            int px = bookX() + (side == 0 ? LEFT_PAGE_X : RIGHT_PAGE_X);
            int py = bookY() + PAGE_Y;
            // A chapter page with no chapterPage is a blank filler and only gets an ornament; a
            // page with neither chapter nor family is front matter, whose left side is the title
            // and right side the contents.
            if (page.chapter() >= 0) {
                if (page.chapterPage() >= 0) {
                    drawGuidePage(g, guide.chapters().get(page.chapter()).pages().get(page.chapterPage()),
                            index, px, py, mouseX, mouseY);
                } else {
                    ornament(g, px + PAGE_W / 2, py + 90);
                }
            } else if (page.family() == null) {
                if (side == 0) drawTitlePage(g, px, py);
                else drawContentsPage(g, px, py, mouseX, mouseY);
            } else {
                drawFamilyPage(g, page, index, px, py, mouseX, mouseY);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it sits above the pages and the buttons.
        List<Component> tip = tooltipAt(mouseX, mouseY);
        if (tip != null) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    // --- the ribbons -------------------------------------------------------

    // One ribbon per section: guide chapters first, then the chalk colours.
    // Sections without pages get no ribbon.
    private record Tab(Component name, int rgb, int firstPage, ChalkColor family) {}

    /**
     * Built fresh on every call, in guide chapter order and then ChalkColor order, skipping any
     * section whose first page is negative.
     */
    private List<Tab> tabs() {
        List<Tab> out = new ArrayList<>();
        for (int i = 0; i < guide.chapters().size(); i++) {
            if (book.firstPageOfChapter(i) < 0) continue;
            out.add(new Tab(Component.translatable(guide.chapters().get(i).title()),
                    guide.chapters().get(i).ribbon(), book.firstPageOfChapter(i), null));
        }
        for (ChalkColor c : ChalkColor.values()) {
            if (book.firstPageOf(c) < 0) continue;
            out.add(new Tab(familyName(c), c.rgb(), book.firstPageOf(c), c));
        }
        return out;
    }

    /** The tab of the section showing: the latest whose first page is at or before this spread. */
    private Tab currentTab() {
        // Keeps the last tab whose first page is at or before the spread's left page; the spread >
        // 0 test leaves the front-matter spread with no current tab.
        Tab current = null;
        for (Tab t : tabs()) if (t.firstPage <= spread * 2 && spread > 0) current = t;
        return current;
    }

    private int ribbonX(int i) {
        List<Tab> tabs = tabs();
        // The row width includes one CHAPTER_GAP, and every colour ribbon is pushed right by it.
        // With three tabs the row is 3*14+8 = 50 wide, starting (320-50)/2 = 135 from bookX, so a
        // third tab that is a colour lands at 135+28+8 = 171.
        int width = tabs.size() * (RIBBON_W + RIBBON_GAP) + CHAPTER_GAP;
        int gap = tabs.get(i).family() != null ? CHAPTER_GAP : 0;
        return bookX() + (BOOK_W - width) / 2 + i * (RIBBON_W + RIBBON_GAP) + gap;
    }

    private void drawRibbons(GuiGraphics g, int mouseX, int mouseY) {
        List<Tab> tabs = tabs();
        Tab current = currentTab();
        Tab hovered = ribbonAt(mouseX, mouseY);
        for (int i = 0; i < tabs.size(); i++) {
            Tab c = tabs.get(i);
            int x = ribbonX(i);
            // The opened section rises highest, the hovered one less.
            int rise = c.equals(current) ? 16 : c.equals(hovered) ? 13 : 10;
            // Ribbons run from 10 to 16 pixels above the book down to 6 pixels inside it, where
            // the book texture hides them.
            int top = bookY() - rise;
            int bottom = bookY() + 6;
            int fill = 0xff000000 | c.rgb;
            int edge = 0xff000000 | darker(c.rgb, 0.55F);
            // Pointed tip, the ribbon body with its edge, a highlight sliver.
            for (int k = 0; k < 4; k++) {
                // Rows k = 0 to 3 widen by one pixel each side per step, from 2 pixels wide to 8,
                // making a point above the body; the fill starts at k = 1 so the top row is edge
                // colour only.
                g.fill(x + 4 - k, top + k, x + RIBBON_W - 4 + k, top + k + 1, edge);
                if (k > 0) g.fill(x + 5 - k, top + k, x + RIBBON_W - 5 + k, top + k + 1, fill);
            }
            g.fill(x, top + 4, x + RIBBON_W, bottom, edge);
            g.fill(x + 1, top + 4, x + RIBBON_W - 1, bottom, fill);
            // A white line at 0x40 alpha, one pixel wide, two pixels in from the left, acting as a
            // highlight.
            g.fill(x + 2, top + 4, x + 3, bottom, 0x40ffffff);
            if (c.equals(current)) {
                // The opened section's ribbon is edged in gold on both sides.
                g.fill(x - 1, top + 4, x, bottom, 0xffc9a24a);
                g.fill(x + RIBBON_W, top + 4, x + RIBBON_W + 1, bottom, 0xffc9a24a);
            }
        }
    }

    private Tab ribbonAt(double mx, double my) {
        List<Tab> tabs = tabs();
        for (int i = 0; i < tabs.size(); i++) {
            int x = ribbonX(i);
            // The hit box is the full 16 pixels above the book for every ribbon, whatever its
            // drawn rise, so a ribbon reacts before it lifts.
            if (mx >= x && mx < x + RIBBON_W && my >= bookY() - 16 && my < bookY()) return tabs.get(i);
        }
        return null;
    }

    // --- front matter ------------------------------------------------------

    private void drawTitlePage(GuiGraphics g, int px, int py) {
        // Title, rule, epigraph, owner, count and progress bar are stacked down the page at fixed
        // offsets from its top.
        int cx = px + PAGE_W / 2;
        text(g, Component.translatable("screen.belrenex.journal"), cx, py + 26, 1.6F, INK, true);
        ornament(g, cx, py + 50);
        // The epigraph wraps at 150 unscaled pixels and is drawn at GUIDE_TEXT scale, so it spans
        // about 112 pixels, 9 pixels per line.
        List<FormattedCharSequence> lines = font.split(
                Component.translatable("journal.belrenex.epigraph").withStyle(ChatFormatting.ITALIC),
                150);
        for (int i = 0; i < lines.size(); i++) textSeq(g, lines.get(i), cx, py + 60 + i * 9, GUIDE_TEXT, INK_SOFT);
        // Without a player in the world the owner line shows "?".
        String owner = Minecraft.getInstance().player == null ? "?" : Minecraft.getInstance().player.getGameProfile().getName();
        text(g, Component.translatable("journal.belrenex.owner", owner).withStyle(ChatFormatting.ITALIC),
                cx, py + 92, 0.85F, INK, true);
        text(g, Component.translatable("screen.belrenex.journal.count", book.found(), book.total()),
                cx, py + 124, 0.85F, INK, true);
        // Filled from purple to gold in proportion to found over total.
        progressBar(g, cx - 50, py + 136, 100, 6, book.found(), book.total(), 0xff8e5bb0, 0xffc9a24a);
        ornament(g, cx, py + 158);
    }

    /**
     * Rows are 12 pixels apart, and colour rows sit 4 pixels lower to set them apart from
     * chapters, e.g. row 2 as a colour is at py+28+24+4 = py+56.
     */
    private int contentsRowY(int py, int i) {
        return py + 28 + i * 12 + (tabs().get(i).family() != null ? 4 : 0);
    }

    private void drawContentsPage(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        text(g, Component.translatable("journal.belrenex.contents"), px + PAGE_W / 2, py + 12,
                1.2F, INK, true);
        List<Tab> tabs = tabs();
        Tab hovered = contentsRowAt(mouseX, mouseY);
        for (int i = 0; i < tabs.size(); i++) {
            Tab t = tabs.get(i);
            int y = contentsRowY(py, i);
            int x = px + 12;
            if (t.equals(hovered)) g.fill(x - 3, y - 2, px + PAGE_W - 9, y + 11, 0x207a6446);
            // A colour swatch beside each row.
            g.fill(x, y, x + 8, y + 8, 0xff000000 | darker(t.rgb, 0.55F));
            g.fill(x + 1, y + 1, x + 7, y + 7, 0xff000000 | t.rgb);
            text(g, t.name, x + 12, y, 0.8F, INK, false);
            if (t.family == null) {
                // The number is firstPage - 1, the same number the page's own footer prints, so
                // the title page itself would be 0.
                String at = "p. " + (t.firstPage - 1);
                text(g, Component.literal(at).withStyle(ChatFormatting.ITALIC),
                        px + PAGE_W - 12 - (int) (font.width(at) * 0.7F), y + 1, 0.7F, INK_SOFT, false);
            } else {
                ChalkColor c = t.family;
                String count = book.found(c) + "/" + book.total(c);
                // Text is right-aligned by its width times 0.7, because it is drawn at 0.7 scale.
                text(g, Component.literal(count), px + PAGE_W - 12 - (int) (font.width(count) * 0.7F),
                        y + 1, 0.7F, INK_SOFT, false);
                // A one-pixel bar under the row name, in a slightly darkened colour; fillTo 0
                // makes progressBar use a solid fill.
                progressBar(g, x + 12, y + 8, 110, 1, book.found(c), book.total(c),
                        0xff000000 | darker(c.rgb(), 0.85F), 0);
            }
        }
    }

    private Tab contentsRowAt(double mx, double my) {
        // The contents are only drawn on spread 0, on the right page, so rows only take clicks
        // there.
        if (spread != 0) return null;
        int px = bookX() + RIGHT_PAGE_X;
        int py = bookY() + PAGE_Y;
        List<Tab> tabs = tabs();
        for (int i = 0; i < tabs.size(); i++) {
            int y = contentsRowY(py, i);
            if (mx >= px + 9 && mx < px + PAGE_W - 9 && my >= y - 2 && my < y + 10) return tabs.get(i);
        }
        return null;
    }

    // --- a page of the guide ----------------------------------------------

    private static final float GUIDE_TEXT = 0.75F;
    private static final float CAPTION_TEXT = 0.65F;
    private static final int CAPTION_LINE = 6;
    private static final int PICTURE = 20; // a small slate: glyph-grid scale
    private static final int PICTURE_GAP = 3;

    private void drawGuidePage(GuiGraphics g, Guide.Page page, int index, int px, int py, int mouseX, int mouseY) {
        // The heading is drawn at full size; body text is scaled down.
        text(g, Component.translatable(page.heading()), px + 12, py + 10, 1.0F, INK, false);
        g.fill(px + 12, py + 21, px + PAGE_W - 12, py + 22, 0xffb08634);
        int y = py + 27;
        // Lines wrap at (146-24)/0.75 = 162 unscaled pixels, which fills 122 pixels once scaled
        // down.
        int wrap = (int) ((PAGE_W - 24) / GUIDE_TEXT);
        for (Guide.Element e : page.body()) {
            if (e instanceof Guide.Text t) {
                for (FormattedCharSequence line : font.split(Component.translatable(t.key()), wrap)) {
                    g.pose().pushPose();
                    g.pose().translate(px + 12, y, 0);
                    g.pose().scale(GUIDE_TEXT, GUIDE_TEXT, 1);
                    g.drawString(font, line, 0, 0, 0xff3b2a1a, false);
                    g.pose().popPose();
                    y += 7;
                }
                // Each text line takes 7 pixels, and 4 more pixels follow every paragraph.
                y += 4;
            } else if (e instanceof Guide.Glyphs gl) {
                int n = gl.ids().size();
                // The row is centred on the page: three pictures need 3*20+2*3 = 66 pixels, so the
                // first starts 40 pixels into the page.
                int rowW = n * PICTURE + (n - 1) * PICTURE_GAP;
                int x = px + (PAGE_W - rowW) / 2;
                for (String id : gl.ids()) {
                    OpenJournalPayload.Entry entry = byId.get(id);
                    boolean hover = mouseX >= x && mouseX < x + PICTURE && mouseY >= y && mouseY < y + PICTURE;
                    picture(g, x, y, entry, hover);
                    x += PICTURE + PICTURE_GAP;
                }
                y += PICTURE + PICTURE_GAP;
                for (FormattedCharSequence line : captionLines(gl)) {
                    g.pose().pushPose();
                    // Each caption line is centred by moving left half its scaled width before
                    // scaling.
                    g.pose().translate(px + PAGE_W / 2.0F - font.width(line) * CAPTION_TEXT / 2.0F, y, 0);
                    g.pose().scale(CAPTION_TEXT, CAPTION_TEXT, 1);
                    g.drawString(font, line, 0, 0, 0xff7a6446, false);
                    g.pose().popPose();
                    y += CAPTION_LINE;
                }
                // A caption adds one pixel more below it; pictureAt adds the same amounts so its
                // hit areas follow this layout.
                if (gl.caption() != null) y++;
                y += 4;
            }
        }
        text(g, Component.literal("~ " + (index - 1) + " ~"), px + PAGE_W / 2, py + PAGE_H - 12,
                0.7F, INK_FAINT, true);
    }

    private List<FormattedCharSequence> captionLines(Guide.Glyphs gl) {
        if (gl.caption() == null) return List.of();
        return font.split(Component.translatable(gl.caption()).withStyle(ChatFormatting.ITALIC),
                (int) ((PAGE_W - 24) / CAPTION_TEXT));
    }

    /** One picture in a row: the glyph in its colour, or an empty slate. */
    private void picture(GuiGraphics g, int x, int y, OpenJournalPayload.Entry e, boolean hover) {
        g.fill(x + 1, y + 1, x + PICTURE + 1, y + PICTURE + 1, 0x40000000);
        g.fill(x, y, x + PICTURE, y + PICTURE, hover ? 0xffc9a24a : SLATE_EDGE);
        g.fill(x + 1, y + 1, x + PICTURE - 1, y + PICTURE - 1, SLATE_FILL);
        if (e == null) return; // unknown glyph: the slate stays empty
        ChalkColor c = color(e);
        int spacing = 4;
        int n = GlyphGrid.SIZE;
        int ox = x + (PICTURE - spacing * (n - 1)) / 2;
        int oy = y + (PICTURE - spacing * (n - 1)) / 2;
        GlyphMask mask = new GlyphMask(e.low(), e.high());
        int colour = 0xff000000 | c.rgb();
        for (int s = 0; s < GlyphGrid.SEGMENT_COUNT; s++) {
            if (!mask.has(s)) continue;
            int[] p = GlyphGrid.endpoints(s);
            GlyphDrawScreen.line(g, ox + p[0] * spacing + 0.5F, oy + p[1] * spacing + 0.5F,
                    ox + p[2] * spacing + 0.5F, oy + p[3] * spacing + 0.5F, 1.2F, colour);
        }
    }

    /**
     * Returns the entry of the guide picture under the cursor on either page of the spread, or
     * null over a blank slate whose id has no entry.
     */
    private OpenJournalPayload.Entry pictureAt(int mx, int my) {
        for (int side = 0; side < 2; side++) {
            int index = spread * 2 + side;
            if (index >= book.pages().size()) continue;
            JournalBook.Page page = book.pages().get(index);
            // Only real guide pages can hold pictures; fillers, front matter and family pages are
            // skipped.
            if (page.chapter() < 0 || page.chapterPage() < 0) continue;
            Guide.Page gp = guide.chapters().get(page.chapter()).pages().get(page.chapterPage());
            int px = bookX() + (side == 0 ? LEFT_PAGE_X : RIGHT_PAGE_X);
            int py = bookY() + PAGE_Y;
            // Mirrors the layout in drawGuidePage so the hit areas match the pictures.
            int y = py + 27;
            int wrap = (int) ((PAGE_W - 24) / GUIDE_TEXT);
            for (Guide.Element e : gp.body()) {
                if (e instanceof Guide.Text t) {
                    y += font.split(Component.translatable(t.key()), wrap).size() * 7 + 4;
                } else if (e instanceof Guide.Glyphs gl) {
                    int n = gl.ids().size();
                    int x = px + (PAGE_W - (n * PICTURE + (n - 1) * PICTURE_GAP)) / 2;
                    for (String id : gl.ids()) {
                        if (mx >= x && mx < x + PICTURE && my >= y && my < y + PICTURE) return byId.get(id);
                        x += PICTURE + PICTURE_GAP;
                    }
                    y += PICTURE + PICTURE_GAP + captionLines(gl).size() * CAPTION_LINE
                            + (gl.caption() != null ? 1 : 0) + 4;
                }
            }
        }
        return null;
    }

    // --- family pages: the slate covers -----------------------------------

    private void drawFamilyPage(GuiGraphics g, JournalBook.Page page, int index, int px, int py, int mouseX, int mouseY) {
        ChalkColor c = page.family();
        boolean first = book.firstPageOf(c) == index;
        text(g, familyName(c), px + 12, py + 10, 1.0F, INK, false);
        String count = book.found(c) + "/" + book.total(c);
        text(g, Component.literal(count), px + PAGE_W - 12 - (int) (font.width(count) * 0.75F),
                py + 11, 0.75F, INK_SOFT, false);
        g.fill(px + 12, py + 20, px + 72, py + 23, 0xff000000 | darker(c.rgb(), 0.55F));
        g.fill(px + 12, py + 21, px + 71, py + 22, 0xff000000 | c.rgb());
        text(g, Component.translatable("journal.belrenex.family." + c.serializedName())
                .withStyle(ChatFormatting.ITALIC), px + 12, py + 26, 0.7F, first ? INK_SOFT : INK_FAINT, false);

        List<JournalBook.Slot> slots = page.slots();
        for (int i = 0; i < slots.size(); i++) {
            // Cells fill left to right, then top to bottom: slot 4 sits in column 1, row 1, at
            // px+52 and GRID_Y+42.
            int cx = px + 10 + (i % COLS) * CELL_W;
            int cy = py + GRID_Y + (i / COLS) * CELL_H;
            // The slate is centred across its cell; the hover test covers only the slate, not the
            // label below it.
            int sx = cx + (CELL_W - SLATE) / 2;
            boolean hover = mouseX >= sx && mouseX < sx + SLATE && mouseY >= cy && mouseY < cy + SLATE;
            String id = slots.get(i).id();
            // An empty slot and an id missing from byId both reach slate() as null and are drawn
            // as undiscovered.
            slate(g, sx, cy, c, id == null ? null : byId.get(id), hover);
            Component label = id == null ? Component.literal("· · ·") : name(id);
            text(g, trim(label, 70), cx + CELL_W / 2, cy + SLATE + 3, 0.6F,
                    id == null ? INK_FAINT : INK, true);
        }
        text(g, Component.literal("~ " + (index - 1) + " ~"), px + PAGE_W / 2, py + PAGE_H - 12,
                0.7F, INK_FAINT, true);
    }

    /** A slate cover: the spell shown only once found, and always in its colour. */
    private void slate(GuiGraphics g, int x, int y, ChalkColor c, OpenJournalPayload.Entry e, boolean hover) {
        g.fill(x + 1, y + 1, x + SLATE + 1, y + SLATE + 1, 0x40000000);
        g.fill(x, y, x + SLATE, y + SLATE, hover ? 0xffc9a24a : SLATE_EDGE);
        // An undiscovered slate gets the darker fill, dimmer dots and a "?" instead of a glyph.
        g.fill(x + 1, y + 1, x + SLATE - 1, y + SLATE - 1, e == null ? SLATE_DARK : SLATE_FILL);

        int n = GlyphGrid.SIZE;
        int spacing = 6;
        int ox = x + (SLATE - spacing * (n - 1)) / 2;
        int oy = y + (SLATE - spacing * (n - 1)) / 2;
        // Draws one-pixel dots for the n by n grid points, spaced 6 apart and centred in the
        // slate, where d % n is the column and d / n the row.
        for (int d = 0; d < n * n; d++)
            g.fill(ox + (d % n) * spacing, oy + (d / n) * spacing, ox + (d % n) * spacing + 1,
                    oy + (d / n) * spacing + 1, e == null ? 0x30ffffff : 0x50ffffff);
        if (e == null) {
            text(g, Component.literal("?"), x + SLATE / 2 + 0.5F, y + SLATE / 2 - 5, 1.2F,
                    0x60000000 | c.rgb(), true);
            return;
        }

        int chalk = 0xff000000 | c.rgb();
        int glow = 0x50000000 | c.rgb();
        GlyphMask mask = new GlyphMask(e.low(), e.high());
        // Two passes over the same segments: a wide translucent stroke first as a glow, then a
        // narrow opaque stroke on top.
        for (int pass = 0; pass < 2; pass++) {
            for (int s = 0; s < GlyphGrid.SEGMENT_COUNT; s++) {
                if (!mask.has(s)) continue;
                int[] p = GlyphGrid.endpoints(s);
                GlyphDrawScreen.line(g, ox + p[0] * spacing + 0.5F, oy + p[1] * spacing + 0.5F,
                        ox + p[2] * spacing + 0.5F, oy + p[3] * spacing + 0.5F,
                        pass == 0 ? 3.4F : 1.6F, pass == 0 ? glow : chalk);
            }
        }
    }

    // --- tooltips ----------------------------------------------------------

    private List<Component> tooltipAt(int mx, int my) {
        // Tooltips are tried in order: ribbons, then guide pictures, then family slots; the first
        // hit wins and null means no tooltip.
        Tab ribbon = ribbonAt(mx, my);
        if (ribbon != null) {
            Component title = ribbon.name.copy().withStyle(s -> s.withColor(ribbon.rgb));
            return ribbon.family == null
                    ? List.of(title)
                    : List.of(title, Component.literal(book.found(ribbon.family) + "/" + book.total(ribbon.family))
                            .withStyle(ChatFormatting.GRAY));
        }
        // For a picture the colour comes from the entry itself, not from a page.
        OpenJournalPayload.Entry pictured = pictureAt(mx, my);
        if (pictured != null) {
            return List.of(
                    name(pictured.id()).copy().withStyle(s -> s.withColor(color(pictured).rgb())),
                    Component.translatable("glyph.belrenex." + pictured.id() + ".desc").withStyle(ChatFormatting.GRAY));
        }
        for (int side = 0; side < 2; side++) {
            int index = spread * 2 + side;
            if (index >= book.pages().size()) continue;
            JournalBook.Page page = book.pages().get(index);
            if (page.family() == null) continue;
            int px = bookX() + (side == 0 ? LEFT_PAGE_X : RIGHT_PAGE_X);
            int py = bookY() + PAGE_Y;
            for (int i = 0; i < page.slots().size(); i++) {
                int cx = px + 10 + (i % COLS) * CELL_W;
                int cy = py + GRID_Y + (i / COLS) * CELL_H;
                int sx = cx + (CELL_W - SLATE) / 2;
                // Same cell and slate arithmetic as drawFamilyPage, so the tooltip area matches
                // the drawn slate exactly.
                if (mx < sx || mx >= sx + SLATE || my < cy || my >= cy + SLATE) continue;
                String id = page.slots().get(i).id();
                if (id == null) return List.of(
                        Component.translatable("journal.belrenex.undiscovered").withStyle(ChatFormatting.GRAY),
                        Component.translatable("journal.belrenex.undiscovered.hint").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                return List.of(
                        name(id).copy().withStyle(s -> s.withColor(page.family().rgb())),
                        Component.translatable("glyph.belrenex." + id + ".desc").withStyle(ChatFormatting.GRAY),
                        familyName(page.family()).copy().withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
        }
        return null;
    }

    // --- text helpers ------------------------------------------------------

    private void text(GuiGraphics g, Component c, float x, float y, float scale, int rgb, boolean centered) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        // A colour with a zero alpha byte is made opaque, so the ink constants work as given; a
        // colour that already carries alpha, like the translucent "?", keeps it.
        int color = rgb >>> 24 == 0 ? 0xff000000 | rgb : rgb;
        g.drawString(font, c, centered ? -font.width(c) / 2 : 0, 0, color, false);
        g.pose().popPose();
    }

    private void textSeq(GuiGraphics g, FormattedCharSequence s, float cx, float y, float scale, int rgb) {
        g.pose().pushPose();
        g.pose().translate(cx, y, 0);
        g.pose().scale(scale, scale, 1);
        // Centred on cx by shifting half the unscaled width, applied after the scale, and always
        // drawn opaque.
        g.drawString(font, s, -font.width(s) / 2, 0, 0xff000000 | rgb, false);
        g.pose().popPose();
    }

    /**
     * Shortens c until its text plus an ellipsis fits maxWidth, keeping at least one character;
     * the result is a plain literal, so the style of c is not kept.
     */
    private Component trim(Component c, int maxWidth) {
        if (font.width(c) <= maxWidth) return c;
        String s = c.getString();
        while (s.length() > 1 && font.width(s + "…") > maxWidth) s = s.substring(0, s.length() - 1);
        return Component.literal(s + "…");
    }

    private void ornament(GuiGraphics g, int cx, int y) {
        // A short rule on each side of a small centre mark.
        int gold = 0xffb08634;
        g.fill(cx - 34, y, cx - 5, y + 1, gold);
        g.fill(cx + 5, y, cx + 34, y + 1, gold);
        g.fill(cx - 1, y - 2, cx + 1, y + 3, gold);
        g.fill(cx - 2, y - 1, cx + 2, y + 2, gold);
    }

    private void progressBar(GuiGraphics g, int x, int y, int w, int h, int found, int total, int fillFrom, int fillTo) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0x603b2a1a);
        g.fill(x, y, x + w, y + h, 0x30ffffff);
        // Filled width is rounded from w*found/total, e.g. 100*3/7 = 42.86 gives 43; a total of
        // zero or less shows an empty bar.
        int filled = total <= 0 ? 0 : Math.round((float) w * found / total);
        if (filled <= 0) return;
        // A fillTo of 0 selects a solid fill in fillFrom; any other value draws a gradient from
        // fillFrom to fillTo.
        if (fillTo == 0) g.fill(x, y, x + filled, y + h, fillFrom);
        else g.fillGradient(x, y, x + filled, y + h, fillFrom, fillTo);
    }

    /**
     * Scales each channel by f and truncates, e.g. 0xff*0.55 gives 140 (0x8c); the alpha byte is
     * dropped, so callers OR in 0xff000000 themselves.
     */
    private static int darker(int rgb, float f) {
        int r = (int) (((rgb >> 16) & 0xff) * f);
        int gg = (int) (((rgb >> 8) & 0xff) * f);
        int b = (int) ((rgb & 0xff) * f);
        return (r << 16) | (gg << 8) | b;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the journal is open.
        return false;
    }
}
