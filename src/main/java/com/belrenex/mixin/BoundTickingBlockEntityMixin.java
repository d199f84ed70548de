package com.belrenex.mixin;

import com.belrenex.time.TimeZones;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Block entities in a frozen time zone skip their tick (see {@link TimeZones#isFrozen}); no NeoForge
 * event can skip one block entity's tick, so this hooks the game's per-block-entity ticker.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class BoundTickingBlockEntityMixin {
    @Shadow
    @Final
    private BlockEntity blockEntity;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void belrenex$skipFrozen(CallbackInfo ci) {
        if (TimeZones.isFrozen(blockEntity.getLevel(), blockEntity.getBlockPos())) {
            ci.cancel();
        }
    }
}
