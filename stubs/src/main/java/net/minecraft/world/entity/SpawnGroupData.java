// Stand-in for Minecraft (not the real library): data shared by mobs spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
