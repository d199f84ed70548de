// Stand-in for Minecraft (not the real library): NBT helpers for UUIDs and block states.
package net.minecraft.nbt;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * loadUUID only casts here, so a tag that is not an int array throws ClassCastException, unlike
 * Minecraft, which throws IllegalArgumentException.
 */
public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) { return IntArrayTag.of(id); }

    public static UUID loadUUID(Tag tag) { return ((IntArrayTag) tag).uuid(); }

    /** {Name: block id, Properties: {property: value name}}. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
