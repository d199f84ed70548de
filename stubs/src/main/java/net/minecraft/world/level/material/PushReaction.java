// Stand-in for Minecraft (not the real library): what a piston does to a block.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY }
