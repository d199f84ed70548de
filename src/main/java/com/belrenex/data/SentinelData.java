/*
 * Keeps one sentinel location per player UUID, a dimension key plus an exact position, as saved
 * data attached to the overworld. get(level) finds or creates the shared instance; set changes the
 * map and marks it dirty so the game writes it out; save and load turn each entry into and back
 * from a tag keyed by the UUID string.
 */
package com.belrenex.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where each player's sentinel is, stored in the overworld's data so every
 * dimension reads and writes the same file.
 */
public class SentinelData extends SavedData {

    public record Entry(ResourceKey<Level> dimension, Vec3 position) {
        /**
         * Rounds each coordinate down to the block containing it, e.g. x -0.5 gives block x -1 and
         * x 2.9 gives 2.
         */
        public BlockPos pos() {
            return BlockPos.containing(position);
        }
    }

    private static final String NAME = "belrenex_sentinels";

    private final Map<UUID, Entry> sentinels = new HashMap<>();

    public static SentinelData get(ServerLevel level) {
        // Always uses the overworld's storage whichever level is passed, so all dimensions share
        // one instance; load runs when saved data exists, otherwise a new empty instance is made.
        return level.getServer()
                .overworld()
                .getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(SentinelData::new, SentinelData::load), NAME);
    }

    /** The player's sentinel, or null if they have none out. */
    @Nullable
    public Entry get(UUID player) {
        return sentinels.get(player);
    }

    /** Sets the player's sentinel, or clears it when {@code entry} is null. */
    public void set(UUID player, @Nullable Entry entry) {
        if (entry == null) {
            sentinels.remove(player);
        } else {
            sentinels.put(player, entry);
        }
        // Without this the change would stay in memory only and never be written to disk.
        setDirty();
    }

    private static SentinelData load(CompoundTag tag, HolderLookup.Provider registries) {
        SentinelData data = new SentinelData();
        for (String key : tag.getAllKeys()) {
            CompoundTag e = tag.getCompound(key);
            ResourceLocation dim = ResourceLocation.tryParse(e.getString("dimension"));
            // Entries whose dimension string doesn't parse as a resource location are dropped on
            // load, and so vanish at the next save.
            if (dim == null) {
                continue;
            }
            data.sentinels.put(
                    UUID.fromString(key),
                    new Entry(
                            ResourceKey.create(Registries.DIMENSION, dim),
                            new Vec3(e.getDouble("x"), e.getDouble("y"), e.getDouble("z"))));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        sentinels.forEach((id, e) -> {
            CompoundTag t = new CompoundTag();
            t.putString("dimension", e.dimension().location().toString());
            t.putDouble("x", e.position().x);
            t.putDouble("y", e.position().y);
            t.putDouble("z", e.position().z);
            tag.put(id.toString(), t);
        });
        return tag;
    }
}
