/*
 * Turns each resolved spell effect into a change in a server world. apply picks a branch by the
 * effect's record type. Detection markers and turrets are built here. Chunk anchors and time zones
 * are registered with their stores and given particles and sound. Most other world changes go to
 * WorldEffects, and anything unmatched falls to applyToEntity, which looks up the live target
 * entity through the CastApplication. Detect markers are glowing block displays tagged
 * DETECT_MARKER, and in this code only tickMarker removes them, once they outlive the configured
 * seconds.
 */
package com.belrenex.circle;

import com.belrenex.config.BelreNexConfig;
import com.belrenex.core.spell.Effect;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Applies resolved {@link Effect}s in the Minecraft world. Dispatches
 * world-mutation effects to {@link WorldEffects} and handles target validity.
 */
public final class EffectApplier {

    /** Scoreboard tag on detect-marker displays. */
    public static final String DETECT_MARKER = "belrenex_detect";

    /** Cap on marker entities per cast — keeps display-entity spawns bounded. */
    private static final int MAX_MARKERS = 256;

    /** Glow color for detect markers. */
    private static final int DETECT_GLOW = 0xF5E663;

    private EffectApplier() {}

    /** Applies each effect in order. */
    public static void applyAll(List<Effect> effects, CastApplication app) {
        // Effects run one after another, so a later effect sees whatever world state the earlier
        // ones left.
        for (var e : effects) apply(e, app);
    }

    public static void apply(Effect effect, CastApplication app) {
        ServerLevel level = app.level();
        Entity caster = app.caster();

        // Entity-aimed effects such as Damage or Heal match no case here and reach the default
        // branch.
        switch (effect) {
            case Effect.DetectBlocks d -> detect(level, d);
            case Effect.SummonTurret t -> summonTurret(level, t, caster, app.circle());
            case Effect.BreakBlock e -> WorldEffects.breakBlock(app, e);
            case Effect.PlaceBlock e -> WorldEffects.placeBlock(app, e);
            case Effect.SpawnLight e -> WorldEffects.spawnLight(app, e);
            case Effect.Explosion e -> WorldEffects.explode(app, e);
            case Effect.Blink e -> WorldEffects.blink(app, e);
            case Effect.Teleport e -> WorldEffects.teleport(app, e.target(), e.destination());
            case Effect.CreateLiquid e -> WorldEffects.createLiquid(app, e);
            case Effect.DestroyLiquid e -> WorldEffects.destroyLiquid(app, e);
            case Effect.Grow e -> WorldEffects.grow(app, e);
            case Effect.Lightning e -> WorldEffects.lightning(app, e);
            case Effect.Weather e -> WorldEffects.weather(app, e);
            case Effect.SummonItem e -> WorldEffects.summonItem(app, e);
            case Effect.FetchItem e -> WorldEffects.fetchItem(app, e);
            case Effect.Transmute e -> WorldEffects.transmute(app, e);
            case Effect.InfuseGunpowder e -> WorldEffects.infuse(app);
            case Effect.GatherItems e -> WorldEffects.gatherItems(app, e);
            case Effect.UseItem e -> WorldEffects.useItem(app, e);
            case Effect.LoadChunks e -> {
                // Without a circle the anchor owner is the block containing the center, e.g.
                // center (10.7, 64.2, -3.5) gives (10, 64, -4).
                BlockPos owner = app.circle() != null ? app.circle()
                        : BlockPos.containing(e.center().x(), e.center().y(), e.center().z());
                com.belrenex.time.ChunkAnchors.add(level, owner, e);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                        e.center().x(), e.center().y() + 0.5, e.center().z(), 16, 0.6, 0.3, 0.6, 0.2);
            }
            case Effect.TimeZone e -> {
                // The caster's UUID is recorded when there is a caster, otherwise null.
                com.belrenex.time.TimeZones.add(level, e, caster == null ? null : caster.getUUID());
                // Speed 0 shows snowflakes and a low beacon-deactivate sound at pitch 0.6; any
                // other speed shows end rods and beacon-activate at pitch 1.6. Horizontal spread
                // is half the radius, e.g. radius 8 spreads 4.
                level.sendParticles(e.speed() == 0
                                ? net.minecraft.core.particles.ParticleTypes.SNOWFLAKE
                                : net.minecraft.core.particles.ParticleTypes.END_ROD,
                        e.center().x(), e.center().y() + 1.0, e.center().z(), 60,
                        e.radius() / 2.0, 1.0, e.radius() / 2.0, 0.02);
                level.playSound(null, e.center().x(), e.center().y(), e.center().z(),
                        e.speed() == 0
                                ? net.minecraft.sounds.SoundEvents.BEACON_DEACTIVATE
                                : net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                        net.minecraft.sounds.SoundSource.BLOCKS, 1f, e.speed() == 0 ? 0.6f : 1.6f);
            }
            case Effect.SummonSentinel e -> WorldEffects.summonSentinel(app, e);
            case Effect.BanishSentinel e -> WorldEffects.banishSentinel(app);
            // Anything not listed above is treated as an effect on a single target entity.
            default -> applyToEntity(app, effect);
        }
    }

    /** Effects aimed at a resolved entity — kept apart from world-mutation ops. */
    private static void applyToEntity(CastApplication app, Effect effect) {
        ServerLevel level = app.level();
        Entity caster = app.caster();
        // An effect with no target reference does nothing.
        if (effect.target() == null) return;
        // The reference was resolved earlier, so the entity may no longer be found.
        Entity e = app.entity(effect.target());
        if (e == null || !e.isAlive()) return; // died since resolution

        switch (effect) {
            case Effect.Levitate l -> {
                // Non-living entities ignore levitation.
                if (e instanceof LivingEntity le)
                    le.addEffect(new MobEffectInstance(MobEffects.LEVITATION, ticks(l.seconds())));
            }
            case Effect.Impulse i -> {
                e.push(i.velocity().x(), i.velocity().y(), i.velocity().z());
                // Flags the entity so the pushed velocity is sent to clients.
                e.hurtMarked = true;
            }
            // Damage comes from the level's magic damage source, with the amount narrowed to
            // float.
            case Effect.Damage d -> e.hurt(level.damageSources().magic(), (float) d.amount());
            case Effect.Ignite ig -> e.igniteForSeconds((float) ig.seconds());
            case Effect.Heal h -> {
                if (e instanceof LivingEntity le) le.heal((float) h.amount());
            }
            case Effect.PotionEffect p -> {
                if (e instanceof LivingEntity le) applyPotion(le, p, caster);
            }
            default -> {}
        }
    }

    private static void applyPotion(LivingEntity target, Effect.PotionEffect p, @Nullable Entity caster) {
        for (var instance : PotionBinding.effects(p.potionId(), target.level().registryAccess())) {
            var effect = instance.getEffect();
            // Instant effects get the caster, which may be null, as both source and indirect
            // source, at full strength 1.0.
            if (effect.value().isInstantenous()) {
                // Instant effects ignore duration; apply immediately.
                effect.value().applyInstantenousEffect(caster, caster, target, instance.getAmplifier(), 1.0);
            } else {
                // A positive seconds value overrides the potion's own duration, e.g. 2.5 s becomes
                // 50 ticks. Zero or less keeps the potion's duration.
                int duration = p.seconds() > 0 ? ticks(p.seconds()) : instance.getDuration();
                target.addEffect(new MobEffectInstance(effect, duration, instance.getAmplifier(),
                        instance.isAmbient(), instance.isVisible()), caster);
            }
        }
    }

    /**
     * Mark each non-air position with a glowing block-display edge outline. Markers
     * clear themselves after the configured duration.
     */
    private static void detect(ServerLevel level, Effect.DetectBlocks d) {
        int examined = 0;
        for (var v : d.positions()) {
            // The count covers air too, so only the first 256 positions are examined, not 256
            // markers placed.
            if (examined++ >= MAX_MARKERS) break;
            // Fractional coordinates floor to the containing block.
            BlockPos p = BlockPos.containing(v.x(), v.y(), v.z());
            BlockState state = level.getBlockState(p);
            if (state.isAir()) continue;
            level.addFreshEntity(marker(level, p, state));
        }
    }

    /** Resolves a {@code detect_blocks} string — a block id or {@code #tag} — to a matcher, or null if unknown. */
    @Nullable
    static java.util.function.Predicate<BlockState> blockMatcher(String blocks) {
        // A leading "#" names a block tag. A malformed tag id yields null instead of a matcher.
        if (blocks.startsWith("#")) {
            var tagId = net.minecraft.resources.ResourceLocation.tryParse(blocks.substring(1));
            if (tagId == null) return null;
            var tag = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, tagId);
            return s -> s.is(tag);
        }
        var id = net.minecraft.resources.ResourceLocation.tryParse(blocks);
        // An unknown block id yields null rather than any registry default.
        if (id == null || !net.minecraft.core.registries.BuiltInRegistries.BLOCK.containsKey(id)) return null;
        Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(id);
        return s -> s.is(block);
    }

    private static net.minecraft.world.entity.Display.BlockDisplay marker(
            ServerLevel level, BlockPos p, BlockState state) {
        // The display's block, glow color and transform are written as NBT and applied through the
        // entity's own load.
        var d = new net.minecraft.world.entity.Display.BlockDisplay(
                net.minecraft.world.entity.EntityType.BLOCK_DISPLAY, level);
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.put("block_state", net.minecraft.nbt.NbtUtils.writeBlockState(state));
        tag.putInt("glow_color_override", DETECT_GLOW);
        var transform = new net.minecraft.nbt.CompoundTag();
        // Offset -0.005 with scale 1.01 makes the display span -0.005 to 1.005, just enclosing the
        // block.
        transform.put("translation", floats(-0.005f, -0.005f, -0.005f));
        transform.put("scale", floats(1.01f, 1.01f, 1.01f));
        // (0, 0, 0, 1) is the identity quaternion, so the display is not rotated.
        transform.put("left_rotation", floats(0f, 0f, 0f, 1f));
        transform.put("right_rotation", floats(0f, 0f, 0f, 1f));
        tag.put("transformation", transform);
        d.load(tag);
        d.setPos(p.getX(), p.getY(), p.getZ());
        // Glowing makes the outline draw in DETECT_GLOW rather than the default color.
        d.setGlowingTag(true);
        d.addTag(DETECT_MARKER);
        return d;
    }

    /**
     * Packs the values into an NBT list of float tags, in the order given.
     */
    private static net.minecraft.nbt.ListTag floats(float... values) {
        var list = new net.minecraft.nbt.ListTag();
        for (float v : values) list.add(net.minecraft.nbt.FloatTag.valueOf(v));
        return list;
    }

    /** Bounds a detect marker's lifetime. */
    public static void tickMarker(Entity entity) {
        // Only server-side block displays carrying DETECT_MARKER are timed out. Other displays are
        // left alone.
        if (!(entity instanceof net.minecraft.world.entity.Display.BlockDisplay)) return;
        if (entity.level().isClientSide) return;
        if (!entity.getTags().contains(DETECT_MARKER)) return;
        // Converts seconds to ticks at 20 per second. With 10 seconds, the marker is discarded on
        // its first tick past 200.
        if (entity.tickCount > BelreNexConfig.get(BelreNexConfig.DETECT_SECONDS) * 20) entity.discard();
    }

    private static void summonTurret(ServerLevel level, Effect.SummonTurret t,
                                     @Nullable Entity caster, @Nullable BlockPos circle) {
        // The turret appears 1.2 blocks above the effect position.
        Vec3 pos = new Vec3(t.position().x(), t.position().y() + 1.2, t.position().z());
        // Null targets means no fixed target list. Otherwise every reference must be an
        // McEntityRef, or the cast fails.
        List<java.util.UUID> fixed = t.targets() == null ? null
                : t.targets().stream().map(r -> ((McEntityRef) r).entity().getUUID()).toList();
        // The owner UUID and circle position are passed as null when absent.
        level.addFreshEntity(com.belrenex.entity.ChalkTurret.create(level, pos, t.payload(),
                t.targetTest(), fixed, t.range(), t.seconds(), t.shots(),
                caster == null ? null : caster.getUUID(), circle));
    }

    private static int ticks(double seconds) {
        // Rounds to the nearest tick at 20 per second, with a minimum of 1. For example, 1.5 s
        // gives 30, and 0.02 s rounds to 0 and is raised to 1.
        return Math.max(1, (int) Math.round(seconds * 20));
    }
}
