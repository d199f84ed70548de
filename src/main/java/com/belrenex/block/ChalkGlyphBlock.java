/*
 * Chalk block that owns a GlyphBlockEntity and has no rendered block model of its own. Block
 * events raised at its position are passed to that entity, so a server-side cast event reaches the
 * entity on each side.
 */
package com.belrenex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ChalkGlyphBlock extends ChalkBlock implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone; it stores no other fields.
     */
    public static final MapCodec<ChalkGlyphBlock> CODEC = simpleCodec(ChalkGlyphBlock::new);

    public ChalkGlyphBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ChalkGlyphBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE means no baked model is drawn for this state.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Returning false when no entity is present stops the server from broadcasting the event.
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlyphBlockEntity(pos, state);
    }
}
