/*
 * Stores one drawn chalk glyph per block and keeps client copies in step with the server. setGlyph
 * and setBinding mark the entity dirty and, on the server, push a block update, which ships the
 * full saved NBT through getUpdatePacket and getUpdateTag. Cast timing travels separately:
 * markCast queues a block event, and triggerEvent sets lastCastTick from game time on each side
 * that receives it. That field is neither saved nor sent in the update tag. toTile flattens the
 * state into a GlyphTile placed by X and Z only.
 */
package com.belrenex.block;

import com.belrenex.core.Binding;
import com.belrenex.core.circle.Facing;
import com.belrenex.core.circle.GlyphTile;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Block entity holding a drawn chalk glyph: its color, mask, facing and optional binding. */
public class GlyphBlockEntity extends BlockEntity {
    private ChalkColor color = ChalkColor.WHITE;
    private GlyphMask worldMask = GlyphMask.EMPTY;
    private Facing facing = Facing.NORTH;
    private @Nullable Binding binding;
    private long lastCastTick;
    private @Nullable UUID drawnBy;

    /** {@link net.minecraft.world.level.block.Block#triggerEvent} id: a cast ran on this tile. */
    public static final int EVENT_CAST = 1;

    public GlyphBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GLYPH.get(), pos, state);
    }

    public void setGlyph(ChalkColor color, GlyphMask worldMask, Facing facing) {
        this.color = color;
        this.worldMask = worldMask;
        this.facing = facing;
        // Redrawing clears any binding, so a binding never carries over to a new glyph.
        this.binding = null;
        changed();
    }

    public void setBinding(@Nullable Binding binding) {
        this.binding = binding;
        changed();
    }

    private void changed() {
        setChanged();
        // On the server, sendBlockUpdated leads to this entity's update packet being sent to
        // watching clients; a client copy has nothing to push.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public ChalkColor color() { return color; }
    public GlyphMask worldMask() { return worldMask; }
    public Facing facing() { return facing; }
    public @Nullable Binding binding() { return binding; }

    /** The player who drew this glyph. */
    public @Nullable UUID drawnBy() { return drawnBy; }
    /**
     * This only marks the entity dirty, so clients see the new value at the next full update, such
     * as a chunk load or a later changed().
     */
    public void setDrawnBy(@Nullable UUID player) { drawnBy = player; setChanged(); }

    /** Game time of the last cast/activation of this tile. */
    public long lastCastTick() { return lastCastTick; }

    /** Sends the cast event for this tile to clients. Server-side callers only. */
    public void markCast() {
        // Vanilla queues the event on the server and runs triggerEvent there. If that returns
        // true, it broadcasts the event to nearby clients, which then run triggerEvent too.
        if (level != null && !level.isClientSide) {
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_CAST, 0);
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_CAST) {
            if (level != null) lastCastTick = level.getGameTime();
            // Returning true is what makes the server broadcast the event; false would keep it
            // server-only.
            return true;
        }
        return super.triggerEvent(id, param);
    }

    public GlyphTile toTile() {
        // The Y coordinate is dropped, so two glyphs stacked in one column give tiles with equal
        // coordinates.
        return new GlyphTile(worldPosition.getX(), worldPosition.getZ(), color, worldMask, facing, binding);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("color", color.serializedName());
        // The mask's two long halves are stored as separate tags.
        tag.putLong("mask_low", worldMask.low());
        tag.putLong("mask_high", worldMask.high());
        // Facing is stored by constant name. A name that no longer resolves makes loading fall
        // back to the defaults below.
        tag.putString("facing", facing.name());
        if (drawnBy != null) tag.putUUID("drawn_by", drawnBy);
        if (binding != null) {
            CompoundTag b = new CompoundTag();
            b.putString("kind", binding.kind().name());
            b.putString("id", binding.id());
            tag.put("binding", b);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If either lookup throws IllegalArgumentException, both fields revert together. For
        // example, a valid color with an unknown facing still resets color to WHITE.
        try {
            color = ChalkColor.byName(tag.getString("color"));
            facing = Facing.valueOf(tag.getString("facing"));
        } catch (IllegalArgumentException e) {
            color = ChalkColor.WHITE;
            facing = Facing.NORTH;
        }
        // An absent tag clears the field, rather than keeping a value from an earlier load.
        drawnBy = tag.hasUUID("drawn_by") ? tag.getUUID("drawn_by") : null;
        worldMask = new GlyphMask(tag.getLong("mask_low"), tag.getLong("mask_high"));
        // Reset first, so that data without a binding tag, or with an unknown kind, leaves the
        // binding null rather than stale.
        binding = null;
        if (tag.contains("binding")) {
            CompoundTag b = tag.getCompound("binding");
            try {
                binding = new Binding(Binding.Kind.valueOf(b.getString("kind")), b.getString("id"));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive drawnBy and the binding as
        // well as the glyph.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag above.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
