// Stand-in for Minecraft (not the real library): DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * createNumeric keeps the boxed type here, giving ints, bytes, longs and floats their own tags and
 * whole values of other types an int tag, where Minecraft's turns any number into a double tag;
 * getList reads no byte or long arrays.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createIntArray(int[] values) { return new IntArrayTag(values); }

    @Override
    public Tag createNumeric(Number n) {
        return switch (n) {
            case Integer i -> IntTag.valueOf(i);
            case Byte b -> ByteTag.valueOf(b);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            case Double d -> DoubleTag.valueOf(d);
            default -> n.doubleValue() == n.intValue() ? IntTag.valueOf(n.intValue()) : DoubleTag.valueOf(n.doubleValue());
        };
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        tag.tags.putAll(values);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag s ? DataResult.success(s.v()) : DataResult.error(() -> "Not a string: " + in);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag in) {
        return in instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + in);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag in) {
        return getNumberValue(in).map(n -> n.intValue() != 0);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag in) {
        if (in instanceof ListTag l) return DataResult.success(new ArrayList<>(l));
        if (in instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(i -> (Tag) IntTag.valueOf(i)).toList());
        return DataResult.error(() -> "Not a list: " + in);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag in) {
        return in instanceof CompoundTag c ? DataResult.success(new LinkedHashMap<>(c.tags)) : DataResult.error(() -> "Not a compound: " + in);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        return input instanceof IntArrayTag a ? out.createIntArray(a.getAsIntArray()) : DynamicOps.super.convertTo(out, input);
    }
}
