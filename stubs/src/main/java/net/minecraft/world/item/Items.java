// Stand-in for Minecraft (not the real library): the vanilla items the mod, its data and the stand-in loot tables name.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item(props()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item WET_SPONGE = block(Blocks.WET_SPONGE);
    /**
     * Apple, like the carrot, potato and porkchop below, is a plain item that cannot be eaten
     * here, unlike in Minecraft.
     */
    public static final Item APPLE = item("apple");
    public static final Item ARROW = register("arrow", new ArrowItem(props()));
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(props()));
    public static final Item BRUSH = register("brush", new Item(props().durability(64)));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, props().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, props().stacksTo(1)));
    /**
     * Compass, name tag and potion are plain items here; Minecraft gives each its own item class
     * with its own behaviour.
     */
    public static final Item COMPASS = item("compass");
    public static final Item DIAMOND = item("diamond");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item INK_SAC = item("ink_sac");
    public static final Item IRON_SWORD = register("iron_sword", new Item(props().durability(250)));
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item POTION = register("potion", new Item(props().stacksTo(1)));
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item STICK = item("stick");
    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);

    static {
        for (Block b : List.of(Blocks.GLASS, Blocks.GOLD_BLOCK, Blocks.DIAMOND_BLOCK, Blocks.DIAMOND_ORE,
                Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.CHEST, Blocks.HOPPER, Blocks.POPPY)) block(b);
        for (DyeColor c : DyeColor.values()) if (c != DyeColor.WHITE && c != DyeColor.BLUE && c != DyeColor.GREEN) dye(c);
        // Each name becomes a plain item stacking to 64; Minecraft's ender pearl stacks to 16.
        for (String name : List.of("bone", "iron_ingot", "gold_ingot", "emerald", "coal", "string", "feather", "leather",
                "phantom_membrane", "nether_star", "ender_pearl", "slime_ball", "blaze_rod", "spider_eye", "paper", "book",
                "carrot", "potato", "porkchop")) item(name);
    }

    private Items() {}

    private static Item.Properties props() {
        return new Item.Properties();
    }

    private static Item item(String name) {
        return register(name, new Item(props()));
    }

    private static Item dye(DyeColor color) {
        return register(color.getName() + "_dye", new DyeItem(color, props()));
    }

    private static Item block(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, props()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
