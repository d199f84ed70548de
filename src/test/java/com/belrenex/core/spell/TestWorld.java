/*
 * Implements CastWorld with fixed answers for the spell tests around a radius-3 circle at the
 * origin. The caster, entities, chests, materials, transmutations, limits and costs are package
 * fields a test sets before calling run. ops turns a spaced token string into Op lists, and show
 * and num print stacks the way the test tables expect.
 */
package com.belrenex.core.spell;

import com.belrenex.core.Binding;
import com.belrenex.core.Vector3;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphMask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A minimal cast world: a circle of radius 3 around the origin in "overworld", plus program helpers. */
final class TestWorld implements CastWorld {
    /**
     * Left null by default; interactor returns the same value.
     */
    EntityRef caster;
    boolean turretShot;
    int chests;
    /**
     * entitiesInCircle returns this list itself, so entities added later are seen by the next run;
     * entitiesNear and isInCircle search it too.
     */
    final List<EntityRef> inCircle = new ArrayList<>();
    /**
     * Units per item id, taken one at a time by reserve.
     */
    final Map<String, Integer> materials = new HashMap<>();
    final Map<String, String> transmutations = new HashMap<>();
    CastLimits limits = CastLimits.DEFAULT;
    CostModel costs = CostModel.FREE;

    record Mob(String typeId, Vector3 position, boolean isLiving, boolean isHostile, boolean isPlayer)
            implements EntityRef {
        /**
         * Places a living non-player mob on the x axis at the given x.
         */
        Mob(String typeId, double x, boolean hostile) { this(typeId, new Vector3(x, 0, 0), true, hostile, false); }
        public Vector3 lookDirection() { return new Vector3(0, 0, 1); }
        public Vector3 velocity() { return Vector3.ZERO; }
        public double health() { return 20; }
        public double maxHealth() { return 20; }
        public double hunger() { return 0; }
        public double armor() { return 0; }
        public boolean isBaby() { return false; }
        public boolean isBurning() { return false; }
        public boolean isInWater() { return false; }
        public boolean isOnGround() { return true; }
        public boolean isSneaking() { return false; }
        public boolean isSprinting() { return false; }
        public boolean isSleeping() { return false; }
        public boolean hasEffect(String effectId) { return false; }
        public String heldItem() { return null; }
    }

    /**
     * Both lie inside the radius-3 circle; their distances from (10,0,0), 9 and 8, are what the
     * position price test measures.
     */
    static final Mob ZOMBIE = new Mob("zombie", 1, true), COW = new Mob("cow", 2, false);
    static final Mob ITEM = new Mob("item", new Vector3(0, 0, 1), false, false, false);

    /** A world holding a zombie, a cow and a (non-living) item in its circle. */
    static TestWorld withMobs() {
        TestWorld w = new TestWorld();
        w.inCircle.addAll(List.of(ZOMBIE, COW, ITEM));
        return w;
    }

    /**
     * A fresh Interpreter reads limits and costs on each call, so a test can change them between
     * runs.
     */
    CastResult run(String program) {
        return new Interpreter(GlyphActions.standard(), limits, costs).run(new Program(ops(program)), this);
    }

    /** Tokens: numbers, {@code [ ... ]} notes, {@code ?} an unknown tile, {@code id} or {@code id:KIND:binding} ('~' is a space). */
    static List<Op> ops(String program) {
        // Tokens are split on runs of whitespace after trimming, and a nested note takes its
        // tokens off the same shared deque.
        return parse(new ArrayDeque<>(List.of(program.trim().split("\\s+"))));
    }

    private static List<Op> parse(Deque<String> tokens) {
        List<Op> out = new ArrayList<>();
        while (!tokens.isEmpty()) {
            String t = tokens.poll();
            // A closing bracket hands the note's ops back to the call that met the opening one; a
            // note never closed runs to the end.
            if (t.equals("]")) return out;
            if (t.equals("[")) out.add(new Op.PushSpell(parse(tokens)));
            else if (t.equals("?")) out.add(new Op.Unknown());
            else if (t.matches("-?[\\d.]+")) out.add(new Op.PushNumber(Double.parseDouble(t)));
            else {
                // The limit of 3 keeps further colons inside the binding text. With fewer parts
                // there is no binding, and the kind must be an enum name such as POSITION for
                // valueOf.
                String[] p = t.split(":", 3);
                out.add(new Op.Glyph(def(p[0]), p.length < 3 ? null
                        : new Binding(Binding.Kind.valueOf(p[1]), p[2].replace('~', ' ')), null));
            }
        }
        return out;
    }

    /**
     * Every glyph is white with one segment, so only the id tells glyphs apart.
     */
    static GlyphDef def(String id) {
        return new GlyphDef(id, ChalkColor.WHITE, GlyphMask.ofSegment(0), 0, false);
    }

    static String show(List<Value> stack) {
        return stack.stream().map(TestWorld::show).collect(Collectors.joining(" "));
    }

    static String show(Value v) {
        return switch (v) {
            case Value.Num n -> num(n.value());
            case Value.Vec w -> "v(" + num(w.value().x()) + " " + num(w.value().y()) + " " + num(w.value().z()) + ")";
            case Value.Bool b -> String.valueOf(b.value());
            case Value.Entity e -> e.entity().typeId();
            case Value.EntityList l -> l.entities().stream().map(EntityRef::typeId)
                    .collect(Collectors.joining(" ", "[", "]"));
            default -> Value.typeName(v);
        };
    }

    static String num(double d) {
        // Whole values print without a fraction, so 3.0 gives 3 while 3.5 stays 3.5.
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    public EntityRef caster() { return caster; }
    public EntityRef interactor() { return caster; }
    public Vector3 center() { return Vector3.ZERO; }
    /**
     * A point 10 from the origin is 7 outside the circle; points inside give 0.
     */
    public double distanceFromCircle(Vector3 p) { return Math.max(0, p.length() - 3); }
    public double circleRadius() { return 3; }
    public List<EntityRef> entitiesInCircle() { return inCircle; }
    public List<EntityRef> entitiesNear(Vector3 p, double r) {
        return inCircle.stream().filter(e -> e.position().distanceTo(p) <= r).toList();
    }
    public Vector3 tileCenter(int x, int z) { return new Vector3(x + 0.5, 0, z + 0.5); }
    public int lightLevel(Vector3 p) { return 15; }
    public int redstonePower(Vector3 p) { return 0; }
    public long timeOfDay() { return 0; }
    public boolean isRaining() { return false; }
    public int timesFired() { return 0; }
    public String dimension() { return "overworld"; }
    public RaycastHit raycastBlock(Vector3 from, Vector3 to, double max) { return null; }
    public EntityRef raycastEntity(Vector3 from, Vector3 to, double max) { return null; }
    public List<String> potionEffects(String itemId) { return List.of(); }
    /**
     * sources are ignored; each call uses one unit if any is left and reports whether it did.
     */
    public boolean reserve(String itemId, List<MaterialSource> sources) {
        int n = materials.getOrDefault(itemId, 0);
        if (n > 0) materials.put(itemId, n - 1);
        return n > 0;
    }
    public BoundPosition sentinel() { return null; }
    public boolean isInCircle(EntityRef e) { return inCircle.contains(e); }
    public boolean isTurretShot() { return turretShot; }
    public String transmutation(String itemId) { return transmutations.get(itemId); }
    /**
     * Always true, so no entity is refused here.
     */
    public boolean canTransmute(EntityRef e) { return true; }
    public String blockAt(Vector3 p) { return "minecraft:air"; }
    public boolean blockMatches(String blockId, String match) { return false; }
    public EntityRef lastEntered() { return null; }
    public List<Vector3> findBlocks(Vector3 origin, double radius, String material, int limit) { return List.of(); }
    public int chestCount() { return chests; }
    public List<Op> scrollProgram(String source) { return null; }
}
