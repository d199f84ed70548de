// Stand-in for Minecraft (not the real library): who runs a command, where, with what permission; records what it was sent.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Messages go into one list shared by this source and every copy made from it, rather than to an
 * output as in Minecraft; a silent copy adds nothing to that list.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permission;
    private final boolean silent;
    private final List<Component> messages;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permission) {
        this(server, level, entity, position, permission, false, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permission,
                               boolean silent, List<Component> messages) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permission = permission;
        this.silent = silent;
        this.messages = messages;
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, level, entity, position, permission, silent, messages);
    }

    public CommandSourceStack withPermission(int permission) {
        return new CommandSourceStack(server, level, entity, position, permission, silent, messages);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, level, entity, position, permission, true, messages);
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** broadcastToAdmins is accepted; there are no other operators to tell here. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) messages.add(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) messages.add(message);
    }

    /** Everything this source (and the copies made from it) was sent, for the host to print. */
    public List<Component> getMessages() {
        return messages;
    }
}
