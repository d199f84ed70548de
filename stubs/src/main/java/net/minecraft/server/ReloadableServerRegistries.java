// Stand-in for Minecraft (not the real library): the data-driven registries a reload fills (here the loot tables).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();

        /** Reads every data/<namespace>/loot_table/**.json. */
        public Holder(ResourceManager manager) {
            manager.listJson("loot_table").forEach((id, json) -> lootTables.put(id, new LootTable(json.getAsJsonObject())));
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }
    }
}
