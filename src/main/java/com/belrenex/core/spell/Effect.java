package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

import java.util.List;

/**
 * A world effect produced by a spell.
 */
public sealed interface Effect
        permits Effect.Levitate, Effect.Impulse, Effect.Damage, Effect.Ignite,
                Effect.Heal, Effect.PotionEffect, Effect.DetectBlocks,
                Effect.GatherItems, Effect.SummonTurret, Effect.BreakBlock,
                Effect.PlaceBlock, Effect.SpawnLight, Effect.Explosion, Effect.Blink, Effect.Teleport,
                Effect.CreateLiquid, Effect.DestroyLiquid, Effect.Grow, Effect.Lightning, Effect.Weather,
                Effect.SummonSentinel, Effect.BanishSentinel, Effect.SummonItem, Effect.UseItem,
                Effect.FetchItem, Effect.LoadChunks, Effect.TimeZone, Effect.InfuseGunpowder,
                Effect.Transmute {

    /**
     * The entity the effect applies to, or null when it has none.
     */
    default EntityRef target() {
        // Records with a target component implement this through their accessor. Those without
        // one, including Transmute and SummonTurret with their targets lists, return null.
        return null;
    }

    record Levitate(EntityRef target, double seconds) implements Effect {}

    record Impulse(EntityRef target, Vector3 velocity) implements Effect {}

    record Damage(EntityRef target, double amount) implements Effect {}

    record Ignite(EntityRef target, double seconds) implements Effect {}

    record Heal(EntityRef target, double amount) implements Effect {}

    record PotionEffect(EntityRef target, String potionId, double seconds) implements Effect {}

    record DetectBlocks(List<Vector3> positions) implements Effect {
        public DetectBlocks {
            // Copied so the effect cannot change afterwards; List.copyOf rejects null positions.
            positions = List.copyOf(positions);
        }
    }

    /**
     * Items gathered within {@code radius} of {@code center}, selected by {@code filter}.
     */
    record GatherItems(Vector3 center, double radius, Filter filter, String itemId) implements Effect {
        public enum Filter {ALL, MATCH_CHEST, KIND}
    }

    /**
     * A turret that runs {@code payload} for {@code shots} shots over {@code seconds}. {@code targetTest} and
     * {@code targets} may be null.
     */
    record SummonTurret(Vector3 position, List<Op> payload, List<Op> targetTest,
                        List<EntityRef> targets, double range, double seconds, int shots) implements Effect {
        public SummonTurret {
            payload = List.copyOf(payload);
            // null stays distinct from empty here, unlike payload, which must be non-null.
            targetTest = targetTest == null ? null : List.copyOf(targetTest);
            targets = targets == null ? null : List.copyOf(targets);
        }
    }

    /** Breaks the block at a position. */
    record BreakBlock(Vector3 position) implements Effect {}

    /** Places a block at a position. */
    record PlaceBlock(Vector3 position, String itemId) implements Effect {}

    /** Places a light source at a position. */
    record SpawnLight(Vector3 position) implements Effect {}

    record Explosion(Vector3 position, double power) implements Effect {}

    record Blink(EntityRef target, Vector3 destination) implements Effect {}

    record Teleport(EntityRef target, Vector3 destination) implements Effect {}

    /** Creates a liquid from a bucket item. */
    record CreateLiquid(Vector3 position, String bucketItemId) implements Effect {}

    /** Destroys a liquid block. */
    record DestroyLiquid(Vector3 position) implements Effect {}

    /** Grows the plant at a position. */
    record Grow(Vector3 position) implements Effect {}

    /** Lightning at a position. */
    record Lightning(Vector3 position) implements Effect {}

    /** Sets rain on or off. */
    record Weather(boolean rain) implements Effect {}

    /** Summons the sentinel. */
    record SummonSentinel(Vector3 position) implements Effect {}

    /** Banishes the sentinel. */
    record BanishSentinel() implements Effect {}

    /** Summons an item at a position, described by {@code entity}. */
    record SummonItem(Vector3 position, String itemId, SummonedEntity entity) implements Effect {}

    /** Uses an item at a position. */
    record UseItem(Vector3 position, String itemId) implements Effect {}

    /** Fetches {@code count} of an item. */
    record FetchItem(String itemId, int count) implements Effect {}

    /**
     * Keeps the chunks within {@code radius} of {@code center} loaded for {@code seconds}.
     */
    record LoadChunks(Vector3 center, int radius, double seconds) implements Effect {}

    /**
     * Changes the speed of time within {@code radius} of {@code center} for {@code seconds}.
     */
    record TimeZone(Vector3 center, double radius, double seconds, int speed) implements Effect {}

    record InfuseGunpowder() implements Effect {}

    /**
     * Turns the targets into entities of type {@code entityTypeId}.
     */
    record Transmute(List<EntityRef> targets, String entityTypeId) implements Effect {
        public Transmute {
            // Copied so the effect cannot change afterwards; List.copyOf rejects null targets.
            targets = List.copyOf(targets);
        }
    }
}
