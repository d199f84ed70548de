// Stand-in for Minecraft (not the real library): one loot roll in progress: its parameters and random source.
package net.minecraft.world.level.storage.loot;

import java.util.Random;
import net.minecraft.server.level.ServerLevel;

public class LootContext {
    private final LootParams params;
    private final Random random;

    public LootContext(LootParams params, Random random) {
        this.params = params;
        this.random = random;
    }

    public Random getRandom() {
        return random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }
}
