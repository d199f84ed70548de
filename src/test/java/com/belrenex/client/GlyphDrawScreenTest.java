/*
 * Drives the glyph drawing screen with mouse events and checks that the server gains a matching
 * glyph. Using green chalk on a stone floor opens the screen. The test then drags an L through the
 * grid while building the expected mask segment by segment, and presses Done. The stored glyph
 * must be green and must equal the drawn mask once turned back to screen orientation, and the
 * chalk must have taken one point of damage.
 */
package com.belrenex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

class GlyphDrawScreenTest {
    @Test
    void drawingOnTheScreenPlacesTheGlyph() {
        HostExample.start();
        BlockPos floor = new BlockPos(0, 0, 0), target = floor.above();
        HostExample.level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        HostExample.player.setPos(0.5, 1, 2.5);
        // The server player and the client player each hold their own stack; the copy keeps the
        // server stack's damage separate for the final check.
        ItemStack chalk = new ItemStack(ModItems.chalk(ChalkColor.GREEN).get());
        HostExample.player.setItemInHand(InteractionHand.MAIN_HAND, chalk);
        HostExample.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, chalk.copy());

        // Clicking the floor's top face on the client is what opens the drawing screen.
        HostExample.localPlayer.getMainHandItem().useOn(new UseOnContext(HostExample.localPlayer,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        Screen screen = assertInstanceOf(GlyphDrawScreen.class, Minecraft.getInstance().screen);

        // An L: down the left column from the top dot, then along the bottom row.
        int[][] dots = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 4}, {2, 4}};
        // Pressing on the first dot starts the stroke; each later drag extends it to the next dot.
        screen.mouseClicked(dotX(screen, dots[0][0]), dotY(screen, dots[0][1]), 0);
        GlyphMask expected = GlyphMask.EMPTY;
        for (int i = 1; i < dots.length; i++) {
            screen.mouseDragged(dotX(screen, dots[i][0]), dotY(screen, dots[i][1]), 0, 32, 0);
            // Each step adds the segment between consecutive dots, mirroring what the drag should
            // record; for example (0,0)-(0,1) is the first of six segments.
            expected = expected.with(GlyphGrid.segment(dots[i - 1][0], dots[i - 1][1], dots[i][0], dots[i][1]));
        }
        screen.mouseReleased(dotX(screen, 2), dotY(screen, 4), 0);
        screen.tick();
        // Done is the third of four 74-wide buttons centred 24 pixels below the grid.
        screen.mouseClicked(screen.width / 2 - 154 + 156 + 37, dotY(screen, 4) + 24 + 10, 0);

        // A closed screen shows that Done was handled.
        assertNull(Minecraft.getInstance().screen);
        GlyphBlockEntity glyph = assertInstanceOf(GlyphBlockEntity.class, HostExample.level.getBlockEntity(target));
        assertEquals(ChalkColor.GREEN, glyph.color());
        // The stored world mask is turned back through the glyph's facing so it can be compared
        // with the mask as drawn.
        assertEquals(expected, glyph.facing().toScreen(glyph.worldMask()));
        // One draw costs one point of chalk durability.
        assertEquals(1, HostExample.player.getMainHandItem().getDamageValue());
    }

    // The screen's grid: 5x5 dots 32 apart, centred, raised 14 pixels for the buttons.
    private static int dotX(Screen s, int x) {
        // Dots sit 64 pixels either side of centre, 32 apart; a 320-wide screen gives x = 96, 128,
        // 160, 192, 224.
        return s.width / 2 - 64 + x * 32;
    }

    private static int dotY(Screen s, int y) {
        // Same spacing vertically, moved up 14 pixels; a 240-high screen gives 42 for the top row
        // and 170 for the bottom.
        return s.height / 2 - 64 - 14 + y * 32;
    }
}
