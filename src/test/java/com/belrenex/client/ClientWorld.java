package com.belrenex.client;

import com.belrenex.BelreNex;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** The mod started as the host starts it, one server level and a client joined to it as one player. */
final class ClientWorld {
    static ServerLevel level;
    static ServerPlayer player;
    static LocalPlayer localPlayer;
    private static boolean started;

    private ClientWorld() {}

    static synchronized void start() {
        if (started) return;
        started = true;
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(BelreNex.MODID);
        new BelreNex(modBus, container);
        modBus.register(BelreNexClient.class);
        RegisterEvent.postAll(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterColorHandlersEvent.Block());
        modBus.post(new RegisterColorHandlersEvent.Item());
        container.loadConfigs(ModConfig.Type.SERVER);

        MinecraftServer server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Tester");
        player = new ServerPlayer(server, level, profile);
        level.addFreshEntity(player);
        server.getPlayerList().add(player);

        ClientLevel clientLevel = new ClientLevel(level);
        localPlayer = new LocalPlayer(clientLevel, profile);
        Minecraft.getInstance().setLevel(clientLevel);
        Minecraft.getInstance().setPlayer(localPlayer, player);
    }
}
