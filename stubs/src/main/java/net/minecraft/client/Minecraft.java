// Stand-in for Minecraft (not the real library): the client in this process: player, level, screen, font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in. */
    private static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final ResourceManager resources = new ResourceManager("assets");
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final SoundManager sounds = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Plays as {@code player} here and as {@code onServer} on the server; payloads go between the two. */
    public void setPlayer(LocalPlayer player, ServerPlayer onServer) {
        this.player = player;
        PacketDistributor.clientPlayer = () -> this.player;
        PacketDistributor.clientServerPlayer = () -> onServer;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(GUI_WIDTH, GUI_HEIGHT);
    }

    public ResourceManager getResourceManager() {
        return resources;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public SoundManager getSoundManager() {
        return sounds;
    }
}
