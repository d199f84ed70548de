// Stand-in for Minecraft (not the real library): an NBT int.
package net.minecraft.nbt;

public record IntTag(int v) implements NumericTag {
    public static IntTag valueOf(int v) { return new IntTag(v); }

    @Override public int getId() { return TAG_INT; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return Integer.toString(v); }
}
