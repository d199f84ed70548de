// Stand-in for Minecraft (not the real library): how a block's model is drawn.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
