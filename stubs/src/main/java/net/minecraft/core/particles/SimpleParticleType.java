// Stand-in for Minecraft (not the real library): a particle with no options beyond its name.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {}
