// Stand-in for Minecraft (not the real library): an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte v) implements NumericTag {
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }

    public static ByteTag valueOf(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }

    @Override public int getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "b"; }
}
