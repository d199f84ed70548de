// Stand-in for Minecraft (not the real library): what a particle to show looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {}
