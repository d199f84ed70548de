// Stand-in for Minecraft (not the real library): why a mob came into the world.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    SPAWNER,
    COMMAND,
    CONVERSION,
    MOB_SUMMONED,
    EVENT
}
