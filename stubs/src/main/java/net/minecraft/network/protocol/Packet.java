// Stand-in for Minecraft (not the real library): a network packet for a listener type.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
