package com.belrenex.core.spell;

import com.belrenex.core.Binding;
import com.belrenex.core.FizzleException;
import com.belrenex.core.FizzleReason;
import com.belrenex.core.Vector3;
import com.belrenex.core.glyph.GlyphDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The mutable state of one cast: the main stack, the effects and the costs it has accumulated,
 * and the world it runs against. Glyphs get everything through here.
 */
public final class ExecContext {

    private final CastWorld world;
    private final CastLimits limits;
    private final CostModel costModel;
    private final GlyphActions actions;

    // Isolated calls swap this out and back as they run, so it isn't final.
    private List<Value> stack = new ArrayList<>();
    private final List<Effect> effects = new ArrayList<>();
    private double cost;
    private double effectCost;
    private int opsUsed;
    private int depth;

    ExecContext(CastWorld world, CastLimits limits, CostModel costModel, GlyphActions actions) {
        this.world = world;
        this.limits = limits;
        this.costModel = costModel;
        this.actions = actions;
    }

    /** Run a flat program against the live stack. Used for the main program and for nested calls. */
    void execute(List<Op> ops) {
        for (Op op : ops) {
            // Every op counts toward the limit, pushes included, and nested bodies spend from the
            // same counter, so the limit covers the whole cast.
            if (++opsUsed > limits.maxOps()) throw new FizzleException(FizzleReason.OP_LIMIT);
            switch (op) {
                case Op.PushNumber n -> push(new Value.Num(n.value()));
                case Op.PushSpell s -> push(new Value.Spell(s.body()));
                case Op.Unknown u -> throw new FizzleException(FizzleReason.UNKNOWN_GLYPH);
                case Op.Glyph g -> {
                    GlyphAction action = actions.get(g.def().id());
                    if (action == null) throw new FizzleException(FizzleReason.UNKNOWN_GLYPH,
                            g.def().id());
                    // The base is added only after the handler returns, so a glyph that fizzles in
                    // its handler is never charged its base.
                    action.run(this, g);
                    // Glyphs with priced values pay through price() in their handler; the rest
                    // pay their base here.
                    if (actions.pricedValues(g.def().id()) == null) {
                        cost += costModel.costs().of(g.def().id()).base();
                    }
                }
            }
        }
    }

    /** Run a nested spell, counting it against nesting. */
    public void call(Value.Spell spell) {
        // The call itself counts as one op on top of each op in its body.
        if (++opsUsed > limits.maxOps()) throw new FizzleException(FizzleReason.OP_LIMIT);
        if (++depth > limits.maxNesting()) throw new FizzleException(FizzleReason.NESTING_LIMIT);
        // The decrement sits in the finally so depth is right again after a body that fizzles or
        // halts.
        try {
            execute(spell.body());
        } finally {
            depth--;
        }
    }

    /**
     * Run a body on its own stack and hand back what it left. Nothing left on its stack reaches
     * the caller's.
     */
    public List<Value> callIsolated(Value.Spell spell, List<Value> initial) {
        List<Value> saved = stack;
        // The new stack starts empty, so the caller's values don't count against maxStack here.
        stack = new ArrayList<>();
        try {
            // The initial values go through push, so too many of them fizzle with STACK_LIMIT.
            for (Value v : initial) push(v);
            call(spell);
            return List.copyOf(stack);
        } finally {
            // The caller's stack comes back even when the body fizzles or halts.
            stack = saved;
        }
    }

    public void push(Value v) {
        if (stack.size() >= limits.maxStack()) throw new FizzleException(FizzleReason.STACK_LIMIT);
        stack.add(v);
    }

    public Value pop() {
        if (stack.isEmpty()) throw new FizzleException(FizzleReason.NOT_ENOUGH_ARGS);
        return stack.remove(stack.size() - 1);
    }

    public Value peek() {
        // An empty stack gives null here, while peek(int) fizzles.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The value {@code n} below the top, left in place; {@code peek(0)} is the top itself.
     */
    public Value peek(int n) {
        // With three values, peek(2) is the bottom one and peek(3) fizzles.
        if (stack.size() <= n) throw new FizzleException(FizzleReason.NOT_ENOUGH_ARGS);
        return stack.get(stack.size() - 1 - n);
    }

    public <T extends Value> T pop(Class<T> type) {
        // The value is already off the stack when the type check fails.
        Value v = pop();
        if (!type.isInstance(v)) throw wrongType(v);
        return type.cast(v);
    }

    public double popNumber() {
        return pop(Value.Num.class).value();
    }

    public Vector3 popVector() {
        return pop(Value.Vec.class).value();
    }

    public EntityRef popEntity() {
        return pop(Value.Entity.class).entity();
    }

    public boolean popBool() {
        return pop(Value.Bool.class).value();
    }

    public List<Vector3> popPositions() {
        Value v = pop();
        // A single position comes back as a list of one.
        if (v instanceof Value.Vec vec) return List.of(vec.value());
        if (v instanceof Value.VecList l) return l.positions();
        throw wrongType(v);
    }

    public List<EntityRef> popList() {
        return pop(Value.EntityList.class).entities();
    }

    /**
     * The binding a glyph needs, present and of the kind it needs it to be.
     */
    public Binding binding(Op.Glyph op, Binding.Kind kind) {
        Binding b = op.binding();
        // A missing binding and one of the wrong kind fizzle the same way.
        if (b == null || b.kind() != kind) {
            throw new FizzleException(FizzleReason.MISSING_BINDING, op.def().id());
        }
        return b;
    }

    public CostModel costModel() {
        return costModel;
    }

    /** A number comes off the stack; anything else is left where it was and the glyph's default stands. */
    public double popNumberOr(GlyphDef def) {
        // peek() gives null on an empty stack, so an empty stack also gets the default and does
        // not fizzle.
        if (peek() instanceof Value.Num n) {
            pop();
            return n.value();
        }
        return def.defaultNumber();
    }

    /**
     * What a glyph was pointed at. Specific targets are reached wherever they stand; {@code given}
     * says whether the caster named them at all or they were taken from the circle.
     */
    public record Targets(List<EntityRef> entities, boolean specific, boolean given) {

        public Targets filter(Predicate<EntityRef> keep) {
            return new Targets(entities.stream().filter(keep).toList(), specific, given);
        }
    }

    /**
     * Pop what a glyph was pointed at: an entity, a list of them, or null for nobody. Anything
     * else is left on the stack and the targets are the living things in the circle.
     */
    public Targets popTargets() {
        Value top = peek();
        if (top instanceof Value.Entity e) {
            pop();
            // One named entity is specific and so skips the range check. A list is not specific
            // and each member is range-checked.
            return new Targets(List.of(e.entity()), true, true);
        }
        if (top instanceof Value.EntityList l) {
            pop();
            return new Targets(l.entities(), false, true);
        }
        if (top == Value.Null.INSTANCE) {
            pop();
            // Null names nobody. The list is empty, but given is still true, so a value's base is
            // still charged.
            return new Targets(List.of(), true, true);
        }
        // Every living thing in the circle, bar the caster itself.
        EntityRef caster = world.caster();
        // given is false here, so entityCost leaves out the base and charges per target only.
        return new Targets(world.entitiesInCircle().stream()
                .filter(e -> e.isLiving() && e != caster).toList(), false, false);
    }

    /**
     * A specific target is reached wherever it stands; anything else has to be in range.
     */
    public EntityRef reach(Targets targets, EntityRef target) {
        return targets.specific() ? target : checkRange(target);
    }

    /**
     * The fizzle for a value of the wrong type.
     */
    public static FizzleException wrongType(Value v) {
        return new FizzleException(FizzleReason.WRONG_TYPE, "got " + Value.typeName(v));
    }

    public CastWorld world() {
        return world;
    }

    public CastLimits limits() {
        return limits;
    }

    public Price price(Op.Glyph op) {
        String id = op.def().id();
        // pricedValues is null for a glyph that declares no values, and Price then throws on any
        // value it is asked to price.
        return new Price(id, costModel.costs().of(id), actions.pricedValues(id), world);
    }

    // Only a price for something the glyph actually did counts toward the effects' cost.
    public void pay(Price price, boolean didSomething) {
        // Every payment counts toward cost. Only payments for something done count toward
        // effectCost.
        cost += price.total();
        if (didSomething) {
            effectCost += price.total();
        }
    }

    public double estimate(List<Op> ops) {
        return SpellCost.estimate(ops, costModel, actions);
    }

    /**
     * Fizzles when the position is further from the circle than the range allows.
     */
    public Vector3 checkRange(Vector3 position) {
        // The check is strictly greater, so a position exactly at maxRange is in range.
        if (world.distanceFromCircle(position) > limits.maxRange()) {
            throw new FizzleException(FizzleReason.OUT_OF_RANGE);
        }
        return position;
    }

    /**
     * The furthest a target can stand from the circle's center and still be in range.
     */
    public double reachFromCenter() {
        // With a circle radius of 3 and a maxRange of 10, this is 13.
        return world.circleRadius() + limits.maxRange();
    }

    /**
     * Reserve a material from the given sources, fizzling when none of them has it.
     */
    public void reserve(String itemId, List<MaterialSource> from) {
        if (!world.reserve(itemId, from)) throw new FizzleException(FizzleReason.MISSING_MATERIAL, itemId);
    }

    // What an item turns into stays fixed for the cast, so each is only asked once.
    private final Map<String, String> transmutations = new HashMap<>();

    public String transmutation(String itemId) {
        // A null answer is not stored by computeIfAbsent, so an item with no transmutation is
        // asked again each time.
        return transmutations.computeIfAbsent(itemId, world::transmutation);
    }

    private int summoned;

    // Summoned entities are numbered in the order this cast summons them.
    public SummonedEntity summon(Vector3 position, String itemId) {
        // The numbering starts at 0 for each cast.
        return new SummonedEntity(summoned++, position, itemId);
    }

    public EntityRef requireCaster() {
        EntityRef caster = world.caster();
        if (caster == null) throw new FizzleException(FizzleReason.NO_CASTER);
        return caster;
    }

    public boolean insideRing(EntityRef target) {
        // A turret shot counts every target as inside.
        return world.isTurretShot() || world.isInCircle(target);
    }

    public EntityRef checkRange(EntityRef target) {
        checkRange(target.position());
        return target;
    }

    public void emit(Effect effect) {
        effects.add(effect);
    }

    // Counts toward both the whole cost and the cost of what the cast did.
    public void addEffectCost(double amount) {
        // Unlike pay, this always counts toward effectCost.
        cost += amount;
        effectCost += amount;
    }

    List<Value> stack() {
        // A copy, so later pushes and pops don't change what the caller holds.
        return List.copyOf(stack);
    }

    List<Effect> effects() {
        return List.copyOf(effects);
    }

    double cost() {
        return cost;
    }

    double effectCost() {
        return effectCost;
    }
}
