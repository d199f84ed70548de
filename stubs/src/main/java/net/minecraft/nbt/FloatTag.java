// Stand-in for Minecraft (not the real library): an NBT float.
package net.minecraft.nbt;

public record FloatTag(float v) implements NumericTag {
    public static FloatTag valueOf(float v) { return new FloatTag(v); }

    @Override public int getId() { return TAG_FLOAT; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "f"; }
}
