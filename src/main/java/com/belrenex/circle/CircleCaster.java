package com.belrenex.circle;

import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.config.BelreNexConfig;
import com.belrenex.core.BindingRules;
import com.belrenex.core.Fizzle;
import com.belrenex.core.Vector3;
import com.belrenex.core.circle.CircleSchedule;
import com.belrenex.core.circle.EntryTracker;
import com.belrenex.core.spell.CastResult;
import com.belrenex.core.spell.CompileResult;
import com.belrenex.core.spell.Compiler;
import com.belrenex.core.spell.Effect;
import com.belrenex.core.spell.GlyphActions;
import com.belrenex.core.spell.Interpreter;
import com.belrenex.core.spell.Op;
import com.belrenex.core.spell.Value;
import com.belrenex.entity.ChalkTurret;
import com.belrenex.item.DiamondGunpowderItem;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The cast. Gunpowder settling in a ring does, in order:
 *
 * <ol>
 *   <li>identify the circle under the item ({@link FoundCircle});</li>
 *   <li>check that every glyph needing a binding has one;</li>
 *   <li>compile the reading order and run it to learn what it costs;</li>
 *   <li>spend gunpowder, or fizzle;</li>
 *   <li>apply the effects.</li>
 * </ol>
 */
public final class CircleCaster {
    private static final GlyphActions ACTIONS = GlyphActions.standard();

    /** Fire times per circle, so persistent rings and traps can be rationed. */
    private static final Map<ServerLevel, CircleSchedule> SCHEDULES = new WeakHashMap<>();
    /** When each trap's occupants arrived, so dwell can be measured. */
    private static final Map<ServerLevel, Map<BlockPos, EntryTracker>> ARRIVALS = new WeakHashMap<>();

    /**
     * Cap on the circles whose arrivals are tracked per level; the least recently
     * used one is evicted.
     *
     * @see #arrivals
     */
    private static final int MAX_TRACKED_CIRCLES = 256;

    /**
     * Returns this circle's arrival tracker, creating the per-level map and the tracker on first
     * use; the same key always yields the same tracker until it is evicted.
     */
    private static EntryTracker arrivals(final ServerLevel level, final BlockPos circle) {
        return ARRIVALS
                .computeIfAbsent(level, l -> new java.util.LinkedHashMap<BlockPos, EntryTracker>(16, 0.75f, true) {
                    @Override
                    protected boolean removeEldestEntry(final Map.Entry<BlockPos, EntryTracker> eldest) {
                        // Checked after each insertion, so at most MAX_TRACKED_CIRCLES trackers
                        // stay; adding the 257th drops the least recently used one and its dwell
                        // times.
                        return size() > MAX_TRACKED_CIRCLES;
                    }
                })
                .computeIfAbsent(circle, k -> new EntryTracker());
    }

    private CircleCaster() {
    }

    /**
     * Called every tick for every entity. It does nothing for anything that is
     * not an item settled on the ground; gunpowder and diamond gunpowder try to
     * fire a circle, lapis tries to bind a glyph.
     */
    public static void onEntityTick(final Entity entity) {
        if (!(entity instanceof ItemEntity item))
            return;
        if (!(item.level() instanceof ServerLevel level) || !item.onGround())
            return;
        // Throttle the scan: this runs for every settled item in the world.
        final int interval = BelreNexConfig.get(BelreNexConfig.SCAN_INTERVAL);
        // The interval must be at least 1, or this modulo throws ArithmeticException. With an
        // interval of 20 an item scans only at tick counts 0, 20, 40 and so on.
        if (item.tickCount % interval != 0)
            return;

        if (item.getItem().is(Items.GUNPOWDER)) {
            tryFire(level, item.blockPosition(), item.getOwner(), false, false);
        } else if (CircleFuel.isDiamondGunpowder(item.getItem())
                && DiamondGunpowderItem.charges(item.getItem()) > 0) {
            // Diamond gunpowder that was already drawn on is passed on as spent.
            tryFire(level, item.blockPosition(), item.getOwner(), true,
                    item.getTags().contains(CircleFuel.SPENT));
        } else if (item.getItem().is(Items.LAPIS_LAZULI)) {
            LapisBinder.tryBind(level, item);
        }
    }

    /**
     * @param thrower who gets the credit, and who feels the fizzle
     */
    public static void tryFire(final ServerLevel level, final BlockPos origin, @Nullable final Entity thrower) {
        tryFire(level, origin, thrower, false, false);
    }

    /** A fresh interpreter built from the server's current limits and cost model. */
    public static Interpreter interpreter() {
        return new Interpreter(ACTIONS, BelreNexConfig.limits(), BelreNexConfig.costModel());
    }

    /**
     * Price a circle's present reading order without applying it.
     *
     * <p>
     * It finds the ring, compiles the program and runs it, and returns the
     * result. No gunpowder is taken, no effect applied, no schedule touched.
     *
     * @return the result of running the program, or {@code null} if there is
     *         no readable circle at {@code origin} or its program does not compile
     */
    @Nullable
    public static CastResult price(final ServerLevel level, final BlockPos origin, @Nullable final Entity caster) {
        final FoundCircle circle = FoundCircle.find(level, origin, caster);
        if (circle == null || circle.read().fizzle() != null)
            return null;

        final CompileResult compiled = Compiler.compile(circle.read().glyphs(), BelreNexConfig.limits().maxNesting());
        if (compiled.fizzle() != null)
            return null;

        // Passes 0 where a real cast passes the circle's fire count, and tracks no arrivals, so
        // the price ignores the circle's schedule.
        final McCastWorld world = new McCastWorld(level, circle.scan().interior(), circle.y(), circle.center(), caster,
                caster, 0);
        return interpreter().run(compiled.program(), world);
    }

    /**
     * @param byDiamond the item that triggered this was diamond gunpowder; an
     *                  infusing circle ignores it
     * @param spent     that diamond gunpowder was already drawn on; an instant
     *                  circle ignores it
     */
    public static void tryFire(final ServerLevel level, final BlockPos origin, @Nullable Entity thrower,
            final boolean byDiamond, final boolean spent) {
        final FoundCircle circle = FoundCircle.find(level, origin, thrower);
        if (circle == null)
            return;

        // What this ring does governs when it fires and what is owed.
        final com.belrenex.core.circle.RingMode mode = circle.mode();
        final boolean oncePerThrow = mode == com.belrenex.core.circle.RingMode.INSTANT;

        // A spent diamond grain never answers an instant ring.
        if (spent && oncePerThrow)
            return;

        // An infusing circle is not fired by diamond gunpowder, nor does it burn
        // it as fuel.
        final boolean infusing = circle.read().fizzle() == null
                && circle.read().glyphs().stream().anyMatch(g -> g.is("infuse"));
        if (byDiamond && infusing)
            return;

        // With no known thrower, credit the player who drew the first glyph.
        if (thrower == null) {
            thrower = author(level, circle);
        }

        final Vector3 center = circle.center();
        // Only the fuel and diamond checks use this probe world; it has fire count 0 and tracks no
        // arrivals.
        final McCastWorld probe = new McCastWorld(level, circle.scan().interior(), circle.y(), center, thrower, thrower,
                0);
        // Instant rings leave spent diamond gunpowder alone; infusing rings take
        // no diamond gunpowder at all.
        final CircleFuel fuel = new CircleFuel(probe, !oncePerThrow, !infusing);
        final int available = fuel.available();
        final int minimum = BelreNexConfig.costModel().minimumGunpowder();

        // A circle that cannot be read still burns the minimum gunpowder before anything else is
        // checked.
        if (circle.read().fizzle() != null) {
            fizzle(level, center, fuel, minimum, oncePerThrow, circle.read().fizzle(), thrower);
            return;
        }

        // Every glyph that needs a binding must have one.
        final com.belrenex.core.circle.ResolvedGlyph unbound = BindingRules.firstUnbound(circle.read().glyphs());
        if (unbound != null) {
            if (thrower instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.belrenex.needs_binding",
                        Component.translatable("glyph.belrenex." + unbound.def().id())), true);
            return;
        }

        // Infusion needs a diamond lying in the circle.
        if (infusing && probe.itemsInCircle().stream().noneMatch(i -> i.getItem().is(Items.DIAMOND))) {
            if (thrower instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.belrenex.needs_diamond"), true);
            return;
        }

        // The circle is keyed by its first glyph's tile.
        final com.belrenex.core.circle.GlyphTile headTile = circle.read().glyphs().get(0).tile();
        // The first glyph's position is the key for the schedule, arrivals and turret lookup, so
        // redrawing that glyph makes the circle count as new.
        final BlockPos key = new BlockPos(headTile.x(), circle.y(), headTile.z());
        final CircleSchedule schedule = SCHEDULES.computeIfAbsent(level, l -> new CircleSchedule());

        final long now = level.getGameTime();
        // Once a minute, forget circles that have not run for a day.
        if (now % 1200L == 0L) {
            schedule.forgetOlderThan(now, 24000L);
        }

        // Persistent rings return before arrivals are noted. Traps note them first, so dwell keeps
        // being measured on beats where they do not fire.
        if (mode == com.belrenex.core.circle.RingMode.PERSISTENT && !schedule.isDue(key, now,
                BelreNexConfig.get(BelreNexConfig.PERSISTENT_INTERVAL)))
            return;

        final McCastWorld world = new McCastWorld(level, circle.scan().interior(), circle.y(), center, thrower, thrower,
                schedule.timesFired(key)).trackArrivals(arrivals(level, key));
        world.noteArrivals(now);

        // A trap waits for its interval and for something inside it.
        if (mode == com.belrenex.core.circle.RingMode.TRAP
                && (!schedule.isDue(key, now, BelreNexConfig.get(BelreNexConfig.TRAP_INTERVAL))
                        || world.entitiesInCircle().isEmpty()))
            return;

        final CompileResult compiled = Compiler.compile(circle.read().glyphs(), BelreNexConfig.limits().maxNesting());
        // Recording the run makes a failed persistent ring or trap wait out its interval instead
        // of fizzling on every scan.
        if (compiled.fizzle() != null) {
            // A failed compile still uses up this beat.
            schedule.recordRun(key, now);
            fizzle(level, center, fuel, minimum, oncePerThrow, compiled.fizzle(), thrower);
            return;
        }

        final CastResult result = interpreter().run(compiled.program(), world);
        if (result.fizzle() != null) {
            // The run cost real work before it fizzled; that work is billed.
            schedule.recordRun(key, now);
            // The work done before the fizzle, not the minimum, sets how much fuel burns.
            fizzle(level, center, fuel, result.requiredGunpowder(), oncePerThrow, result.fizzle(), thrower);
            return;
        }
        // What this cast spends, as the ring mode prices it.
        final int spend = mode.gunpowderToSpend(result);
        // A trap that owes nothing still uses up its beat but burns no fuel and applies no
        // effects.
        if (mode == com.belrenex.core.circle.RingMode.TRAP
                && spend == 0) {
            schedule.recordRun(key, now);
            return; // the trap did nothing to pay for
        }

        // A circle that already has a turret raises no second one.
        if (result.effects().stream().anyMatch(e -> e instanceof Effect.SummonTurret)
        && ChalkTurret.circleHasTurret(level, key)) {
            if (thrower instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.belrenex.turret_active"), true);
            return;
        }

        // When fuel runs short, the schedule is left as it was and nothing is burnt.
        if (available < spend) {
            if (thrower instanceof ServerPlayer sp)
                sp.displayClientMessage(
                        Component.translatable("message.belrenex.needs_gunpowder", spend, available), true);
            return;
        }

        // The run is recorded before the effects are applied.
        schedule.recordRun(key, now);

        // Loading chunks holds the circle for the requested seconds, in ticks.
        result.effects().stream()
                .filter(e -> e instanceof Effect.LoadChunks)
                .map(e -> (Effect.LoadChunks) e)
                .findFirst()
                .ifPresent(l -> schedule.holdUntil(key, now + Math.round(l.seconds() * 20.0)));

        // The check above guarantees enough fuel, so the return value is not needed. Instant rings
        // tag the diamond gunpowder they draw on as spent.
        fuel.spend(spend, oncePerThrow);

        EffectApplier.applyAll(result.effects(), new CastApplication(level, thrower, key, world));

        // The caster's journal learns the glyphs that were cast.
        if (thrower instanceof ServerPlayer sp) {
            com.belrenex.journal.GlyphJournal.record(sp,
                    com.belrenex.scroll.Scrolls.programIds(circle.read().glyphs()));
        }
        // Scroll readers, and transmute glyphs after a transmutation, give up
        // their bindings.
        boolean transmuted = false;
        // Transmute glyphs give up their bindings only when the run really produced a
        // transmutation.
        for (final var e : result.effects()) {
            if (e instanceof Effect.Transmute) {
                transmuted = true;
            }
        }
        for (final var g : circle.read().glyphs()) {
            if (!(g.is("read_scroll") || (transmuted && g.is("transmute"))))
                continue;
            final var be = circle.tileEntity(level, g.tile());
            if (be != null && be.binding() != null) {
                // Scroll glyph ids are read from the binding, so they must go to the journal
                // before the binding is cleared below.
                if (g.is("read_scroll") && thrower instanceof ServerPlayer sp) {
                    com.belrenex.journal.GlyphJournal.record(sp,
                            com.belrenex.item.WrittenScrollItem.glyphIdsFromBinding(be.binding().id()));
                }
                // Bindings are cleared only after the effects are applied, so the effects still
                // see them.
                be.setBinding(null);
            }
        }
        glow(level, circle);

        level.playSound(null, center.x(), center.y(), center.z(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.BLOCKS,
                1.0f, 1.2f);
        level.sendParticles(ParticleTypes.WITCH,
                center.x(), center.y() + 0.3, center.z(), 30, 1.2, 0.2, 1.2, 0.05);
    }

    @Nullable
    private static Entity author(final ServerLevel level, final FoundCircle circle) {
        // Returns null when the circle did not read or has no glyphs, so there is no first tile to
        // check.
        if (circle.read().fizzle() != null || circle.read().glyphs().isEmpty())
            return null;

        // The player who drew the first glyph, if online.
        final var start = circle.tileEntity(level, circle.read().glyphs().get(0).tile());
        if (start != null && start.drawnBy() != null) {
            // Returns null when the author is offline.
            return level.getServer().getPlayerList().getPlayer(start.drawnBy());
        }
        return null;
    }

    /** Marks every glyph as cast and sparks the ring in its colour. */
    private static void glow(final ServerLevel level, final FoundCircle circle) {
        for (final GlyphBlockEntity be : circle.tiles(level)) {
            be.markCast();
        }
        final int rgb = circle.scan().ringColor().rgb();
        // Unpacks 0xRRGGBB into 0–1 channels. For example, 0xFF8000 becomes (1.0, 0.502, 0.0).
        final DustParticleOptions spark = new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255.0f,
                ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f), 1.0f);
        for (final BlockPos p : circle.ringBlocks()) {
            level.sendParticles(spark, p.getX() + 0.5, p.getY() + 0.1, p.getZ() + 0.5, 2, 0.25, 0.05, 0.25, 0);
        }
    }

    /** Runs a turret's payload against the entity it hit, with that entity on the stack. */
    public static void runPayload(final ServerLevel level, final List<Op> payload, final Entity target, final Vec3 at,
            @Nullable final UUID casterId) {
        final Entity caster = casterId == null ? null : level.getEntity(casterId);
        final Vector3 here = new Vector3(at.x, at.y, at.z);
        // A turret shot has no interior and sits at the floored height of the hit. Its caster is
        // null when the caster is not loaded in this level.
        final McCastWorld world = new McCastWorld(level, Set.of(), (int) Math.floor(at.y), here, caster, target, 0)
                .asTurretShot();
        // The target starts on the stack as the program's only input.
        final CastResult result = interpreter().run(payload, List.of(new Value.Entity(world.ref(target))), world);
        if (result.fizzle() != null) {
            level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 8, 0.2, 0.2, 0.2, 0.01);
            return;
        }
        // A null circle key, because a turret shot belongs to no circle position.
        EffectApplier.applyAll(result.effects(), new CastApplication(level, caster, null, world));
    }

    private static void fizzle(final ServerLevel level, final Vector3 center, final CircleFuel fuel, final int cost,
            final boolean oncePerThrow, final Fizzle fizzle, @Nullable final Entity thrower) {
        // Only the plain gunpowder burnt counts toward the backfire; drawn diamond charges do not.
        final int burnt = fuel.fizzle(cost, oncePerThrow);
        final int rgb = fizzle.reason().sparkColor();
        final Vector3f color = new Vector3f(((rgb >> 16) & 0xFF) / 255.0f,
                ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f);
        level.sendParticles(new DustParticleOptions(color, 1.5f), center.x(), center.y() + 0.3, center.z(), 40, 1.2,
                0.3, 1.2, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x(), center.y() + 0.3,
                center.z(), 20, 1.0, 0.2, 1.0, 0.02);
        level.playSound(null, center.x(), center.y(), center.z(), SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f,
                0.8f);

        if (thrower instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.belrenex.fizzle",
                    Component.translatable("fizzle.belrenex."
                            + fizzle.reason().name().toLowerCase(java.util.Locale.ROOT))),
                    true);
        }

        // Enough gunpowder burnt in a fizzle backfires as an explosion that
        // breaks no blocks.
        if (burnt >= BelreNexConfig.get(BelreNexConfig.BACKFIRE_THRESHOLD)) {
            // Float division, capped at 4. For example, 40 burnt gives power 2.5, and 64 or more
            // gives 4.
            final float power = Math.min(4.0f, burnt / 16.0f);
            // Interaction NONE leaves blocks intact. There is no source entity.
            level.explode(null, center.x(), center.y(), center.z(), power, Level.ExplosionInteraction.NONE);
        }
    }
}
