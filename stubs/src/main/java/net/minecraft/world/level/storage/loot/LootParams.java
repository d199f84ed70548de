// Stand-in for Minecraft (not the real library): the level and values a loot roll is made with.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParams.Param<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParams.Param<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Fails when a value the set requires was not given. */
        public LootParams create(Set<LootContextParams.Param<?>> required) {
            for (LootContextParams.Param<?> p : required) {
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing loot parameter " + p.name());
            }
            return new LootParams(level);
        }
    }
}
