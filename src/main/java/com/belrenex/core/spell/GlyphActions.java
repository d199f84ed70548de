/*
 * Maps each glyph id to the action that runs it against an ExecContext and, for glyphs charged by
 * their inputs, to an ordered map of the value names and kinds their price uses. standard() builds
 * one registry by calling one register group per area, and each action pops its inputs from the
 * context's stack, then pushes results or emits Effects. The world, effect, time, detection,
 * summoning and selector actions build a Price from ctx.price(op) and the clamped inputs and call
 * pay before emitting or pushing. Stack, math, logic and sensing actions pay nothing. Since
 * register throws on a repeated id, every id across the groups must be distinct.
 */
package com.belrenex.core.spell;

import com.belrenex.core.Binding;
import com.belrenex.core.FizzleException;
import com.belrenex.core.FizzleReason;
import com.belrenex.core.Vector3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The behavior bound to each glyph id. Each action charges its cost, derived
 * from the parsed {@link Op} (see {@link GlyphCosts}), before emitting its
 * effects.
 *
 * <p>A glyph that declares priceable values registers them in the same line
 * as its action, so the cost and the behavior that spends those values stay
 * together.</p>
 */
public final class GlyphActions {

    /**
     * Keyed by glyph id. register rejects a second action for an existing id, so each id maps to
     * exactly one action.
     */
    private final Map<String, GlyphAction> actions = new HashMap<>();
    /**
     * Only ids registered through the three-argument register get an entry here. Each value map
     * keeps the order its names were given in and is wrapped unmodifiable before being stored.
     */
    private final Map<String, Map<String, GlyphCosts.ValueKind>> priced = new HashMap<>();
    private static final GlyphCosts.ValueKind NUMBER = GlyphCosts.ValueKind.NUMBER;
    private static final GlyphCosts.ValueKind ENTITY = GlyphCosts.ValueKind.ENTITY;
    private static final GlyphCosts.ValueKind POSITION = GlyphCosts.ValueKind.POSITION;

    /**
     * putIfAbsent tests and inserts in one step. On a duplicate the existing action stays and
     * IllegalArgumentException is thrown. Returns this so registrations can chain.
     */
    public GlyphActions register(String id, GlyphAction action) {
        if (actions.putIfAbsent(id, action) != null) {
            throw new IllegalArgumentException("Duplicate action " + id);
        }
        return this;
    }

    /** Register an action and the values its cost is estimated from, together. */
    public GlyphActions register(String id, Object[] values,
            GlyphAction action) {
        // values alternates name and kind: {"power", NUMBER, "position", POSITION} yields
        // power→NUMBER, then position→POSITION. An odd-length array throws
        // ArrayIndexOutOfBoundsException when reading the missing kind, and a wrong element type
        // throws ClassCastException, both before anything is registered. A repeated name keeps its
        // first position but takes the later kind.
        Map<String, GlyphCosts.ValueKind> v = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            v.put((String) values[i], (GlyphCosts.ValueKind) values[i + 1]);
        }
        // The action is registered before the value map is stored, so a duplicate id throws here
        // and leaves the earlier priced entry untouched.
        register(id, action);
        priced.put(id, Collections.unmodifiableMap(v));
        return this;
    }

    /** Alternating value names and kinds, as an array. */
    private static Object[] values(Object... nameKind) {
        // Returns the varargs array itself, so AT and NONE are plain arrays that only register's
        // loop reads.
        return nameKind;
    }

    /**
     * An empty array gives an empty value map, which marks a glyph as priced with no values. Ids
     * registered without an array get no entry at all, and pricedValues returns null for them.
     */
    private static final Object[] NONE = values();

    /** A single position value. */
    private static final Object[] AT = values("position", POSITION);

    /**
     * Upper bound for load_chunks' radius in chunks. Radius 2 covers a 5 by 5 square, 25 chunks.
     */
    public static final int MAX_CHUNK_RADIUS = 2;

    /**
     * Duration handed to every LoadChunks effect. No stack input changes it.
     */
    public static final double CHUNK_LOAD_SECONDS = 5.0;

    public GlyphAction get(String id) {
        // Returns null for an id that was never registered.
        return actions.get(id);
    }

    /** Values an action's cost is estimated from. */
    public Map<String, GlyphCosts.ValueKind> pricedValues(String id) {
        return priced.get(id);
    }

    public Set<String> ids() {
        // A read-only view over the live key set, so ids registered later through this object
        // still show up in it.
        return Collections.unmodifiableSet(actions.keySet());
    }

    /** The registry of every standard action. */
    public static GlyphActions standard() {
        // Every group registers into the same registry. Because register throws on a repeated id,
        // an id reused in two groups makes standard() fail at the later group.
        GlyphActions r = new GlyphActions();
        registerStructure(r);
        registerStack(r);
        registerFunctions(r);
        registerMath(r);
        registerEntities(r);
        registerSensing(r);
        registerSpace(r);
        registerCircle(r);
        registerLogic(r);
        registerSets(r);
        registerEffects(r);
        // detection
        registerDetection(r);
        // summoning, world, sentinels
        registerSummoning(r);
        registerWorld(r);
        registerSentinels(r);
        // time
        registerTime(r);
        return r;
    }

    // ----- world ----------------------------------------------------------

    /** A glyph whose only job is an effect at a position taken from the stack. */
    private static GlyphAction atPosition(AtPosition factory) {
        // Pops one vector, passes it through checkRange, pays under the value name "position" to
        // match AT, then emits the effect built from the position checkRange returned. The check
        // comes before pay, so the charge uses the checked value.
        return (ctx, op) -> {
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.pay(ctx.price(op).position("position", p), true);
            ctx.emit(factory.make(p));
        };
    }

    private static void registerWorld(GlyphActions r) {
        r.register("break_block", AT, (ctx, op) -> {
            // popPositions can yield several positions, and each one is range-checked, paid for
            // and emitted in turn, so three positions mean three charges. If checkRange or pay
            // throws on a later position, the earlier ones are already charged and emitted.
            for (Vector3 p : ctx.popPositions()) {
                ctx.checkRange(p);
                ctx.pay(ctx.price(op).position("position", p), true);
                ctx.emit(new Effect.BreakBlock(p));
            }
        });
        // These four glyphs differ only in the effect constructor handed to atPosition.
        r.register("spawn_light", AT, atPosition(Effect.SpawnLight::new));
        r.register("destroy_liquid", AT, atPosition(Effect.DestroyLiquid::new));
        r.register("grow", AT, atPosition(Effect.Grow::new));
        r.register("summon_lightning", AT, atPosition(Effect.Lightning::new));

        r.register("place_block", AT, (ctx, op) -> {
            // The order matters: the binding is read first, then the position, then the material
            // is reserved. pay runs only after reserve has returned.
            Binding b = ctx.binding(op, Binding.Kind.ITEM);
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.reserve(b.id(), MaterialSource.PLACE_BLOCK);
            ctx.pay(ctx.price(op).position("position", p), true);
            ctx.emit(new Effect.PlaceBlock(p, b.id()));
        });
        // Same sequence as place_block, reserving the bound item under CREATE_LIQUID.
        r.register("create_liquid", AT, (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.ITEM);
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.reserve(b.id(), MaterialSource.CREATE_LIQUID);
            ctx.pay(ctx.price(op).position("position", p), true);
            ctx.emit(new Effect.CreateLiquid(p, b.id()));
        });

        // power, clamped to 10
        r.register("explosion", values("power", NUMBER, "position", POSITION), (ctx, op) -> {
            // Power is on top of the stack with the position beneath it. The lower bound also
            // applies: a popped -3 becomes 0, and 4.5 stays 4.5.
            double power = Math.min(Math.max(0.0,
                    ctx.popNumberOr(op.def())), 10.0);
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.pay(ctx.price(op).number("power", power)
                    .position("position", p), true);
            ctx.emit(new Effect.Explosion(p, power));
        });

        // distance, clamped to max_range along the target's look direction
        r.register("blink", values("distance", NUMBER, "entity", ENTITY), (ctx, op) -> {
            // Distance is clamped between 0 and the limits' maxRange, and the targets sit beneath
            // it on the stack. pay's second argument is true only when at least one target entity
            // was popped.
            double distance = Math.min(Math.max(0.0,
                    ctx.popNumberOr(op.def())), ctx.limits().maxRange());
            ExecContext.Targets targets = ctx.popTargets();
            ctx.pay(ctx.price(op).number("distance", distance)
                    .entity("entity", targets), !targets.entities().isEmpty());
            for (EntityRef t : targets.entities()) {
                // The look direction is normalized, so only distance sets how far the entity
                // moves. An entity at (0, 64, 0) looking along (0, 0, 2) with distance 5 is sent
                // to (0, 64, 5).
                ctx.emit(new Effect.Blink(t, t.position()
                        .add(t.lookDirection().normalize().scale(distance))));
            }
        });

        // exact destination
        r.register("teleport", values("destination", POSITION, "entity", ENTITY), (ctx, op) -> {
            // The destination is on top with the targets beneath it. It is priced together with
            // the target entities, and every target is sent to the same point.
            Vector3 destination = ctx.popVector();
            ExecContext.Targets targets = ctx.popTargets();
            ctx.pay(ctx.price(op)
                    .position("destination", destination, targets.entities())
                    .entity("entity", targets), !targets.entities().isEmpty());
            for (EntityRef t : targets.entities()) {
                ctx.emit(new Effect.Teleport(t, destination));
            }
        });

        // Both weather glyphs take no stack input and pay the flat price from ctx.price(op) with
        // no values. summon_rain emits Weather(true) and dispel_rain emits Weather(false).
        r.register("summon_rain", NONE, (ctx, op) -> {
            ctx.pay(ctx.price(op), true);
            ctx.emit(new Effect.Weather(true));
        });
        r.register("dispel_rain", NONE, (ctx, op) -> {
            ctx.pay(ctx.price(op), true);
            ctx.emit(new Effect.Weather(false));
        });

        r.register("summon_item", AT, (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.ITEM);
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.reserve(b.id(), MaterialSource.SUMMON_ITEM);
            ctx.pay(ctx.price(op).position("position", p), true);
            // Unlike the other placement glyphs, this one also creates a summoned entity through
            // the context and pushes it. The spell can then keep working on the item it made.
            SummonedEntity e = ctx.summon(p, b.id());
            ctx.emit(new Effect.SummonItem(p, b.id(), e));
            ctx.push(new Value.Entity(e));
        });

        // radius clamped to MAX_CHUNK_RADIUS chunks
        r.register("load_chunks", values("chunks", NUMBER), (ctx, op) -> {
            // Floor comes before the clamp. A popped 1.9 becomes 1, giving a 3 by 3 square of 9
            // chunks, while 7 becomes MAX_CHUNK_RADIUS and a negative number becomes 0.
            int radius = (int) Math.min(MAX_CHUNK_RADIUS,
                    Math.max(0, Math.floor(ctx.popNumberOr(op.def()))));
            // (2r+1)² counts the square of chunks around the center: r = 0 gives 1, r = 1 gives 9,
            // r = 2 gives 25. The price is charged on this count rather than on the radius, so
            // cost grows with the area.
            int chunks = (2 * radius + 1) * (2 * radius + 1);
            ctx.pay(ctx.price(op).number("chunks", chunks), true);
            // Centered on the world's center rather than a popped position, so the glyph takes no
            // position input.
            ctx.emit(new Effect.LoadChunks(ctx.world().center(),
                    radius, CHUNK_LOAD_SECONDS));
        });

        // uses the bound item at the position
        r.register("use_item", AT, (ctx, op) -> {
            // Same reserve-then-pay sequence as place_block, under USE_ITEM.
            Binding b = ctx.binding(op, Binding.Kind.ITEM);
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.reserve(b.id(), MaterialSource.USE_ITEM);
            ctx.pay(ctx.price(op).position("position", p), true);
            ctx.emit(new Effect.UseItem(p, b.id()));
        });

        // Both glyphs share gather. Only gather_items accepts an optional item kind to narrow what
        // is collected.
        r.register("gather_items", values("radius", NUMBER),
                (ctx, op) -> gather(ctx, op, true));
        r.register("gather_all", values("radius", NUMBER),
                (ctx, op) -> gather(ctx, op, false));

        r.register("fetch_item", values("count", NUMBER), (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.ITEM);
            // The requested count is floored, then clamped between 1 and 2304, so 5.7 asks for 5
            // and 0 asks for 1.
            int wanted = (int) Math.min(Math.max(1,
                    Math.floor(ctx.popNumberOr(op.def()))),
                    2304.0);
            ctx.requireCaster();
            int got = 0;
            // Reserves one unit at a time until the request is met or the world's reserve returns
            // false. Asking for 5 with 3 available gives got = 3, and both the price and the
            // FetchItem effect use got, not wanted.
            while (got < wanted
                    && ctx.world().reserve(b.id(), MaterialSource.FETCH_ITEM)) {
                got++;
            }
            // With nothing reserved the glyph fizzles with MISSING_MATERIAL and the item id, and
            // pay is never reached.
            if (got == 0) {
                throw new FizzleException(FizzleReason.MISSING_MATERIAL, b.id());
            }
            ctx.pay(ctx.price(op).number("count", got), true);
            ctx.emit(new Effect.FetchItem(b.id(), got));
        });

        r.register("transmute", values("entity", ENTITY), (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.ITEM);
            // The transmutation is looked up before any target is popped, so a bound item with no
            // transmutation fizzles with the stack untouched.
            String into = ctx.transmutation(b.id());
            if (into == null) {
                throw new FizzleException(
                        FizzleReason.NO_TRANSMUTATION, b.id());
            }
            // Keeps only living non-players inside the ring that are not already of the result
            // type and that the world accepts. An entity already of type into is skipped rather
            // than changed again.
            ExecContext.Targets changing = ctx.popTargets().filter(t -> t.isLiving()
                    && !t.isPlayer()
                    && ctx.insideRing(t)
                    && !t.typeId().equals(into)
                    && ctx.world().canTransmute(t));
            List<EntityRef> targets = changing.entities();
            ctx.pay(ctx.price(op).entity("entity", changing), !targets.isEmpty());
            // pay is still called for an empty selection, with false as its second argument, but
            // Transmute is emitted only when something is left. All targets go into one effect.
            if (!targets.isEmpty()) {
                ctx.emit(new Effect.Transmute(targets, into));
            }
        });
    }

    private static void gather(ExecContext ctx, Op.Glyph op, boolean filtered) {
        // The radius is taken first, so an optional item kind must sit just beneath it. The radius
        // has a lower bound of 0 and no upper bound here. MATCH_CHEST is the filtered default, and
        // it is replaced by KIND when an ItemKind is found.
        double radius = Math.max(0.0, ctx.popNumberOr(op.def()));
        Effect.GatherItems.Filter filter = filtered
                ? Effect.GatherItems.Filter.MATCH_CHEST
                : Effect.GatherItems.Filter.ALL;
        String only = null;
        // The value is only peeked, and it is popped only when it is an ItemKind. gather_all, and
        // a gather_items cast without a kind, therefore leave the rest of the stack as it was.
        if (filtered && ctx.peek() instanceof Value.ItemKind kind) {
            ctx.pop();
            filter = Effect.GatherItems.Filter.KIND;
            only = kind.id();
        }
        if (ctx.world().chestCount() == 0) {
            // nothing to fill: fizzle before anything is paid
            throw new FizzleException(FizzleReason.NO_CHEST);
        }
        ctx.pay(ctx.price(op).number("radius", radius), true);
        ctx.emit(new Effect.GatherItems(ctx.world().center(), radius, filter, only));
    }

    // ----- time -----------------------------------------------------------

    static final double TIME_DEFAULT_RADIUS = 8.0;

    /**
     * Used when no seconds number is on the stack. TIME_MAX_SECONDS below caps the seconds value,
     * and HASTE_DEFAULT is also the lowest speed allowed.
     */
    static final double TIME_DEFAULT_SECONDS = 10.0;

    static final double TIME_MAX_SECONDS = 120.0;

    static final int HASTE_DEFAULT = 2;

    static final int HASTE_MAX = 10;

    /** Pops up to max numbers off the top, returned deepest first. */
    private static double[] topNumbers(ExecContext ctx, int max) {
        // Stops at the first non-number, so a stack [spell, 3, 8, 20] with max 3 yields {3, 8, 20}
        // and leaves the spell. addFirst keeps the deepest value at index 0. Returns fewer than
        // max values, possibly none, when the numbers run out.
        ArrayDeque<Double> taken = new ArrayDeque<>();
        while (taken.size() < max && ctx.peek() instanceof Value.Num n) {
            ctx.pop();
            taken.addFirst(n.value());
        }
        return taken.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static GlyphAction timeZone(boolean hasten) {
        return (ctx, op) -> {
            // freeze_time reads at most two numbers and hasten_time at most three, matching the
            // order of their registered value names.
            double[] n = topNumbers(ctx, hasten ? 3 : 2);

            // seconds on top, radius just under seconds, speed the third of three
            double seconds = n.length >= 1 ? n[n.length - 1] : TIME_DEFAULT_SECONDS;
            // Missing numbers fall back to defaults from the top down. Hasten with {4, 8, 20}
            // gives speed 4, radius 8, seconds 20. With {8, 20} the speed defaults to 2, and with
            // {20} the radius defaults to 8 as well.
            double radius = n.length >= 2 ? n[n.length - 2] : TIME_DEFAULT_RADIUS;
            // Math.round rounds halves up, so 4.5 becomes 5. freeze_time always uses speed 0.
            int speed = hasten ? (int) Math.round(n.length >= 3 ? n[0] : HASTE_DEFAULT) : 0;
            // Seconds stay between 0 and 120, and the radius stays between 0 and reachFromCenter.
            seconds = Math.min(Math.max(0, seconds), TIME_MAX_SECONDS);
            radius = Math.min(Math.max(0, radius), ctx.reachFromCenter());
            if (hasten) {
                // The lower bound is HASTE_DEFAULT, not 1, so a requested speed of 1 becomes 2 and
                // 15 becomes 10.
                speed = Math.min(Math.max(HASTE_DEFAULT, speed), HASTE_MAX);
            }

            Price price = ctx.price(op)
                    .number("radius", radius).number("seconds", seconds);
            // speed is added only for hasten_time, since freeze_time registers no speed value.
            if (hasten) {
                price.number("speed", speed);
            }
            ctx.pay(price, true);
            ctx.emit(new Effect.TimeZone(
                    ctx.world().center(), radius, seconds, speed));
        };
    }

    private static void registerTime(GlyphActions r) {
        // Value names are listed deepest first, the same order topNumbers returns them in.
        r.register("freeze_time", values("radius", NUMBER, "seconds", NUMBER), timeZone(false));
        r.register("hasten_time", values("speed", NUMBER, "radius", NUMBER, "seconds", NUMBER), timeZone(true));
    }

    // ----- sentinels ------------------------------------------------------

    private static void registerSentinels(GlyphActions r) {
        r.register("summon_sentinel", AT, (ctx, op) -> {
            // The position is range-checked before the caster requirement, and both checks run
            // before pay.
            Vector3 p = ctx.checkRange(ctx.popVector());
            ctx.requireCaster();
            ctx.pay(ctx.price(op).position("position", p), true);
            ctx.emit(new Effect.SummonSentinel(p));
        });

        // Takes no stack input. It requires a caster and pays a flat price.
        r.register("banish_sentinel", NONE, (ctx, op) -> {
            ctx.requireCaster();
            ctx.pay(ctx.price(op), true);
            ctx.emit(new Effect.BanishSentinel());
        });

        // the sentinel's position, or null when there is none in this
        // dimension, so a spell can branch on it instead of fizzling
        r.register("locate_sentinel", (ctx, op) -> {
            // Registered without values and never calls pay, so it costs nothing and has no
            // pricedValues entry.
            BoundPosition s = sentinelHere(ctx);
            ctx.push(s == null ? Value.Null.INSTANCE
                    : new Value.Vec(s.position()));
        });

        // unit vector from the popped position toward the sentinel, or null
        // when none resolves here. Free, like circle_center.
        r.register("wayfind_sentinel", (ctx, op) -> {
            // The origin is popped even when no sentinel resolves, so it is consumed either way
            // and replaced by the direction or by Null.
            Vector3 from = ctx.popVector();
            BoundPosition s = sentinelHere(ctx);
            ctx.push(s == null ? Value.Null.INSTANCE
                    : new Value.Vec(s.position().subtract(from).normalize()));
        });
    }

    /** The sentinel in this dimension, or null when none reads here. */

    private static BoundPosition sentinelHere(ExecContext ctx) {
        // Null when the world reports no sentinel, or when the sentinel is recorded in a different
        // dimension from the cast.
        BoundPosition s = ctx.world().sentinel();
        return s != null && s.dimension().equals(ctx.world().dimension())
                ? s : null;
    }

    // ----- structure and the stack -------------------------------------

    private static void registerStructure(GlyphActions r) {
        // One shared no-op action serves the seven markers and ten digits. These 17 ids do nothing
        // when run and get no value map.
        GlyphAction none = (ctx, op) -> {
        };
        for (String id : List.of("start", "end", "open_note", "close_note",
                "negative", "decimal_point", "separator")) {
            r.register(id, none);
        }
        for (int d = 0; d <= 9; d++) {
            r.register("digit_" + d, none);
        }
    }

    private static void registerStack(GlyphActions r) {
        // peek(0) is the top, so duplicate copies the top and over copies the value just beneath
        // it. Neither removes anything.
        r.register("duplicate", (ctx, op) -> ctx.push(ctx.peek(0)));
        r.register("drop", (ctx, op) -> ctx.pop());
        r.register("swap", (ctx, op) -> {
            Value top = ctx.pop(), below = ctx.pop();
            ctx.push(top);
            ctx.push(below);
        });
        r.register("rotate", (ctx, op) -> {
            // Brings the third value to the top: [a, b, c] with c on top becomes [b, c, a].
            Value c = ctx.pop(), b = ctx.pop(), a = ctx.pop();
            ctx.push(b);
            ctx.push(c);
            ctx.push(a);
        });
        r.register("over", (ctx, op) -> ctx.push(ctx.peek(1)));
        r.register("count", (ctx, op) -> {
            // Consumes the list and pushes its size. Only entity and position lists are accepted,
            // and anything else is reported as a wrong type.
            Value v = ctx.pop();
            if (v instanceof Value.EntityList l) {
                ctx.push(new Value.Num(l.entities().size()));
            } else if (v instanceof Value.VecList vl) {
                ctx.push(new Value.Num(vl.positions().size()));
            } else {
                throw ExecContext.wrongType(v);
            }
        });
        // Consumes the value it tests, so [x] becomes a single Bool.
        r.register("is_entity", (ctx, op) -> ctx.push(
                new Value.Bool(ctx.pop() instanceof Value.Entity)));
    }

    // ----- functions ---------------------------------------------------

    private static void registerFunctions(GlyphActions r) {
        r.register("run_spell",
                (ctx, op) -> ctx.call(ctx.pop(Value.Spell.class)));
        r.register("repeat", (ctx, op) -> {
            // The count is on top with the spell beneath it. The count is floored, so 2.9 runs the
            // spell twice, and any value below 1 runs it zero times.
            double n = ctx.popNumber();
            Value.Spell spell = ctx.pop(Value.Spell.class);
            for (int i = 0; i < (int) Math.floor(n); i++) {
                ctx.call(spell);
            }
        });
        r.register("for_each", (ctx, op) -> {
            // The list is on top with the spell beneath it. Each element goes to its own
            // callIsolated call as a one-item argument list, and the values each call returns are
            // not used.
            Value list = ctx.pop();
            Value.Spell spell = ctx.pop(Value.Spell.class);
            if (list instanceof Value.EntityList l) {
                for (EntityRef e : l.entities()) {
                    ctx.callIsolated(spell, List.of(new Value.Entity(e)));
                }
            } else if (list instanceof Value.VecList vl) {
                for (Vector3 p : vl.positions()) {
                    ctx.callIsolated(spell, List.of(new Value.Vec(p)));
                }
            } else {
                throw ExecContext.wrongType(list);
            }
        });
        // a written spell cast as if you'd spoken it
        r.register("read_scroll", (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.SCROLL);
            // A null program fizzles with MISSING_BINDING. Otherwise the program is wrapped as a
            // spell value and run through ctx.call like run_spell.
            List<Op> program = ctx.world().scrollProgram(b.id());
            if (program == null) {
                throw new FizzleException(
                        FizzleReason.MISSING_BINDING, "unreadable scroll");
            }
            ctx.call(new Value.Spell(program));
        });
        // stops the spell by throwing the halt signal
        r.register("halt", (ctx, op) -> {
            // The same HaltSignal instance is thrown every time, and nothing is popped or pushed
            // first.
            throw HaltSignal.INSTANCE;
        });
    }

    // ----- math ----------------------------------------------------------

    private interface NumOp {
        /**
         * The scalar half of binary. The vector half is a BiFunction on Vector3.
         */
        double apply(double a, double b);
    }

    private static void registerMath(GlyphActions r) {
        // add and subtract accept two numbers or two vectors only, so mixing a number and a vector
        // is a wrong-type error.
        r.register("add", binary((a, b) -> a + b, Vector3::add));
        r.register("subtract", binary((a, b) -> a - b, Vector3::subtract));

        r.register("multiply", (ctx, op) -> {
            Value b = ctx.pop(), a = ctx.pop();
            // Four pairings are accepted: number times number, a vector scaled by a number from
            // either side, and vector times vector as the dot product, which yields a number. For
            // example, (1, 2, 3)·(4, 5, 6) = 32.
            if (a instanceof Value.Num x && b instanceof Value.Num y) {
                ctx.push(new Value.Num(x.value() * y.value()));
            } else if (a instanceof Value.Vec v && b instanceof Value.Num n) {
                ctx.push(new Value.Vec(v.value().scale(n.value())));
            } else if (a instanceof Value.Num n && b instanceof Value.Vec v) {
                ctx.push(new Value.Vec(v.value().scale(n.value())));
            } else if (a instanceof Value.Vec v && b instanceof Value.Vec w) {
                ctx.push(new Value.Num(v.value().dot(w.value())));
            } else {
                // When the left operand is a number or vector the right one is reported, otherwise
                // the left one, so the error names the value that broke the pairing.
                throw ExecContext.wrongType(
                        a instanceof Value.Num || a instanceof Value.Vec ? b : a);
            }
        });

        r.register("divide", (ctx, op) -> {
            Value b = ctx.pop(), a = ctx.pop();
            // The zero test runs before the type dispatch, and only when the left side is a number
            // or vector, so 6 / 0 and v / 0 fizzle with MATH_ERROR. -0.0 also compares equal to 0
            // and fizzles.
            if (b instanceof Value.Num n && n.value() == 0
                    && (a instanceof Value.Num || a instanceof Value.Vec)) {
                throw new FizzleException(FizzleReason.MATH_ERROR, "divide by zero");
            }
            if (a instanceof Value.Num x && b instanceof Value.Num y) {
                ctx.push(new Value.Num(x.value() / y.value()));
            } else if (a instanceof Value.Vec v && b instanceof Value.Num n) {
                // A vector divided by a number is scaled by the reciprocal, so (2, 4, 6) / 2 gives
                // (1, 2, 3).
                ctx.push(new Value.Vec(v.value().scale(1.0 / n.value())));
            } else if (a instanceof Value.Vec v && b instanceof Value.Vec w) {
                // A vector divided by a vector is the cross product. A number divided by a vector
                // falls through to a wrong type.
                ctx.push(new Value.Vec(v.value().cross(w.value())));
            } else {
                throw ExecContext.wrongType(
                        a instanceof Value.Num || a instanceof Value.Vec ? b : a);
            }
        });

        r.register("power", (ctx, op) -> {
            // The exponent is on top with the base beneath it, so [2, 10] gives 1024. A NaN or
            // infinite result, such as -8 to the power 0.5, fizzles through checked.
            double exp = ctx.popNumber(), base = ctx.popNumber();
            ctx.push(checked(Math.pow(base, exp)));
        });

        // Java's remainder: the result takes the sign of x
        r.register("modulo", (ctx, op) -> {
            double m = ctx.popNumber(), x = ctx.popNumber();
            // A zero modulus fizzles before any computing. Otherwise -7 modulo 3 gives -1, and 7
            // modulo -3 gives 1.
            if (m == 0) {
                throw new FizzleException(FizzleReason.MATH_ERROR, "modulo by zero");
            }
            ctx.push(new Value.Num(x % m));
        });

        r.register("floor", (ctx, op) ->
                ctx.push(new Value.Num(Math.floor(ctx.popNumber()))));

        r.register("abs", (ctx, op) -> {
            Value v = ctx.pop();
            if (v instanceof Value.Num n) {
                ctx.push(new Value.Num(Math.abs(n.value())));
            } else if (v instanceof Value.Vec vec) {
                // On a vector, abs returns its length as a number, so (3, 4, 0) becomes 5.
                ctx.push(new Value.Num(vec.value().length()));
            } else {
                throw ExecContext.wrongType(v);
            }
        });

        r.register("make_vector", (ctx, op) -> {
            // z is popped first, so the stack [1, 2, 3] builds (1, 2, 3).
            double z = ctx.popNumber(), y = ctx.popNumber(), x = ctx.popNumber();
            ctx.push(new Value.Vec(new Vector3(x, y, z)));
        });

        // push x, y, z so the top of the stack holds z
        r.register("split_vector", (ctx, op) -> {
            Vector3 v = ctx.popVector();
            ctx.push(new Value.Num(v.x()));
            ctx.push(new Value.Num(v.y()));
            ctx.push(new Value.Num(v.z()));
        });
    }

    /**
     * Rejects both NaN and infinities, so power never pushes a non-finite number.
     */
    private static Value.Num checked(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            throw new FizzleException(FizzleReason.MATH_ERROR);
        }
        return new Value.Num(v);
    }

    private static GlyphAction binary(NumOp nums,
            BiFunction<Vector3, Vector3, Vector3> vecs) {
        return (ctx, op) -> {
            // b is popped first, so the deeper value is the left operand: [5, 3] under subtract
            // gives 2, not -2.
            Value b = ctx.pop(), a = ctx.pop();
            if (a instanceof Value.Num x && b instanceof Value.Num y) {
                ctx.push(new Value.Num(nums.apply(x.value(), y.value())));
            } else if (a instanceof Value.Vec v && b instanceof Value.Vec w) {
                ctx.push(new Value.Vec(vecs.apply(v.value(), w.value())));
            } else {
                throw ExecContext.wrongType(
                        a instanceof Value.Num || a instanceof Value.Vec ? b : a);
            }
        };
    }

    // ----- entities --------------------------------------------------

    private static void registerEntities(GlyphActions r) {
        // A missing caster or interactor pushes the Null value rather than fizzling.
        r.register("caster", (ctx, op) -> ctx.push(entityOrNull(ctx.world().caster())));
        r.register("interactor", (ctx, op) -> ctx.push(entityOrNull(ctx.world().interactor())));

        // Every selector filters to living entities, so all_entities yields all living entities
        // within the radius.
        r.register("all_entities", values("radius", NUMBER), selector(e -> true));
        r.register("all_hostile", values("radius", NUMBER), selector(EntityRef::isHostile));
        r.register("all_except_caster", values("radius", NUMBER), (ctx, op) -> {
            // The caster is read once per run and compared by reference. A fresh selector is then
            // built and run with the same ctx and op.
            EntityRef caster = ctx.world().caster();
            selector(e -> e != caster).run(ctx, op);
        });

        // every entity of the bound type within the radius, living or not.
        // Radius clamps to the reach like every selector, and the charge
        // covers the radius scanned, not just what matched.
        r.register("referenced_kinds",
                values("radius", NUMBER), (ctx, op) -> {
                    // The binding is read before the radius is popped, and typeId must equal the
                    // bound id exactly. The radius gets no lower bound here.
                    Binding b = ctx.binding(op, Binding.Kind.ENTITY_TYPE);
                    double radius = Math.min(
                            ctx.popNumberOr(op.def()), ctx.reachFromCenter());
                    ctx.pay(ctx.price(op).number("radius",
                            radius), false);
                    ctx.push(new Value.EntityList(ctx.world()
                            .entitiesNear(ctx.world().center(), radius)
                            .stream()
                            .filter(e -> e.typeId().equals(b.id()))
                            .toList()));
                });
    }

    private static Value entityOrNull(EntityRef e) {
        // Turns a possibly null entity into a stack value, so an absent entity pushes Null.
        return e == null ? Value.Null.INSTANCE : new Value.Entity(e);
    }

    private static GlyphAction selector(Predicate<EntityRef> filter) {
        // pay gets false as its second argument, and the scan centers on the world's center.
        // isLiving is tested before the predicate, so the predicate only sees living entities.
        return (ctx, op) -> {
            // radius clamps to the reach; the charge covers the radius as
            // scanned, not the survivors
            double radius = Math.min(
                    ctx.popNumberOr(op.def()), ctx.reachFromCenter());
            ctx.pay(ctx.price(op).number("radius", radius), false);
            ctx.push(new Value.EntityList(
                    ctx.world().entitiesNear(ctx.world().center(), radius)
                            .stream()
                            .filter(e -> e.isLiving() && filter.test(e))
                            .toList()));
        };
    }

    // ----- sensing -----------------------------------------------------

    private static void registerSensing(GlyphActions r) {
        // Read one thing about the popped entity, consume it, push the answer.
        entityReader(r, "is_hostile", e -> new Value.Bool(e.isHostile()));
        entityReader(r, "is_player", e -> new Value.Bool(e.isPlayer()));
        entityReader(r, "is_baby", e -> new Value.Bool(e.isBaby()));
        entityReader(r, "is_burning", e -> new Value.Bool(e.isBurning()));
        entityReader(r, "is_in_water", e -> new Value.Bool(e.isInWater()));
        entityReader(r, "is_on_ground", e -> new Value.Bool(e.isOnGround()));
        entityReader(r, "is_sneaking", e -> new Value.Bool(e.isSneaking()));
        entityReader(r, "is_sprinting", e -> new Value.Bool(e.isSprinting()));
        entityReader(r, "is_sleeping", e -> new Value.Bool(e.isSleeping()));
        entityReader(r, "health", e -> new Value.Num(e.health()));
        entityReader(r, "max_health", e -> new Value.Num(e.maxHealth()));
        entityReader(r, "hunger", e -> new Value.Num(e.hunger()));
        entityReader(r, "armor", e -> new Value.Num(e.armor()));
        entityReader(r, "facing", e -> new Value.Vec(e.lookDirection()));
        entityReader(r, "position", e -> new Value.Vec(e.position()));
        entityReader(r, "velocity", e -> new Value.Vec(e.velocity()));
        // An entity holding nothing pushes Null. Otherwise the held item becomes an ItemKind,
        // which gather_items also accepts as its kind filter.
        entityReader(r, "held_item",
                e -> e.heldItem() == null ? Value.Null.INSTANCE
                        : new Value.ItemKind(e.heldItem()));

        // A type reads straight off its binding, no entity required
        r.register("referenced_item", (ctx, op) -> ctx.push(
                new Value.ItemKind(
                        ctx.binding(op, Binding.Kind.ITEM).id())));

        r.register("is_kind", (ctx, op) -> {
            // The binding is read before the entity is popped, and the match is exact id equality.
            Binding b = ctx.binding(op, Binding.Kind.ENTITY_TYPE);
            ctx.push(new Value.Bool(
                    ctx.popEntity().typeId().equals(b.id())));
        });

        // True if the entity carries any effect the bound potion contains.
        r.register("has_effect", (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.POTION);
            EntityRef e = ctx.popEntity();
            // anyMatch is false for an empty effect list, so a potion with no effects always
            // answers false.
            ctx.push(new Value.Bool(ctx.world().potionEffects(b.id())
                    .stream().anyMatch(e::hasEffect)));
        });
    }

    private static void entityReader(GlyphActions r, String id,
            Function<EntityRef, Value> read) {
        // Pops the entity and pushes what read returns, so each reader replaces the entity on the
        // stack with one answer.
        r.register(id, (ctx, op) -> ctx.push(read.apply(ctx.popEntity())));
    }

    // ----- space -------------------------------------------------------

    private static void registerSpace(GlyphActions r) {
        // North is negative z and south positive z. East is positive x, and up is positive y.
        constant(r, "up", new Vector3(0, 1, 0));
        constant(r, "down", new Vector3(0, -1, 0));
        constant(r, "north", new Vector3(0, 0, -1));
        constant(r, "south", new Vector3(0, 0, 1));
        constant(r, "east", new Vector3(1, 0, 0));
        constant(r, "west", new Vector3(-1, 0, 0));

        // the center of the tile the glyph was written on, or the circle's
        // center when the glyph has no tile
        r.register("here", (ctx, op) -> ctx.push(new Value.Vec(op.tile() == null
                ? ctx.world().center()
                : ctx.world().tileCenter(op.tile().x(), op.tile().z()))));

        // a bound position; fizzles when malformed or in another dimension
        r.register("bound_position", (ctx, op) -> {
            // Parse failure and a dimension mismatch fizzle with different reasons:
            // MISSING_BINDING for a null parse and OUT_OF_RANGE for another dimension.
            BoundPosition p = BoundPosition.parse(
                    ctx.binding(op, Binding.Kind.POSITION).id());
            if (p == null) {
                throw new FizzleException(
                        FizzleReason.MISSING_BINDING, "bad position");
            }
            if (!p.dimension().equals(ctx.world().dimension())) {
                throw new FizzleException(
                        FizzleReason.OUT_OF_RANGE, "other dimension");
            }
            ctx.push(new Value.Vec(p.position()));
        });

        r.register("distance", (ctx, op) -> {
            // Both vectors are consumed. The order of the two pops does not matter because
            // distance is symmetric.
            Vector3 a = ctx.popVector(), b = ctx.popVector();
            ctx.push(new Value.Num(a.distanceTo(b)));
        });

        // Misses push null, so a ray that hits nothing is a sensing like any
        // other, not a fizzle.
        r.register("raycast_block", raycast((ctx, from, dir) -> {
            // raycast_block and raycast_face run the same block raycast limited to maxRange. One
            // pushes the hit block position and the other the hit face's normal.
            RaycastHit hit = ctx.world().raycastBlock(
                    from, dir, ctx.limits().maxRange());
            return hit == null
                    ? Value.Null.INSTANCE : new Value.Vec(hit.block());
        }));
        r.register("raycast_face", raycast((ctx, from, dir) -> {
            RaycastHit hit = ctx.world().raycastBlock(
                    from, dir, ctx.limits().maxRange());
            return hit == null
                    ? Value.Null.INSTANCE : new Value.Vec(hit.normal());
        }));
        r.register("raycast_entity", raycast((ctx, from, dir) ->
                entityOrNull(ctx.world().raycastEntity(
                        from, dir, ctx.limits().maxRange()))));

        r.register("light_level", (ctx, op) ->
                ctx.push(new Value.Num(ctx.world().lightLevel(ctx.popVector()))));
        r.register("block_at", (ctx, op) -> {
            // block_at passes the position through checkRange before reading. light_level and
            // redstone_power read the popped position directly.
            Vector3 v = ctx.checkRange(ctx.popVector());
            ctx.push(new Value.BlockKind(ctx.world().blockAt(v)));
        });
        // the block kind named by the binding, without scanning for one
        r.register("referenced_block", (ctx, op) -> ctx.push(
                new Value.BlockKind(ctx.binding(op, Binding.Kind.BLOCK).id())));
        r.register("redstone_power", (ctx, op) ->
                ctx.push(new Value.Num(ctx.world().redstonePower(ctx.popVector()))));

        r.register("time_of_day", (ctx, op) ->
                ctx.push(new Value.Num(ctx.world().timeOfDay())));
        r.register("is_raining", (ctx, op) ->
                ctx.push(new Value.Bool(ctx.world().isRaining())));
    }

    private interface Ray {
        Value cast(ExecContext ctx, Vector3 from, Vector3 dir);
    }

    /**
     * Wraps a Ray so every raycast glyph shares the same popping order. The Ray decides what to
     * push, including Null for a miss.
     */
    private static GlyphAction raycast(Ray ray) {
        return (ctx, op) -> {
            // direction on top, origin beneath; both consumed
            Vector3 dir = ctx.popVector(), from = ctx.popVector();
            ctx.push(ray.cast(ctx, from, dir));
        };
    }

    private static void constant(GlyphActions r, String id, Vector3 v) {
        // Each run wraps the captured vector in a new Vec value. The glyph takes no input.
        r.register(id, (ctx, op) -> ctx.push(new Value.Vec(v)));
    }

    // ----- circle --------------------------------------------------------

    private static void registerCircle(GlyphActions r) {
        // Registered without values and never pays.
        r.register("circle_center",
                (ctx, op) -> ctx.push(new Value.Vec(ctx.world().center())));

        // gunpowder infusion at a flat cost
        r.register("infuse", NONE, (ctx, op) -> {
            ctx.pay(ctx.price(op), true);
            ctx.emit(new Effect.InfuseGunpowder());
        });

        r.register("entities_in_circle", (ctx, op) ->
                ctx.push(new Value.EntityList(ctx.world().entitiesInCircle())));
        // The same circle list as entities_in_circle, narrowed to living entities.
        r.register("living_in_circle", (ctx, op) -> ctx.push(new Value.EntityList(
                ctx.world().entitiesInCircle().stream().filter(EntityRef::isLiving).toList())));
        r.register("times_fired",
                (ctx, op) -> ctx.push(new Value.Num(ctx.world().timesFired())));
        r.register("last_entered", (ctx, op) ->
                ctx.push(entityOrNull(ctx.world().lastEntered())));
    }

    // ----- logic -----------------------------------------------------------

    private static void registerLogic(GlyphActions r) {
        r.register("true", (ctx, op) -> ctx.push(new Value.Bool(true)));
        r.register("false", (ctx, op) -> ctx.push(new Value.Bool(false)));
        r.register("not",
                (ctx, op) -> ctx.push(new Value.Bool(!ctx.popBool())));
        r.register("and", (ctx, op) -> {
            // Both operands are popped before combining, so both Bools are always consumed even
            // when the first already decides the result.
            boolean b = ctx.popBool(), a = ctx.popBool();
            ctx.push(new Value.Bool(a && b));
        });
        r.register("or", (ctx, op) -> {
            boolean b = ctx.popBool(), a = ctx.popBool();
            ctx.push(new Value.Bool(a || b));
        });

        // Block kinds with a #tag on either side compare by tag membership.
        r.register("equals", (ctx, op) ->
                ctx.push(new Value.Bool(same(ctx.world(), ctx.pop(), ctx.pop()))));
        r.register("greater", (ctx, op) -> {
            // b is the top value, so [3, 5] under greater pushes false and under less pushes true.
            double b = ctx.popNumber(), a = ctx.popNumber();
            ctx.push(new Value.Bool(a > b));
        });
        r.register("less", (ctx, op) -> {
            double b = ctx.popNumber(), a = ctx.popNumber();
            ctx.push(new Value.Bool(a < b));
        });

        // Only the chosen branch is cast.
        r.register("if", (ctx, op) -> {
            // The else spell is on top, the then spell beneath it, and the condition deepest:
            // [cond, then, otherwise]. Both spells are popped whichever branch runs.
            Value.Spell otherwise = ctx.pop(Value.Spell.class);
            Value.Spell then = ctx.pop(Value.Spell.class);
            ctx.call(ctx.popBool() ? then : otherwise);
        });

        // Each element is handed to the spell, which must leave a Bool on top;
        // anything else, or a spell that leaves nothing, is a cast error.
        r.register("filter", (ctx, op) -> {
            // The test spell is on top with the entity list beneath it.
            Value.Spell test = ctx.pop(Value.Spell.class);
            List<EntityRef> kept = new ArrayList<>();
            for (EntityRef e : ctx.popList()) {
                List<Value> out = ctx.callIsolated(test, List.of(new Value.Entity(e)));
                if (out.isEmpty()) {
                    throw new FizzleException(FizzleReason.NOT_ENOUGH_ARGS,
                            "filter needs a Bool");
                }
                // Only the last value the call returns is checked, so a test may leave extra
                // values beneath its Bool.
                Value result = out.get(out.size() - 1);
                if (!(result instanceof Value.Bool b)) {
                    throw ExecContext.wrongType(result);
                }
                if (b.value()) {
                    kept.add(e);
                }
            }
            // Kept entities stay in the list's original order.
            ctx.push(new Value.EntityList(kept));
        });
    }

    /** Equality with a tag wildcard for block kinds and a tolerance for numbers and vectors. */
    private static boolean same(
            CastWorld world, Value a, Value b) {
        // Identical ids match outright. Otherwise a tag on the right is checked against the left
        // id, then a tag on the left against the right id, so a plain id and a #tag compare equal
        // whichever side the tag is on.
        if (a instanceof Value.BlockKind x
                && b instanceof Value.BlockKind y) {
            if (x.id().equals(y.id())) {
                return true;
            }
            if (y.id().startsWith("#")) {
                return world.blockMatches(x.id(), y.id());
            }
            return x.id().startsWith("#")
                    && world.blockMatches(y.id(), x.id());
        }
        if (a instanceof Value.Num x && b instanceof Value.Num y) {
            // Numbers within 1e-9 of each other count as equal, so 0.1 + 0.2 equals 0.3 here.
            // Vectors use the same bound on the distance between them.
            return Math.abs(x.value() - y.value()) < 1e-9;
        }
        if (a instanceof Value.Vec x && b instanceof Value.Vec y) {
            return x.value().distanceTo(y.value()) < 1e-9;
        }
        if (a instanceof Value.Entity x && b instanceof Value.Entity y) {
            // Entities compare by reference first, then by equals. Any other pairing, including a
            // number against a vector, falls to a.equals(b).
            return x.entity() == y.entity() || x.entity().equals(y.entity());
        }
        return a.equals(b);
    }

    private static void registerSets(GlyphActions r) {
        // First occurrence wins on union, so each entity appears once
        r.register("union", setOp((a, b) -> {
            // LinkedHashSet keeps first-seen order and drops repeats, so [x, y] union [y, z] gives
            // [x, y, z].
            LinkedHashSet<EntityRef> s = new LinkedHashSet<>(a);
            s.addAll(b);
            return new ArrayList<>(s);
        }));
        // Keeps a's order and removes repeats, so [x, y, x] intersected with [x] gives [x].
        r.register("intersection", setOp((a, b) -> a.stream()
                .filter(b::contains).distinct().toList()));
        // Repeats are kept, so [x, y, x] excluding [y] gives [x, x].
        r.register("exclude", setOp((a, b) -> a.stream()
                .filter(e -> !b.contains(e)).toList()));
    }

    /** Pops the right list, then the left, and pushes their combination. */
    private static GlyphAction setOp(
            BiFunction<List<EntityRef>, List<EntityRef>, List<EntityRef>> combine) {
        return (ctx, op) -> {
            // b is the top list, so the deeper list is the left operand, which matters for
            // exclude.
            List<EntityRef> b = ctx.popList(), a = ctx.popList();
            ctx.push(new Value.EntityList(combine.apply(a, b)));
        };
    }

    // ----- effects ------------------------------------------------------

    /** Builds an effect for one target and magnitude. */
    private interface LivingEffect {
        /**
         * Implemented by the effect constructor references passed in registerEffects.
         */
        Effect make(EntityRef target, double magnitude);
    }

    private static void registerEffects(GlyphActions r) {
        // The name given to livingEffect must match the NUMBER value registered beside it, because
        // it is the key the price is built under.
        r.register("levitate", values("seconds", NUMBER, "entity", ENTITY), livingEffect("seconds", Effect.Levitate::new));
        r.register("damage", values("amount", NUMBER, "entity", ENTITY), livingEffect("amount", Effect.Damage::new));
        r.register("ignite", values("seconds", NUMBER, "entity", ENTITY), livingEffect("seconds", Effect.Ignite::new));
        r.register("heal", values("amount", NUMBER, "entity", ENTITY), livingEffect("amount", Effect.Heal::new));

        // strength times the unit vector, so aim and force compose
        r.register("impulse", values("strength", NUMBER, "entity", ENTITY), (ctx, op) -> {
            // Strength is on top, the direction beneath it, and the targets below that. Strength
            // is not clamped, so a negative value reverses the push: -2 with direction (0, 0, 5)
            // gives velocity (0, 0, -2).
            double strength = ctx.popNumberOr(op.def());
            Vector3 dir = ctx.popVector();
            ExecContext.Targets targets = ctx.popTargets();
            ctx.pay(ctx.price(op)
                    .number("strength", strength).entity("entity", targets),
                    !targets.entities().isEmpty());
            // Computed once and shared by every target.
            Vector3 velocity = dir.normalize().scale(strength);
            for (EntityRef t : targets.entities()) {
                ctx.emit(new Effect.Impulse(t, velocity));
            }
        });

        // the bound potion on every living target, seconds clamped to the limit
        r.register("potion_effect", values("seconds", NUMBER, "entity", ENTITY), (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.POTION);
            // Seconds are clamped between 0 and maxPotionSeconds. Targets are filtered to living
            // ones only, without the ring test that livingEffect applies.
            double seconds = Math.min(Math.max(0.0,
                    ctx.popNumberOr(op.def())), ctx.limits().maxPotionSeconds());
            ExecContext.Targets targets = ctx.popTargets().filter(EntityRef::isLiving);
            ctx.pay(ctx.price(op)
                    .number("seconds", seconds).entity("entity", targets),
                    !targets.entities().isEmpty());
            for (EntityRef t : targets.entities()) {
                // The effect receives whatever ctx.reach returns for this target within the popped
                // targets, not the raw target.
                ctx.emit(new Effect.PotionEffect(
                        ctx.reach(targets, t), b.id(), seconds));
            }
        });
    }

    private static GlyphAction livingEffect(String number, LivingEffect factory) {
        return (ctx, op) -> {
            // The magnitude has a lower bound of 0 and no upper bound, so a negative amount
            // becomes 0 and still pays and emits for each target.
            double n = Math.max(0.0, ctx.popNumberOr(op.def()));
            // only living targets inside the ring
            ExecContext.Targets living = ctx.popTargets()
                    .filter(t -> t.isLiving() && ctx.insideRing(t));
            List<EntityRef> targets = living.entities();
            // pay's second argument is false when nothing survives the filter, and in that case no
            // effect is emitted.
            ctx.pay(ctx.price(op).number(number, n)
                    .entity("entity", living), !targets.isEmpty());
            for (EntityRef t : targets) {
                ctx.emit(factory.make(t, n));
            }
        };
    }

    // ----- detection --------------------------------------------------------

    static final int MAX_DETECTED = 256;

    private static void registerDetection(GlyphActions r) {
        // scan the sphere, highlight every match, return a list to call over
        r.register("detect_blocks", values("radius", NUMBER), (ctx, op) -> {
            Binding b = ctx.binding(op, Binding.Kind.BLOCK);
            // The radius is clamped between 0 and reachFromCenter and paid before the scan, so the
            // charge depends on the radius, not on how many blocks match. findBlocks is given
            // MAX_DETECTED, 256, as its limit.
            double radius = Math.min(
                    Math.max(0.0, ctx.popNumberOr(op.def())),
                    ctx.reachFromCenter());
            ctx.pay(ctx.price(op).number("radius", radius), true);
            List<Vector3> found = ctx.world().findBlocks(
                    ctx.world().center(), radius, b.id(), MAX_DETECTED);
            // The same found list is both emitted in the effect and pushed as a VecList, so count
            // or for_each can work on it.
            ctx.emit(new Effect.DetectBlocks(found));
            ctx.push(new Value.VecList(found));
        });
    }

    // ----- summoning ---------------------------------------------------------

    private static void registerSummoning(GlyphActions r) {
        r.register("summon_turret",
                values("range", NUMBER), (ctx, op) -> {
                    // Checked before anything is popped, so a turret's own shot fizzles with the
                    // stack intact.
                    if (ctx.world().isTurretShot()) {
                        throw new FizzleException(FizzleReason.NOT_ALLOWED,
                                "a turret's shot can't summon turrets");
                    }
                    CastLimits.Turret rules = ctx.limits().turret();
                    // Defaults come from the glyph's definition and the turret rules. Any popped
                    // numbers override them below.
                    double range = op.def().defaultNumber();
                    double seconds = rules.defaultSeconds();

                    // Two numbers are range then seconds, seconds on top;
                    // a lone number is the range.
                    // Numbers are popped only when present, so a cast with no numbers leaves the
                    // stack as it was for the payload beneath. For example, [payload, 12, 30]
                    // gives range 12 and 30 seconds, while [payload, 12] gives range 12 and the
                    // rule's default seconds.
                    if (ctx.peek() instanceof Value.Num last) {
                        ctx.pop();
                        if (ctx.peek() instanceof Value.Num first) {
                            ctx.pop();
                            range = first.value();
                            seconds = last.value();
                        } else {
                            range = last.value();
                        }
                    }
                    // Range stays between 0 and reachFromCenter. Seconds have a floor of 0.05
                    // rather than 0 and a ceiling of rules.maxSeconds, so a popped 0 becomes 0.05.
                    range = Math.min(Math.max(0.0, range),
                            ctx.reachFromCenter());
                    seconds = Math.min(Math.max(0.05, seconds),
                            rules.maxSeconds());

                    // After the numbers, three shapes are accepted: an entity list over a payload,
                    // a test spell over a payload, or a payload alone. Anything else is a wrong
                    // type.
                    Value top = ctx.pop();
                    List<Op> targetTest = null;
                    List<EntityRef> targets = null;
                    Value.Spell payload;
                    if (top instanceof Value.EntityList list) {
                        targets = list.entities(); // a lock: fixed targets
                        payload = ctx.pop(Value.Spell.class);
                    } else if (top instanceof Value.Spell spell
                            && ctx.peek() instanceof Value.Spell below) {
                        // [payload, test]: the test selects targets
                        targetTest = spell.body();
                        // Pops the payload, which the condition above only peeked at. The test
                        // spell was already popped as top.
                        ctx.pop();
                        payload = below;
                    } else if (top instanceof Value.Spell spell) {
                        payload = spell;
                    } else {
                        throw ExecContext.wrongType(top);
                    }

                    // the bill is the lifetime's shots: firing twice as long
                    // costs twice as much
                    int shots = rules.shots(seconds);
                    // The range is charged first, and the payload's estimated cost times the shot
                    // count is added separately. For example, an estimate of 4 with 10 shots adds
                    // 40.
                    ctx.pay(ctx.price(op).number("range", range), true);
                    ctx.addEffectCost(ctx.estimate(payload.body()) * shots);
                    // The turret sits at the world's center. targetTest and targets stay null
                    // unless the matching stack shape supplied them.
                    ctx.emit(new Effect.SummonTurret(ctx.world().center(),
                            payload.body(), targetTest, targets, range,
                            seconds, shots));
                });
    }

    /**
     * Implemented by the effect constructor references handed to atPosition.
     */
    private interface AtPosition {
        Effect make(Vector3 position);
    }
}
