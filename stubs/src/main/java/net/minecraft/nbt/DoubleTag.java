// Stand-in for Minecraft (not the real library): an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double v) implements NumericTag {
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }

    @Override public int getId() { return TAG_DOUBLE; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "d"; }
}
