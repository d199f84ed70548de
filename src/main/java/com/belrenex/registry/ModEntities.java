/*
 * Registers the mod's three entity types: a turret, a spell bolt and a sentinel. All use the MISC
 * category, so none spawns naturally. The sized arguments are hitbox width and height in blocks.
 * Each builder's build call gets the same string as its registry name.
 */
package com.belrenex.registry;

import com.belrenex.entity.ChalkTurret;
import com.belrenex.entity.Sentinel;
import com.belrenex.entity.SpellBolt;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "belrenex");

    public static final DeferredHolder<EntityType<?>, EntityType<ChalkTurret>> CHALK_TURRET =
            ENTITIES.register("chalk_turret", () -> EntityType.Builder.<ChalkTurret>of(ChalkTurret::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(8)
                    .build("chalk_turret"));

    /**
     * The smallest hitbox, at a quarter block. updateInterval(2) sends position updates to clients
     * every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpellBolt>> SPELL_BOLT =
            ENTITIES.register("spell_bolt", () -> EntityType.Builder.<SpellBolt>of(SpellBolt::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("spell_bolt"));

    /**
     * Tracked from 16 chunks away, twice the 8-chunk range of the turret and the bolt.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Sentinel>> SENTINEL =
            ENTITIES.register("sentinel", () -> EntityType.Builder.<Sentinel>of(Sentinel::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(16)
                    .build("sentinel"));

    private ModEntities() {}
}
