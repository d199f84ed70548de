// Stand-in for NeoForge (not the real library): hooks fired around spawning and conversion.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

public final class EventHooks {
    private EventHooks() {}

    /** The stand-in mobs get no spawn equipment or variants, and no listener exists, so this does nothing. */
    public static void finalizeMobSpawn(Mob mob, ServerLevel level, Object difficulty, MobSpawnType type, Object groupData) {
    }

    /** No listener for conversions exists here. */
    public static void onLivingConvert(LivingEntity from, LivingEntity to) {
    }
}
