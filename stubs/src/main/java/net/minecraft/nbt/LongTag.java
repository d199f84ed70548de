// Stand-in for Minecraft (not the real library): an NBT long.
package net.minecraft.nbt;

public record LongTag(long v) implements NumericTag {
    public static LongTag valueOf(long v) { return new LongTag(v); }

    @Override public int getId() { return TAG_LONG; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "L"; }
}
