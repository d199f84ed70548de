// Stand-in for Minecraft (not the real library): the client's game packet listener.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
