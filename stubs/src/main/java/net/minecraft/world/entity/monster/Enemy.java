// Stand-in for Minecraft (not the real library): marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
