/*
 * Defines a marker entity that moves without physics or gravity and records the UUID of the player
 * who owns it. create spawns one at a position with its owner set. The owner survives saving
 * through the save-data methods, which store nothing for a null owner and read a missing key back
 * as null.
 */
package com.belrenex.entity;

import com.belrenex.registry.ModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A player's sentinel: a weightless marker that stays where its circle put it (see SentinelData). */
public class Sentinel extends Entity {
    @Nullable private UUID owner;

    public Sentinel(EntityType<? extends Sentinel> type, Level level) {
        super(type, level);
        // With noPhysics and no gravity the entity does not fall or collide with blocks, so it
        // keeps the position create gave it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static Sentinel create(ServerLevel level, Vec3 at, UUID owner) {
        Sentinel sentinel = new Sentinel(ModEntities.SENTINEL.get(), level);
        sentinel.setPos(at);
        // Only create sets the owner; an instance built by the constructor alone, as when loading,
        // gets it from readAdditionalSaveData.
        sentinel.owner = owner;
        return sentinel;
    }

    @Nullable public UUID owner() { return owner; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced data.
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A tag without the key resets owner to null rather than keeping an earlier value.
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Writing nothing for a null owner pairs with the hasUUID check on reading.
        if (owner != null) tag.putUUID("owner", owner);
    }
}
