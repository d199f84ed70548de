package com.belrenex.circle;

import com.belrenex.core.spell.EntityRef;
import com.belrenex.core.spell.SummonedEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** One cast in flight: the level, the caster, the circle position and the entities
 *  summoned during the cast, keyed by their summon id. */
public record CastApplication(ServerLevel level, @Nullable Entity caster, @Nullable BlockPos circle,
                              McCastWorld world, Map<Integer, Entity> summoned) {

    public CastApplication(ServerLevel level, @Nullable Entity caster, @Nullable BlockPos circle,
                           McCastWorld world) {
        // Starts with an empty, mutable summon map that fills during the cast.
        this(level, caster, circle, world, new HashMap<>());
    }

    /** Resolve a spell-side ref to an entity; {@code null} if it cannot be resolved. */
    public @Nullable Entity entity(EntityRef ref) {
        // An id that has not been summoned, or a ref of any other type, resolves to null.
        if (ref instanceof SummonedEntity s) return summoned.get(s.id());
        return ref instanceof McEntityRef m ? m.entity() : null;
    }

    public @Nullable Entity caster() {
        return caster;
    }

    public @Nullable BlockPos circle() {
        return circle;
    }
}
