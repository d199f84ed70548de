/*
 * Lets the player draw a glyph on a 5x5 dot grid and send it to the server. Pressing on a dot
 * starts a stroke. Dragging onto a dot that GlyphGrid.segment joins to the last dot adds that
 * segment, and releasing appends the stroke to a list that Undo and Clear edit. The mask that is
 * drawn and sent is the OR of all finished strokes plus the stroke in progress. Done sends it with
 * the target and hand only when it is non-empty, then closes.
 */
package com.belrenex.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.network.DrawGlyphPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Click and drag between grid dots to draw strokes; each move between two dots that
 * {@link GlyphGrid#segment} joins adds that segment to the current stroke.
 */
public class GlyphDrawScreen extends Screen {
    /**
     * SPAN is 4 × 32 = 128 px. The hit radius is 16 - 5 = 11 px, so hit circles of dots 32 apart
     * never overlap and dotAt can match at most one dot.
     */
    private static final int N = 5;
    private static final int SPACING = 32;
    private static final int SPAN = (N - 1) * SPACING;
    private static final int DOT_HIT_RADIUS = (SPACING / 2) - 5;

    private final BlockPos target;
    private final InteractionHand hand;
    private final ChalkColor color;
    private final List<GlyphMask> strokes = new ArrayList<>();
    private GlyphMask currentStroke = GlyphMask.EMPTY;
    /**
     * -1 means no stroke is in progress. Otherwise this holds the last dot the stroke reached.
     */
    private int currentDot = -1;
    private Button doneButton;

    public GlyphDrawScreen(BlockPos target, InteractionHand hand, ChalkColor color) {
        super(Component.translatable("screen.belrenex.draw_glyph",
                Component.translatable("color.belrenex." + color.serializedName())));
        this.target = target;
        this.hand = hand;
        this.color = color;
    }

    private int gridLeft() {
        return width / 2 - SPAN / 2;
    }

    private int gridTop() {
        // The grid is raised 14 px from center to leave room for the button row below it.
        return height / 2 - SPAN / 2 - 14;
    }

    private int dotX(int dot) {
        // Dots are numbered row by row. For example, dot 12 is column 2, row 2, the center dot,
        // which render draws slightly larger.
        return gridLeft() + (dot % N) * SPACING;
    }

    private int dotY(int dot) {
        return gridTop() + (dot / N) * SPACING;
    }

    private int dotAt(double mx, double my) {
        for (int d = 0; d < N * N; d++) {
            double dx = mx - dotX(d), dy = my - dotY(d);
            // Squared distances are compared, so the 11 px radius becomes 121.
            if (dx * dx + dy * dy <= DOT_HIT_RADIUS * DOT_HIT_RADIUS) return d;
        }
        return -1;
    }

    /**
     * The mask is rebuilt on each call, and tick, render and confirm all use it.
     */
    private GlyphMask mask() {
        GlyphMask m = currentStroke;
        for (GlyphMask s : strokes) {
            m = m.or(s);
        }
        return m;
    }

    @Override
    protected void init() {
        int y = gridTop() + SPAN + 24;
        // Four 74 px buttons with 4 px gaps span 308 px, so starting 154 px left of center centers
        // the row.
        int x = width / 2 - 154;
        addRenderableWidget(Button.builder(Component.translatable("screen.belrenex.undo"),
                b -> { if (!strokes.isEmpty()) strokes.remove(strokes.size() - 1); })
                .bounds(x, y, 74, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.belrenex.clear"),
                b -> strokes.clear()).bounds(x + 78, y, 74, 20).build());
        doneButton = addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> confirm())
                .bounds(x + 156, y, 74, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(x + 234, y, 74, 20).build());
    }

    private void confirm() {
        GlyphMask mask = mask();
        if (!mask.isEmpty()) {
            // An empty mask sends nothing, but the screen closes either way.
            PacketDistributor.sendToServer(new DrawGlyphPayload(target, mask, hand));
        }
        onClose();
    }

    @Override
    public void tick() {
        if (doneButton != null) {
            // The Done button's enabled state is refreshed once per tick, not on every edit.
            doneButton.active = !mask().isEmpty();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int dot = dotAt(mx, my);
            if (dot >= 0) {
                // A left press on a dot starts a fresh stroke. A press anywhere else goes to
                // super, so the buttons still receive clicks.
                currentDot = dot;
                currentStroke = GlyphMask.EMPTY;
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        if (currentDot >= 0) {
            int dot = dotAt(mx, my);
            if (dot >= 0 && dot != currentDot) {
                int seg = GlyphGrid.segment(currentDot % N, currentDot / N, dot % N, dot / N);
                // Dragging onto a dot that GlyphGrid does not join to the current dot adds nothing
                // and keeps currentDot, so the stroke can go on from the last joined dot.
                if (seg >= 0) {
                    currentStroke = currentStroke.with(seg);
                    currentDot = dot;
                }
            }
            // While a stroke is active, every drag is consumed here.
            return true;
        }
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (currentDot >= 0) {
            // A stroke that never left its first dot is dropped. Undo removes one whole stroke per
            // click.
            if (!currentStroke.isEmpty()) strokes.add(currentStroke);
            currentStroke = GlyphMask.EMPTY;
            currentDot = -1;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int pad = 22;
        // The panel behind the grid extends 22 px past the outer dots and is drawn
        // semi-transparent.
        g.fill(gridLeft() - pad, gridTop() - pad, gridLeft() + SPAN + pad, gridTop() + SPAN + pad, 0xC0101018);
        g.drawCenteredString(font, title, width / 2, gridTop() - pad - 14, 0xFFFFFF);

        int chalk = 0xFF000000 | color.rgb();
        GlyphMask mask = mask();
        for (int s = 0; s < GlyphGrid.SEGMENT_COUNT; s++) {
            if (!mask.has(s)) continue;
            int[] ends = GlyphGrid.endpoints(s);
            // The endpoints are grid coordinates (x1, y1, x2, y2), turned into dot indices as x +
            // y × N.
            line(g, dotX(ends[0] + ends[1] * N), dotY(ends[0] + ends[1] * N),
                    dotX(ends[2] + ends[3] * N), dotY(ends[2] + ends[3] * N), 5f, chalk);
        }
        if (currentDot >= 0) {
            // A thin rubber-band line runs from the current dot to the cursor in the chalk color
            // at half alpha.
            line(g, dotX(currentDot), dotY(currentDot), mouseX, mouseY, 2f, (chalk & 0xFFFFFF) | 0x80000000);
        }

        int hovered = dotAt(mouseX, mouseY);
        for (int d = 0; d < N * N; d++) {
            // Hovered and current dots are drawn at 5 px, the center dot at 4 and the rest at 3.
            int r = d == hovered || d == currentDot ? 5 : (d == 12 ? 4 : 3);
            // Each chalk channel is halved and then raised by 0x40. For example, 0xFFFFFF becomes
            // 0x7F7F7F + 0x404040 = 0xBFBFBF.
            int c = d == hovered ? 0xFFFFFFFF : 0xFF000000 | (color.rgb() >> 1 & 0x7F7F7F) + 0x404040;
            g.fill(dotX(d) - r, dotY(d) - r, dotX(d) + r + 1, dotY(d) + r + 1, c);
        }
    }

    /** GUI-layer quad — GuiGraphics has no line primitive. */
    static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Lines shorter than this are skipped, for example while the cursor still sits on the
        // start dot.
        if (len < 0.01f) return;
        float nx = -dy / len * width / 2, ny = dx / len * width / 2;
        // Extend both ends by half the width so joined segments overlap.
        float ex = dx / len * width / 2, ey = dy / len * width / 2;
        x1 -= ex; y1 -= ey; x2 += ex; y2 += ey;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
        float[][] quad = {{x1 + nx, y1 + ny}, {x1 - nx, y1 - ny}, {x2 - nx, y2 - ny}, {x2 + nx, y2 + ny}};
        for (float[] v : quad) {
            vc.addVertex(m, v[0], v[1], 0f).setColor(argb);
        }
        for (int i = 3; i >= 0; i--) {  // emit the reverse winding too, so the quad shows whichever way it faces
            vc.addVertex(m, quad[i][0], quad[i][1], 0f).setColor(argb);
        }
        // The quad is flushed at once, so it is drawn in order with the fills that come after it.
        g.flush();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
