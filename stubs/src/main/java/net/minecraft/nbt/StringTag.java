// Stand-in for Minecraft (not the real library): an NBT string.
package net.minecraft.nbt;

public record StringTag(String v) implements Tag {
    public static StringTag valueOf(String v) { return new StringTag(v); }

    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

    @Override public int getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return quote(v); }
}
