// Stand-in for Minecraft (not the real library): a screen with buttons, driven through its input methods.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and lays out its widgets afresh. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        font = Minecraft.getInstance().font;
        widgets.clear();
        init();
    }

    protected void init() {}

    public void tick() {}

    protected <T extends Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        for (Button b : widgets) {
            if (button == 0 && b.active && b.visible && b.isMouseOver(mx, my)) {
                // Here a press only runs the button's action; the game's widgets also play the
                // click sound, and the screen gives focus to the clicked widget.
                b.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(double mx, double my, int button) {
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key != 256) return false;
        onClose();
        return true;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Button b : widgets) b.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
