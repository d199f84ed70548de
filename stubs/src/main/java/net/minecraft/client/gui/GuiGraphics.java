// Stand-in for Minecraft (not the real library): records the text a screen draws and drops the rest.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final VertexConsumer SINK = new VertexConsumer() {};
    private final PoseStack pose = new PoseStack();
    private final List<String> text = new ArrayList<>();

    /** Every string drawn so far, in drawing order. */
    public List<String> drawnText() {
        return text;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource bufferSource() {
        // Every render type gets the same vertex consumer, which keeps nothing, where the game
        // hands out a buffer per render type that it later draws.
        return type -> SINK;
    }

    public void flush() {}

    public void fill(int x1, int y1, int x2, int y2, int argb) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}

    public void drawCenteredString(Font font, Component s, int x, int y, int color) {
        text.add(s.getString());
    }

    public void drawString(Font font, Component s, int x, int y, int color, boolean shadow) {
        text.add(s.getString());
    }

    public void drawString(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        text.add(s.text());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) text.add(line.getString());
    }
}
