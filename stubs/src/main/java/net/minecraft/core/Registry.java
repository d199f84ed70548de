// Stand-in for Minecraft (not the real library): a registry mapping ids to objects, with tags from data files.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A concrete class here that never freezes, so registering after bootstrap still works, while
 * Minecraft's registries throw once frozen.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.add(id, value);
    }

    private Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    private Map<ResourceLocation, Holder.Reference<T>> ids() {
        BuiltInRegistries.bootstrap();
        return byId;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = ids().get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(ids().get(id)).map(Holder.Reference::value);
    }

    public boolean containsKey(ResourceLocation id) {
        return ids().containsKey(id);
    }

    public ResourceLocation getKey(T value) {
        ids();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(ids().get(id));
    }

    public Holder<T> wrapAsHolder(T value) {
        ids();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return ids().values().stream().map(Holder.Reference::value).iterator();
    }

    /** A tag's members; when none are known yet, read from data/<namespace>/tags/<registry>/<path>.json on the classpath. */
    public Optional<List<Holder<T>>> getTag(TagKey<T> tag) {
        Set<T> members = tag.members();
        if (members.isEmpty() && !readTag(tag.location(), members, new HashSet<>())) return Optional.empty();
        return Optional.of(members.stream().map(this::wrapAsHolder).toList());
    }

    /**
     * Merges every matching file on the classpath and ignores "replace"; an entry that names an
     * unknown id is skipped silently, while Minecraft fails the tag when a required entry is
     * missing.
     */
    private boolean readTag(ResourceLocation id, Set<T> out, Set<ResourceLocation> seen) {
        if (!seen.add(id)) return true;
        String path = "data/" + id.getNamespace() + "/tags/" + key.location().getPath() + "/" + id.getPath() + ".json";
        boolean found = false;
        try {
            Enumeration<URL> urls = Registry.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                found = true;
                try (var in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
                        String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (entry.startsWith("#")) readTag(ResourceLocation.parse(entry.substring(1)), out, seen);
                        else {
                            Holder.Reference<T> ref = ids().get(ResourceLocation.parse(entry));
                            if (ref != null) out.add(ref.value());
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return found;
    }
}
