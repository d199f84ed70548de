// Stand-in for Minecraft (not the real library): the vanilla blocks the mod and the stand-in data name, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of()));
    public static final Block GLASS = register("glass", new Block(Properties.of().noOcclusion()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(Properties.of()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(Properties.of()));
    public static final Block WET_SPONGE = register("wet_sponge", new Block(Properties.of()));
    public static final Block POPPY = register("poppy", new Block(Properties.of().noCollission().instabreak()));
    /**
     * A plain block here; in Minecraft farmland is a FarmBlock that random-ticks to dry out or
     * take up water.
     */
    public static final Block FARMLAND = register("farmland", new Block(Properties.of()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollission().instabreak().randomTicks()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable().noLootTable()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().noOcclusion()));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.of().noOcclusion()));

    static {
        // The tag's members are filled in code here; in Minecraft block tags come from data packs
        // and are bound when those load.
        TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores/diamond")).members()
                .addAll(java.util.List.of(DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE));
    }

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
