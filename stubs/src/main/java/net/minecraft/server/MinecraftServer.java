// Stand-in for Minecraft (not the real library): the server: its levels, players, commands, data and tick loop.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ResourceManager resourceManager = new ResourceManager("data");
    private ReloadableServerRegistries.Holder registries;
    private final Commands commands;

    /** Starting loads the data, then builds the commands. */
    public MinecraftServer() {
        reloadResources();
        commands = new Commands();
    }

    /** Reads data/ afresh: the loot tables, then each reload listener that the mods add for this reload. */
    public void reloadResources() {
        registries = new ReloadableServerRegistries.Holder(resourceManager);
        for (PreparableReloadListener l : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            l.onReload(resourceManager);
        }
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return registries;
    }

    /** The server console: operator rights, at the overworld's origin. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, Vec3.ZERO, 4);
    }

    /** One game tick of every level: blocks and time, then each live entity (Pre, tick, Post), then LevelTickEvent.Post. */
    public void tickServer() {
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tickBlocks();
            for (Entity e : List.copyOf(level.entitiesForHost())) {
                if (!e.isRemoved()) level.tickNonPassenger(e);
            }
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }
}
