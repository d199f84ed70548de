// Stand-in for Minecraft (not the real library): one loot roll in progress: its parameters and random source.
package net.minecraft.world.level.storage.loot;

import java.util.Random;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class LootContext {
    private final LootParams params;
    private final Random random;
    private final ResourceLocation tableId;

    public LootContext(LootParams params, Random random, ResourceLocation tableId) {
        this.params = params;
        this.random = random;
        this.tableId = tableId;
    }

    /** The id of the table being rolled (null for an inline one). */
    public ResourceLocation tableId() {
        return tableId;
    }

    public Random getRandom() {
        return random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }
}
