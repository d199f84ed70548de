// Stand-in for Minecraft (not the real library): which values each kind of loot roll requires.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final Set<LootContextParams.Param<?>> CHEST = Set.of(LootContextParams.ORIGIN);

    private LootContextParamSets() {}
}
