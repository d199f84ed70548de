// Stand-in for Minecraft (not the real library): entity data synced to clients (none kept).
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
