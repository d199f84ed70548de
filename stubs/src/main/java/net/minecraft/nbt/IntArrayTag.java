// Stand-in for Minecraft (not the real library): an NBT int array.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Minecraft's int array tag is also a list of int tags; this one is only a Tag with no list view.
 */
public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public int[] getAsIntArray() { return values; }

    static IntArrayTag of(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    UUID uuid() {
        if (values.length != 4) throw new IllegalArgumentException("A UUID needs 4 ints, got " + values.length);
        return new UUID((long) values[0] << 32 | values[1] & 0xFFFFFFFFL, (long) values[2] << 32 | values[3] & 0xFFFFFFFFL);
    }

    @Override public int getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(values.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(values, a.values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }

    @Override
    public String toString() {
        return Arrays.stream(values).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
