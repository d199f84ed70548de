// Stand-in for Minecraft (not the real library): the base attribute values of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, Map<Holder<Attribute>, Double>> SUPPLIERS = Map.ofEntries(
            Map.entry(EntityType.PLAYER, Map.of(Attributes.MOVEMENT_SPEED, 0.1, Attributes.ATTACK_DAMAGE, 1.0)),
            Map.entry(EntityType.PIG, Map.of(Attributes.MAX_HEALTH, 10.0, Attributes.MOVEMENT_SPEED, 0.25)),
            Map.entry(EntityType.ZOMBIE, Map.of(Attributes.MOVEMENT_SPEED, 0.23, Attributes.ARMOR, 2.0, Attributes.ATTACK_DAMAGE, 3.0)),
            Map.entry(EntityType.HUSK, Map.of(Attributes.MOVEMENT_SPEED, 0.23, Attributes.ARMOR, 2.0, Attributes.ATTACK_DAMAGE, 3.0)),
            Map.entry(EntityType.SKELETON, Map.of(Attributes.MOVEMENT_SPEED, 0.25)),
            Map.entry(EntityType.PHANTOM, Map.of(Attributes.MAX_HEALTH, 20.0)),
            Map.entry(EntityType.SPIDER, Map.of(Attributes.MAX_HEALTH, 16.0, Attributes.MOVEMENT_SPEED, 0.3)),
            Map.entry(EntityType.ENDERMAN, Map.of(Attributes.MAX_HEALTH, 40.0, Attributes.MOVEMENT_SPEED, 0.3, Attributes.ATTACK_DAMAGE, 7.0)),
            Map.entry(EntityType.SLIME, Map.of(Attributes.MAX_HEALTH, 4.0)),
            Map.entry(EntityType.BLAZE, Map.of(Attributes.MOVEMENT_SPEED, 0.23, Attributes.ATTACK_DAMAGE, 6.0)),
            Map.entry(EntityType.IRON_GOLEM, Map.of(Attributes.MAX_HEALTH, 100.0, Attributes.MOVEMENT_SPEED, 0.25, Attributes.ATTACK_DAMAGE, 15.0)));

    private DefaultAttributes() {}

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** The base values that differ from the attributes' defaults; empty for types without a supplier. */
    public static Map<Holder<Attribute>, Double> getSupplier(EntityType<?> type) {
        // Types with no entry get an empty map in this stub, unlike Minecraft, whose lookup gives
        // null for them.
        return SUPPLIERS.getOrDefault(type, Map.of());
    }
}
