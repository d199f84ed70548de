// Stand-in for Minecraft (not the real library): the volume channel a sound plays on.
package net.minecraft.sounds;

public enum SoundSource { BLOCKS, HOSTILE, NEUTRAL, PLAYERS }
