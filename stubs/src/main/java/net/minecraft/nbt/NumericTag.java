// Stand-in for Minecraft (not the real library): an NBT number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    @Override
    default Tag copy() { return this; }
}
