// Stand-in for Minecraft (not the real library): an item that stands for a block (with the block's id).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override
    public String getDescriptionId() { return super.getDescriptionId().replaceFirst("^item", "block"); }
}
