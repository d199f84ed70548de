// Stand-in for Minecraft (not the real library): the data-driven registries a reload fills (here the loot tables and global loot modifiers).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Fills loot tables and NeoForge's global loot modifiers in one pass over data/. The modifiers are
 * kept as raw JSON in the order that neoforge:global_loot_modifiers lists them, and that file's
 * replace flag is not read.
 */
public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
        private final List<JsonObject> lootModifiers = new ArrayList<>();

        /** Reads every data/<namespace>/loot_table/**.json, and the loot modifiers that neoforge:global_loot_modifiers lists. */
        public Holder(ResourceManager manager) {
            manager.listJson("loot_table").forEach((id, json) -> lootTables.put(id, new LootTable(json.getAsJsonObject(), id)));
            Map<ResourceLocation, JsonElement> modifiers = manager.listJson("loot_modifiers");
            JsonElement global = modifiers.get(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"));
            if (global == null) return;
            for (JsonElement e : global.getAsJsonObject().getAsJsonArray("entries")) {
                lootModifiers.add(modifiers.get(ResourceLocation.parse(e.getAsString())).getAsJsonObject());
            }
        }

        public List<JsonObject> lootModifiers() {
            return lootModifiers;
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }
    }
}
