// Stand-in for Minecraft (not the real library): the game's own registries.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;

/**
 * Only bootstrap class-loads the named content holders, skipping any that are missing, and freezes
 * nothing, unlike Minecraft's, which also freezes and validates every registry; entity types get
 * no default here, where Minecraft's default to pig.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new HashMap<>();
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT, null);
    public static final Registry<Potion> POTION = make(Registries.POTION, null);
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<LootItemFunctionType<?>> LOOT_FUNCTION_TYPE = make(Registries.LOOT_FUNCTION_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE, null);
    private static boolean booted;

    private BuiltInRegistries() {}

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultPath) {
        Registry<T> registry = new Registry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        ALL.put(key.location(), registry);
        return registry;
    }

    public static Registry<?> byKey(ResourceKey<?> registryKey) {
        return ALL.get(registryKey.location());
    }

    /** Loads the vanilla content holders, which register themselves, before the first lookup. */
    public static void bootstrap() {
        if (booted) return;
        booted = true;
        for (String name : List.of("world.level.block.Blocks", "world.item.Items",
                "world.entity.EntityType", "world.effect.MobEffects", "world.item.alchemy.Potions",
                "world.entity.ai.attributes.Attributes", "core.component.DataComponents")) {
            try {
                Class.forName("net.minecraft." + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}
