// Stand-in for NeoForge (not the real library): delivers payloads between the sides after an encode/decode round trip.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The client's own player; null while no client is connected. */
    public static Supplier<Player> clientPlayer = () -> null;
    /** The server player the client plays as; null while no client is connected. */
    public static Supplier<ServerPlayer> clientServerPlayer = () -> null;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, clientServerPlayer.get());
    }

    /** Reaches the client only if it plays as this player; otherwise the payload is encoded and dropped. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player receiver = player != null && player == clientServerPlayer.get() ? clientPlayer.get() : null;
        deliver(payload, false, receiver);
    }

    private record Context(Player player) implements IPayloadContext {}

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type(), toServer);
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        buf.release();
        if (receiver != null) reg.handler().handle(copy, new Context(receiver));
    }
}
