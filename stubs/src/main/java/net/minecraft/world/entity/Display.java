// Stand-in for Minecraft (not the real library): display entities, which only show something.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Saves only the glow colour and a block display's raw block-state compound, where Minecraft also
 * saves transformation, billboard, brightness and interpolation.
 */
public abstract class Display extends Entity {
    private int glowColorOverride = -1;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("glow_color_override")) glowColorOverride = tag.getInt("glow_color_override");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("glow_color_override", glowColorOverride);
    }

    public static class BlockDisplay extends Display {
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("block_state")) blockState = tag.getCompound("block_state");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.put("block_state", blockState);
        }
    }
}
