/*
 * Builds and caches a Transmutations resolver from two inputs: the item-to-mob table that Loader
 * reads from datapacks, and per-mob drop rates taken from the server's live loot tables. resolver
 * and drops both call refresh, which rebuilds only when the loot registry holder object or the
 * table version has changed since the last build. A rebuild tests every registered entity type
 * with allowed, encodes its default loot table to JSON for LootDropRates, and leaves out table
 * entries that name mobs which can't be made.
 */
package com.belrenex.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.belrenex.BelreNex;
import com.belrenex.core.spell.LootDropRates;
import com.belrenex.core.spell.Transmutations;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

/**
 * What transmutation has to know about Minecraft: which mobs can be made, and
 * what they drop.
 *
 * The loot tables are read from the live server registry
 * (ReloadableServerRegistries, the same one /reload fills).
 */
public final class TransmutationData {

    /** Mobs that transmutation may not produce. */
    public static final TagKey<EntityType<?>> CANNOT_TRANSMUTE =
            TagKey.create(Registries.ENTITY_TYPE, BelreNex.id("cannot_transmute"));

    /**
     * Replaced whole by Loader.apply; volatile so refresh sees the newest map.
     */
    private static volatile Map<String, String> table = Map.of();
    /** Bumped whenever the table is replaced, so the lazy resolver rebuilds itself. */
    private static volatile int tableVersion;

    /**
     * The registry holder the cache was built from, compared by reference, so a different holder
     * object forces a rebuild.
     */
    @Nullable
    private static Object cachedLoot;

    /**
     * Starts at -1, which tableVersion (starting at 0 and only increasing) never equals, so the
     * first refresh always rebuilds.
     */
    private static int cachedVersion = -1;
    private static Map<String, Map<String, Double>> cachedDrops = Map.of();
    private static Transmutations cachedResolver = Transmutations.NONE;

    private TransmutationData() {}

    // Synchronized because the cached fields are shared between callers.
    public static synchronized Transmutations resolver(ServerLevel level) {
        refresh(level);
        return cachedResolver;
    }

    /** What each mob drops, for items with no transmutation entry of their own. */
    public static synchronized Map<String, Map<String, Double>> drops(ServerLevel level) {
        refresh(level);
        return cachedDrops;
    }

    /**
     * Whether a mob can actually be brought into the world: not a player, not
     * tagged {@link #CANNOT_TRANSMUTE}, has default attributes, and creates as a
     * {@link Mob}.
     */
    public static boolean allowed(EntityType<?> type, ServerLevel level) {
        // Cheap checks run first; an entity is only created to test its class for types that pass
        // them.
        if (type == EntityType.PLAYER || type.is(CANNOT_TRANSMUTE) || !DefaultAttributes.hasSupplier(type)) {
            return false;
        }
        // A throwaway instance is built just to check its class and is not added to the world
        // here; a null from create also fails the instanceof test.
        return type.create(level) instanceof Mob;
    }

    private static void refresh(ServerLevel level) {
        var loot = level.getServer().reloadableRegistries();
        // Both the holder identity and the version must match to reuse the cache; a change in
        // either one rebuilds everything.
        if (loot == cachedLoot && cachedVersion == tableVersion) {
            return;
        }
        Map<String, Boolean> allowed = new HashMap<>();
        Map<String, Map<String, Double>> drops = new HashMap<>();
        DynamicOps<JsonElement> ops = level.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            // Recorded for every registered type so the table filter below can look up any mob;
            // ids that match no registered type default to false there.
            boolean ok = allowed(type, level);
            allowed.put(id, ok);
            if (!ok) {
                continue;
            }
            JsonObject json = encode(loot, ops, type.getDefaultLootTable());
            // Types whose default loot table is empty or doesn't encode to a JSON object get no
            // drops entry at all.
            if (json == null) {
                continue;
            }
            try {
                drops.put(
                        id,
                        Map.copyOf(LootDropRates.of(
                                json,
                                ref -> {
                                    ResourceLocation r = ResourceLocation.tryParse(ref);
                                    return r == null ? null : encode(loot, ops, ResourceKey.create(Registries.LOOT_TABLE, r));
                                })));
            } catch (RuntimeException ex) {
                // A mob whose loot can't be read is left without drops, and the rebuild carries on
                // with the rest.
                BelreNex.LOGGER.warn("Couldn't read the loot of {} for transmutation: {}", id, ex.getMessage());
            }
        }
        // Table entries naming a mob that can't be made are dropped.
        Map<String, String> usable = new HashMap<>();
        table.forEach((item, mob) -> {
            if (allowed.getOrDefault(mob, false)) {
                usable.put(item, mob);
            } else {
                BelreNex.LOGGER.warn("Transmutation {} -> {} names a mob that can't be made; ignored", item, mob);
            }
        });
        // The cached fields are only assigned once all work is done, so any throw earlier leaves
        // the old cache intact and the next call tries again.
        cachedDrops = Map.copyOf(drops);
        cachedResolver = new Transmutations(usable, cachedDrops);
        cachedLoot = loot;
        cachedVersion = tableVersion;
    }

    private static @Nullable JsonObject encode(
            ReloadableServerRegistries.Holder loot, DynamicOps<JsonElement> ops, ResourceKey<LootTable> key) {
        LootTable table = loot.getLootTable(key);
        // An empty table is treated as no loot rather than being encoded.
        if (table == LootTable.EMPTY) {
            return null;
        }
        return LootTable.DIRECT_CODEC
                .encodeStart(ops, table)
                .result()
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .orElse(null);
    }

    /** Loads data/<namespace>/transmutations/*.json: one {item: mob} mapping per file. */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        public Loader() {
            super(new Gson(), "transmutations");
        }

        @Override
        protected void apply(
                Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            Map<String, String> fresh = new HashMap<>();
            // Files are applied in sorted id order, so when two files map the same item the later
            // id wins; a bad file stops at its first failure, but pairs it put before then stay.
            for (var e : new TreeMap<>(files).entrySet()) {
                try {
                    for (var pair : e.getValue().getAsJsonObject().entrySet()) {
                        fresh.put(pair.getKey(), pair.getValue().getAsString());
                    }
                } catch (RuntimeException ex) {
                    BelreNex.LOGGER.error("Skipping bad transmutation file {}: {}", e.getKey(), ex.getMessage());
                }
            }
            table = Map.copyOf(fresh);
            // Bumping the version makes the next resolver or drops call rebuild, even if the loot
            // tables are unchanged.
            tableVersion++;
        }
    }
}
