// Stand-in for Minecraft (not the real library): a book's page-turn arrow.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PageButton extends Button {
    public PageButton(int x, int y, boolean isForward, Button.OnPress onPress, boolean playTurnSound) {
        super(x, y, 23, 13, Component.literal(""), onPress);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
}
