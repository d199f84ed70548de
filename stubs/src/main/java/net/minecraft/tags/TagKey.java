// Stand-in for Minecraft (not the real library): a named tag of a registry, with its members as a plain set.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** The tag's members; whoever defines the tag (code or loaded data) adds them here. */
    @SuppressWarnings("unchecked")
    public Set<T> members() {
        return (Set<T>) (Set<?>) MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
    }

    public boolean contains(T value) {
        Set<Object> members = MEMBERS.get(this);
        return members != null && members.contains(value);
    }
}
