package com.belrenex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The light conjured by spawn_light; ModBlocks gives it its brightness and lack of collision. */
public class WitchLightBlock extends Block {
    public static final MapCodec<WitchLightBlock> CODEC = simpleCodec(WitchLightBlock::new);

    public WitchLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends WitchLightBlock> codec() {
        return CODEC;
    }
}
