/*
 * Opens the journal by using the item and reads the text each page renders. The front page must
 * show the title, the owner, a found-of-total count over non-hidden glyphs, and contents entries.
 * Clicking the forward arrow must turn the page, and arrow-key presses must reach the Gold Chalk
 * page. That page must list only starter gold glyphs and show the marker for unfound ones.
 */
package com.belrenex.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.journal.StarterGlyphs;
import com.belrenex.data.GlyphData;
import com.belrenex.registry.ModItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

class JournalScreenTest {
    @Test
    void usingTheJournalOpensItsPages() {
        HostExample.start();
        HostExample.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GLYPH_JOURNAL.get()));
        // Using the item reaches GlyphJournal.open on the server, and the host then shows the
        // screen on the client.
        HostExample.player.getMainHandItem().use(HostExample.level, HostExample.player, InteractionHand.MAIN_HAND);
        Screen screen = assertInstanceOf(JournalScreen.class, Minecraft.getInstance().screen);

        // Hidden glyphs are left out of both the total and the pages.
        List<GlyphDef> visible = GlyphData.registry().all().stream().filter(d -> !d.hidden()).toList();
        // A fresh player is expected to know exactly the starter glyphs, so the starters give the
        // found count.
        long starters = visible.stream().filter(StarterGlyphs::isStarter).count();
        String front = render(screen);
        assertTrue(front.contains("Glyph Journal"), front);
        assertTrue(front.contains("Kept by Dev"), front);
        // For example, 5 starters among 30 visible glyphs must read "5 of 30 glyphs found".
        assertTrue(front.contains(starters + " of " + visible.size() + " glyphs found"), front);
        assertTrue(front.contains("Contents") && front.contains("Rings") && front.contains("Gold Chalk"), front);

        // The forward arrow's top row (book 320x200 centred, 8 down; right page at 162, arrow at its middle + 21,
        // PAGE_Y 10 + PAGE_H 180 - 15) turns the page rather than opening the last contents row.
        int arrowX = (screen.width - 320) / 2 + 162 + 73 + 21, arrowY = (screen.height - 200) / 2 + 8 + 175;
        // The true result shows the click was handled, and the guide text below shows it turned
        // the page.
        assertTrue(screen.mouseClicked(arrowX + 1, arrowY, 0));
        String guide = render(screen);
        assertTrue(guide.contains("Drawing a Ring"), guide);
        assertTrue(guide.contains(text("guide.belrenex.ring.text0")), guide);

        List<GlyphDef> gold = visible.stream().filter(d -> d.color() == ChalkColor.GOLD).toList();
        List<GlyphDef> goldFound = gold.stream().filter(StarterGlyphs::isStarter).toList();
        String page = guide;
        // Key 262 is GLFW's right arrow; the 40-press bound stops the loop if the gold page never
        // appears.
        for (int i = 0; i < 40 && !page.contains("Who the spell is about"); i++) {
            screen.keyPressed(262, 0, 0);
            page = render(screen);
        }
        // The page counts found gold glyphs over all visible gold glyphs, for example "2/6".
        assertTrue(page.contains("Gold Chalk") && page.contains(goldFound.size() + "/" + gold.size()), page);
        for (GlyphDef d : goldFound) assertTrue(page.contains(text("glyph.belrenex." + d.id())), page);
        // The placeholder can only be checked while some gold glyph is still unfound.
        assertTrue(goldFound.size() < gold.size() && page.contains("· · ·"), page);
    }

    /**
     * Renders with the mouse at 0,0 and joins every drawn string with spaces for contains checks.
     */
    private static String render(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        screen.render(g, 0, 0, 0);
        return String.join(" ", g.drawnText());
    }

    private static String text(String key) {
        // Resolves a translation key to the text the screen would show.
        return Component.translatable(key).getString();
    }
}
