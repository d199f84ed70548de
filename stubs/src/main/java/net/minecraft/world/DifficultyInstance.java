// Stand-in for Minecraft (not the real library): the local difficulty at a position (not modelled: always the same).
package net.minecraft.world;

public final class DifficultyInstance {}
