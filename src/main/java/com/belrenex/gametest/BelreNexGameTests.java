/*
 * Game tests that build real chalk circles inside a server test structure and check what casting
 * them does to mobs, blocks, items, players and saved data. Shared helpers lay a 9 by 9 stone
 * floor at y 1, draw a chalk ring on the square from 1 to 7 at height Y, write glyph tiles
 * straight into their block entities, and drop gunpowder, lapis and other stacks as item entities
 * inside the ring. Each test then either polls with succeedWhen or a step sequence until the
 * expected state holds, or waits a fixed delay and asserts that nothing happened. Positions handed
 * to the helper are relative to the structure; direct level calls convert them first with
 * absolutePos or absoluteVec.
 */
package com.belrenex.gametest;

import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.circle.CircleCaster;
import com.belrenex.circle.FoundCircle;
import com.belrenex.circle.McCastWorld;
import com.belrenex.circle.PotionBinding;
import com.belrenex.config.BelreNexConfig;
import com.belrenex.core.Binding;
import com.belrenex.core.circle.Facing;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.core.journal.StarterGlyphs;
import com.belrenex.core.scroll.Footprint;
import com.belrenex.core.scroll.ScrollRules;
import com.belrenex.core.spell.CastResult;
import com.belrenex.data.GlyphData;
import com.belrenex.data.SentinelData;
import com.belrenex.drawing.GlyphDrawing;
import com.belrenex.entity.ChalkTurret;
import com.belrenex.item.DiamondGunpowderItem;
import com.belrenex.item.GlyphScrollItem;
import com.belrenex.item.WrittenScrollItem;
import com.belrenex.journal.GlyphJournal;
import com.belrenex.registry.ModBlocks;
import com.belrenex.registry.ModItems;
import com.belrenex.scroll.Scrolls;
import com.belrenex.time.ChunkAnchors;
import com.belrenex.time.TimeZones;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Real-world tests: these build actual circles in the mock world and cast them with gunpowder
 * items lying on the ground.
 *
 * {@link GlyphBlockEntity#setGlyph} with an explicit mask is used to place glyphs, including ones
 * the normal draw path would reject.
 */
@GameTestHolder("belrenex")
@PrefixGameTestTemplate(false)
public class BelreNexGameTests {

    /**
     * Structure template loaded by every test except the two-circle turret test, which uses one
     * named "wide". The class annotation turns off template prefixing, so this name is used as
     * written.
     */
    static final String EMPTY = "empty";
    /**
     * Height of the chalk layer in structure coordinates. Floor puts stone at y 1, so chalk, mobs
     * and dropped items all sit at Y = 2 on top of it, and Y - 1 or Y + 1 address the block under
     * or over a tile.
     */
    static final int Y = 2;

    /**
     * Stone under the whole 9 by 9 working area, x and z from 0 to 8. Chalk needs a block below it
     * (chalkBreaksWithoutSupport removes the stone and expects the chalk gone), so circle-building
     * helpers call this first, except turretCircle, whose callers lay the floor themselves.
     */
    static void floor(GameTestHelper h) {
        for (int x = 0; x < 9; x++) for (int z = 0; z < 9; z++) {
            h.setBlock(x, 1, z, Blocks.STONE);
        }
    }

    /**
     * Draws the closed square ring whose sides run along x = 1, x = 7, z = 1 and z = 7, which
     * leaves the 5 by 5 interior from 2 to 6 on both axes. Each pass i sets one tile on each of
     * the four sides, so seven passes cover all 24 perimeter tiles, with the corners written
     * twice. With gapOnNorth set, only the tile (4, Y, 1) is left out, opening the ring in the
     * middle of its north side.
     */
    static void ring(GameTestHelper h, ChalkColor color, boolean gapOnNorth) {
        for (int i = 1; i <= 7; i++) {
            // The gap check guards only the z = 1 row. The west side's tile at (1, Y, 4) is still
            // set two lines below, so exactly one tile is missing.
            if (!(gapOnNorth && i == 4)) {
                h.setBlock(new BlockPos(i, Y, 1), ModBlocks.CHALK_RING.get().withColor(color));
            }
            h.setBlock(new BlockPos(i, Y, 7), ModBlocks.CHALK_RING.get().withColor(color));
            h.setBlock(new BlockPos(1, Y, i), ModBlocks.CHALK_RING.get().withColor(color));
            h.setBlock(new BlockPos(7, Y, i), ModBlocks.CHALK_RING.get().withColor(color));
        }
    }

    /** A glyph tile with an explicit world mask, valid or not (the fizzle tests use unassigned ones). */
    static void rawGlyph(GameTestHelper h, int x, int z, ChalkColor color, GlyphMask worldMask, Facing facing) {
        // The glyph block has to be placed before its block entity can be fetched; the cast on the
        // next line expects the chalk glyph block to carry a GlyphBlockEntity.
        BlockPos pos = new BlockPos(x, Y, z);
        h.setBlock(pos, ModBlocks.CHALK_GLYPH.get().defaultBlockState());
        GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(pos);
        // The mask is stored exactly as given, already in world orientation, with no rotation by
        // facing. This is how tests plant masks that no glyph definition uses.
        be.setGlyph(color, worldMask, facing);
    }

    /**
     * Places a registered glyph the way a drawing would store it: the definition's color, and its
     * mask turned from the drawer's view into world orientation by facing.toWorld, which is what
     * drawingPlacesGlyphInWorldOrientationAndUsesChalk expects a real drawing to save. An unknown
     * id throws straight away, so a misspelled glyph fails the test during setup instead of
     * showing up later as a fizzle.
     */
    static void glyph(GameTestHelper h, int x, int z, String id, Facing facing) {
        GlyphDef def = GlyphData.registry().byId(id)
            .orElseThrow(() -> new IllegalStateException("no glyph " + id));
        rawGlyph(h, x, z, def.color(), facing.toWorld(def.mask()), facing);
    }

    /** A gunpowder item entity at a position inside the test (or circle) volume, 0.1 blocks over the floor. */
    static ItemEntity gunpowder(GameTestHelper h, double x, double z, int count) {
        // Relative position turned absolute, 0.1 above the chalk layer, so the stack rests over
        // the floor at the chosen spot inside or outside the ring.
        Vec3 p = h.absoluteVec(new Vec3(x, Y + 0.1, z));
        ItemEntity item = new ItemEntity(h.getLevel(), p.x, p.y, p.z, new ItemStack(Items.GUNPOWDER, count));
        // Clears the starting motion the item entity is created with, so the stack stays where the
        // test put it instead of drifting across the ring edge.
        item.setDeltaMovement(Vec3.ZERO);
        h.getLevel().addFreshEntity(item);
        return item;
    }

    /**
     * Plain gunpowder still lying in the structure, summed over the stack counts of live item
     * entities. A stack partly spent by a circle shows up as its smaller count, and diamond
     * gunpowder is a different item, so it is never counted here. Tests compare this with the
     * price to see exactly how much a cast took.
     */
    static int gunpowderInWorld(GameTestHelper h) {
        return h.getEntities(EntityType.ITEM).stream()
            .filter(i -> i.getItem().is(Items.GUNPOWDER) && i.isAlive())
            .mapToInt(i -> i.getItem().getCount())
            .sum();
    }

    /**
     * A pig without AI, standing on the floor at Y, so it stays wherever the test placed it,
     * inside or outside the ring, for the whole test.
     */
    static Pig pig(GameTestHelper h, double x, double z) {
        return h.spawnWithNoFreeWill(EntityType.PIG, new Vec3(x, Y, z));
    }

    /** What the circle in the test area costs, with or without a caster. */
    static int costOf(GameTestHelper h, @Nullable net.minecraft.world.entity.Entity caster) {
        CastResult result = CircleCaster.price(h.getLevel(), h.absolutePos(new BlockPos(4, Y, 4)), caster);
        h.assertTrue(result != null, "a circle to price");
        return result.requiredGunpowder();
    }

    /**
     * Price with no caster, for programs that never refer to one.
     */
    static int costOf(GameTestHelper h) {
        return costOf(h, null);
    }

    /**
     * Gunpowder a scroll copied from this circle should take: the circle's price for this caster,
     * passed through ScrollRules.gunpowder together with the configured SCROLL_MARKUP. Scroll
     * tests compare the caster's inventory gunpowder with this number.
     */
    static int scrollCostOf(GameTestHelper h, ServerPlayer caster) {
        return ScrollRules.gunpowder(costOf(h, caster),
            BelreNexConfig.get(BelreNexConfig.SCROLL_MARKUP));
    }

    /** The Levitate circle: start, levitate, end. */
    static void levitateCircle(GameTestHelper h) {
        // Start at (3, 3), Levitate east of it at (4, 3) and End south of start at (3, 4), all
        // facing north inside a closed white ring. Many tests reuse this small circle and read its
        // price with costOf rather than assuming one.
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "levitate", Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);
    }

    /**
     * One pig inside and one outside the ring, paid exactly the price. The test passes on the
     * first tick that the inside pig levitates, the pig at (0.5, 0.5), left of the ring's x = 1
     * side, does not, and no gunpowder remains; after 100 ticks without that it fails.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void whiteCircleLevitatesMobsInsideOnly(GameTestHelper h) {
        levitateCircle(h);
        Pig inside = pig(h, 5.5, 5.5);  // interior spans x,z in [2,7)
        Pig outside = pig(h, 0.5, 0.5);

        // The gunpowder lies in the interior's west column at (2.5, 5.5), away from both the
        // glyphs and the pig.
        gunpowder(h, 2.5, 5.5, costOf(h));
        h.succeedWhen(() -> {
            h.assertTrue(inside.hasEffect(MobEffects.LEVITATION), "pig inside should levitate");
            h.assertFalse(outside.hasEffect(MobEffects.LEVITATION), "pig outside must not levitate");
            h.assertTrue(gunpowderInWorld(h) == 0, "gunpowder should be consumed");
        });
    }

    /**
     * A single stack of price + 2 must come out as a stack of 2, so a circle takes only its price
     * from a larger stack and leaves the rest lying.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void onlyTheCostIsConsumed(GameTestHelper h) {
        levitateCircle(h);
        Pig inside = pig(h, 5.5, 5.5);

        // 2 extra over what the circle costs. Paying "everything in reach" would eat the spare.
        int cost = costOf(h);
        gunpowder(h, 2.5, 5.5, cost + 2);
        h.succeedWhen(() -> {
            h.assertTrue(inside.hasEffect(MobEffects.LEVITATION), "pig inside should levitate");
            h.assertTrue(gunpowderInWorld(h) == 2,
                "only the cost should be used, found " + gunpowderInWorld(h) + " left");
        });
    }

    /**
     * Same circle with one ring tile missing. An effect that must not happen can't be polled for,
     * so the test waits 60 ticks, checks that the pig never floated and all 3 gunpowder remain,
     * then passes explicitly with succeed.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void openRingDoesNothing(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, true);  // gap on the north side
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "levitate", Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);
        Pig inside = pig(h, 5.5, 5.5);
        // A fixed 3 instead of costOf, since costOf asserts that a circle is found and an open
        // ring is expected not to be one.
        gunpowder(h, 2.5, 5.5, 3);

        h.runAfterDelay(60, () -> {
            h.assertFalse(inside.hasEffect(MobEffects.LEVITATION), "open ring must not fire");
            h.assertTrue(gunpowderInWorld(h) == 3, "gunpowder must stay");
            h.succeed();
        });
    }

    /**
     * A ring that is closed but 7 tiles across and only 5 deep must be rejected like an open one:
     * the same 60-tick wait, no levitation, and all 3 gunpowder still there.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aRectangularRingDoesNotFire(GameTestHelper h) {
        floor(h);
        // A 7x5 rectangle — closed, but not a circle.
        for (int x = 1; x <= 7; x++) {
            // North and south sides at z = 1 and z = 5, across x 1 to 7.
            h.setBlock(new BlockPos(x, Y, 1), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
            h.setBlock(new BlockPos(x, Y, 5), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
        }
        for (int z = 1; z <= 5; z++) {
            // West and east sides at x = 1 and x = 7, down to z = 5, closing a rectangle whose
            // interior is x 2 to 6 by z 2 to 4.
            h.setBlock(new BlockPos(1, Y, z), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
            h.setBlock(new BlockPos(7, Y, z), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
        }
        // The levitate layout moved one tile up and left to fit the shallower interior: start,
        // levitate to its east, end below it.
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "levitate", Facing.NORTH);
        glyph(h, 2, 3, "end", Facing.NORTH);
        // The pig at (5.5, 3.5) and the gunpowder at (4.5, 4.5) are both inside the rectangle, so
        // only its shape can keep the spell from firing.
        Pig pig = pig(h, 5.5, 3.5);
        gunpowder(h, 4.5, 4.5, 3);

        h.runAfterDelay(60, () -> {
            h.assertFalse(pig.hasEffect(MobEffects.LEVITATION), "a rectangle is not a circle");
            h.assertTrue(gunpowderInWorld(h) == 3, "the gunpowder stays");
            h.succeed();
        });
    }

    /**
     * Pays one short, checks after 60 ticks that nothing fired and the gunpowder waited, then adds
     * the last one as a second stack elsewhere in the interior. The circle is expected to fire on
     * the two stacks together and use all of them. The 200-tick limit covers the 60-tick wait plus
     * the cast.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void waitsForEnoughGunpowder(GameTestHelper h) {
        levitateCircle(h);
        Pig inside = pig(h, 5.5, 5.5);

        int cost = costOf(h);
        // One below the price; glyphsOutsideTheRingAreIgnored shows a price of at least 1, so this
        // is never negative.
        gunpowder(h, 2.5, 5.5, cost - 1);
        h.runAfterDelay(60, () -> {
            h.assertFalse(inside.hasEffect(MobEffects.LEVITATION), "one short is not enough");
            h.assertTrue(gunpowderInWorld(h) == cost - 1, "gunpowder must stay while waiting");

            // Top it up: the circle fires and takes exactly what it costs.
            gunpowder(h, 5.5, 2.5, 1);
            // Polling starts only inside the delayed step, after the top-up; had the circle fired
            // earlier, the checks just above would already have failed the test.
            h.succeedWhen(() -> {
                h.assertTrue(inside.hasEffect(MobEffects.LEVITATION), "fires once there's enough");
                h.assertTrue(gunpowderInWorld(h) == 0, "all used");
            });
        });
    }

    /**
     * Start and levitate are valid, but the tile after them carries a mask that no glyph uses. All
     * 4 gunpowder must go, unlike a good cast that takes only its price, and the pig must stay on
     * the ground.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void unknownGlyphFizzlesAndBurnsGunpowder(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "levitate", Facing.NORTH);
        // An unassigned mask: must compile to a fizzle.
        rawGlyph(h, 5, 3, ChalkColor.WHITE, GlyphGrid.parse("0-1", "23-24"), Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);

        Pig inside = pig(h, 5.5, 5.5);
        gunpowder(h, 2.5, 5.5, 4);

        h.succeedWhen(() -> {
            h.assertTrue(gunpowderInWorld(h) == 0, "a fizzle burns all the gunpowder");
            h.assertFalse(inside.hasEffect(MobEffects.LEVITATION), "a fizzled spell has no effects");
        });
    }

    /**
     * Same three glyphs as levitateCircle, now all facing east. In the north layout levitate sits
     * at +x from start and end at +z; here levitate is at +z, (5, 4), and end at -x, (4, 3), so
     * the layout is turned a quarter turn and must still read as the same program.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void circleReadsRelativeToStartFacing(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        // The entire program is authored facing EAST: the start glyph's facing rotates the whole
        // layout into the world, so a circle drawn north and a circle drawn east are the same circle.
        glyph(h, 5, 3, "start", Facing.EAST);
        glyph(h, 5, 4, "levitate", Facing.EAST);
        glyph(h, 4, 3, "end", Facing.EAST);

        // The pig and the 3 gunpowder are west of the glyphs, still inside the interior.
        Pig inside = pig(h, 2.5, 5.5);
        gunpowder(h, 3.5, 5.5, 3);
        h.succeedWhen(() -> h.assertTrue(inside.hasEffect(MobEffects.LEVITATION), "pig should levitate"));
    }

    /**
     * With levitate placed at (0, Y, 8), outside a ring that runs from 1 to 7, only start and end
     * are read: an empty program that must still fire and take exactly 1 gunpowder while the pig
     * stays down.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void glyphsOutsideTheRingAreIgnored(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        // A valid, unconnected glyph far outside the ring: not part of the circle.
        glyph(h, 3, 4, "end", Facing.NORTH);
        glyph(h, 0, 8, "levitate", Facing.NORTH);

        Pig inside = pig(h, 5.5, 5.5);
        // Exactly 1 gunpowder, the expected minimum, so "all used up" and "fired" are the same
        // check.
        gunpowder(h, 2.5, 5.5, 1);
        h.succeedWhen(() -> {
            // An empty program still "fires" (nothing happens) — but using the minimum 1 gunpowder.
            h.assertTrue(gunpowderInWorld(h) == 0, "empty program still fires, using the minimum 1 gunpowder");
            h.assertFalse(inside.hasEffect(MobEffects.LEVITATION), "levitate was outside the ring");
        });
    }

    /**
     * An orange ring is expected to re-run its program while gunpowder lasts. Three runs' worth is
     * dropped; by tick 15 exactly one run must have been paid, and from tick 20 the test polls
     * until everything is gone and the pig has lost 3 × 2 = 6 health.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void persistentRingReRunsOnAnIntervalWhileGunpowderLasts(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.ORANGE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "digit_2", Facing.NORTH);      // number literal used as the damage amount
        glyph(h, 5, 3, "damage", Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);

        Pig pig = pig(h, 5.5, 5.5);
        // Price of one run, read before any gunpowder is on the ground.
        int run = costOf(h);
        // The check at tick 15 below fails if a second run has been paid by then, since the count
        // would be 1 × run rather than 2 × run.
        gunpowder(h, 2.5, 5.5, 3 * run);

        // Each run costs the same as a fresh cast. The pig takes 2 per run.
        h.runAfterDelay(15, () -> h.assertTrue(gunpowderInWorld(h) == 2 * run,
            "one run so far, expected " + (2 * run) + " gunpowder left, found " + gunpowderInWorld(h)));
        // Polling starts 20 ticks in, after the single-run check, and passes on the first tick
        // both conditions hold.
        h.runAfterDelay(20, () -> h.succeedWhen(() -> {
            h.assertTrue(gunpowderInWorld(h) == 0, "all gunpowder burned over three runs");
            h.assertTrue(pig.getHealth() == pig.getMaxHealth() - 6.0f,
                "three runs of 2 damage, health " + pig.getHealth());
        }));
    }

    /**
     * The red trap ring: sense, test, act.
     *
     *   start living_in_circle < is_hostile > filter 4 damage end
     */
    static void hostileTrap(GameTestHelper h) {
        // Two rows in a red ring: z = 2 holds start, living_in_circle, open_note, is_hostile,
        // close_note; z = 3 holds filter, digit_4, damage, end. Read row by row from (2, 2), they
        // give the program in the javadoc.
        floor(h);
        ring(h, ChalkColor.RED, false);
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "living_in_circle", Facing.NORTH);
        glyph(h, 4, 2, "open_note", Facing.NORTH);
        glyph(h, 5, 2, "is_hostile", Facing.NORTH);
        glyph(h, 6, 2, "close_note", Facing.NORTH);
        glyph(h, 2, 3, "filter", Facing.NORTH);
        glyph(h, 3, 3, "digit_4", Facing.NORTH);
        glyph(h, 4, 3, "damage", Facing.NORTH);
        glyph(h, 5, 3, "end", Facing.NORTH);
    }

    /**
     * A husk and a pig inside the trap with 10 gunpowder; the test passes once the husk is hurt
     * while the pig is still at full health.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void trapRingDamagesOnlyHostiles(GameTestHelper h) {
        hostileTrap(h);
        Pig pig = pig(h, 5.5, 5.5);
        // A husk, a vanilla hostile mob, two blocks west of the pig.
        Husk husk = h.spawnWithNoFreeWill(EntityType.HUSK, new Vec3(3.5, Y, 5.5));

        gunpowder(h, 2.5, 5.5, 10);
        h.succeedWhen(() -> {
            h.assertTrue(husk.getHealth() < husk.getMaxHealth(), "the husk should be hurt");
            h.assertTrue(pig.getHealth() == pig.getMaxHealth(), "the pig must not be hurt");
        });
    }

    /**
     * Only a pig, so the filter leaves nothing to damage; after 60 ticks all 5 gunpowder must
     * still be lying there.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void trapSpendsNothingWhenItsProgramDoesNothing(GameTestHelper h) {
        hostileTrap(h);
        Pig pig = pig(h, 5.5, 5.5);

        gunpowder(h, 2.5, 5.5, 5);
        h.runAfterDelay(60, () -> {
            // Sensing is free; the damage only runs if something is hostile.
            h.assertTrue(gunpowderInWorld(h) == 5, "sensing is free; found " + gunpowderInWorld(h));
            h.assertTrue(pig.getHealth() == pig.getMaxHealth(), "the pig must not be hurt");
            h.succeed();
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void unassignedRingColorDoesNothing(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.BLUE, false);  // blue is an unassigned color
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "levitate", Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);
        Pig pig = pig(h, 5.5, 5.5);
        gunpowder(h, 2.5, 5.5, 3);

        // Same wait-then-check as the open ring: nothing may fire and nothing may be spent in 60
        // ticks.
        h.runAfterDelay(60, () -> {
            h.assertFalse(pig.hasEffect(MobEffects.LEVITATION), "blue rings have no mode");
            h.assertTrue(gunpowderInWorld(h) == 3, "gunpowder stays");
            h.succeed();
        });
    }

    /**
     * After a normal cast, each of the three glyph tiles must report a lastCastTick above zero,
     * which this test reads as the tile glowing.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void castingMakesTheGlyphsGlow(GameTestHelper h) {
        levitateCircle(h);
        pig(h, 5.5, 5.5);
        gunpowder(h, 2.5, 5.5, costOf(h));
        h.succeedWhen(() -> {
            h.assertTrue(gunpowderInWorld(h) == 0, "circle fired");
            // The start, levitate and end tiles of levitateCircle.
            for (BlockPos p : List.of(new BlockPos(3, Y, 3), new BlockPos(4, Y, 3), new BlockPos(3, Y, 4))) {
                GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(p);
                h.assertTrue(be.lastCastTick() > 0, "tile at " + p + " should glow");
            }
        });
    }

    /**
     * A fizzling circle takes its 2 gunpowder but must leave lastCastTick at 0 on start, so this
     * value tells a cast apart from a fizzle.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aFizzleDoesNotGlow(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        // The same unused mask as in unknownGlyphFizzlesAndBurnsGunpowder, here directly after
        // start.
        rawGlyph(h, 4, 3, ChalkColor.WHITE, GlyphGrid.parse("0-1", "23-24"), Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);
        gunpowder(h, 2.5, 5.5, 2);
        h.succeedWhen(() -> {
            h.assertTrue(gunpowderInWorld(h) == 0, "circle fizzled");
            GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(new BlockPos(3, Y, 3));
            h.assertTrue(be.lastCastTick() == 0, "a fizzle only smokes");
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Bindings: spells that need something more specific than "an item".
    // ---------------------------------------------------------------------------------------------

    static ItemEntity drop(GameTestHelper h, double x, double z, ItemStack stack) {
        // Like gunpowder, but for any stack, and with pickup disabled so no player in the test can
        // collect a lapis, potion or scroll before the circle uses it.
        Vec3 p = h.absoluteVec(new Vec3(x, Y + 0.1, z));
        ItemEntity item = new ItemEntity(h.getLevel(), p.x, p.y, p.z, stack);
        item.setDeltaMovement(Vec3.ZERO);
        item.setPickUpDelay(32767);  // never picked up
        h.getLevel().addFreshEntity(item);
        return item;
    }

    /**
     * The binding stored on the glyph tile at (x, Y, z); tests treat null both as never bound and
     * as a binding spent by a cast.
     */
    static Binding bindingAt(GameTestHelper h, int x, int z) {
        GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(new BlockPos(x, Y, z));
        return be.binding();
    }

    /**
     * Like gunpowderInWorld for any item: the summed count of live item entities of that item in
     * the structure.
     */
    static int countOf(GameTestHelper h, Item item) {
        return h.getEntities(EntityType.ITEM).stream()
            .filter(i -> i.isAlive() && i.getItem().is(item))
            .mapToInt(i -> i.getItem().getCount())
            .sum();
    }

    /** start 10 referenced_kinds 5 levitate end */
    static void referencedLevitateCircle(GameTestHelper h) {
        // Rows: z = 2 holds start, 1, 0, referenced_kinds; z = 3 holds 5, levitate, end, which
        // reads as the program in the javadoc. Referenced Kinds at (5, 2) starts unbound, so the
        // circle waits until a lapis binds it.
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "digit_1", Facing.NORTH);
        glyph(h, 4, 2, "digit_0", Facing.NORTH);
        glyph(h, 5, 2, "referenced_kinds", Facing.NORTH);
        glyph(h, 2, 3, "digit_5", Facing.NORTH);
        glyph(h, 3, 3, "levitate", Facing.NORTH);
        glyph(h, 4, 3, "end", Facing.NORTH);
    }

    /**
     * The sequence first waits until the Referenced Kinds tile at (5, 2) holds an ENTITY_TYPE
     * binding to minecraft:husk and the lapis is gone, only then adds 5 gunpowder, waits for the
     * husk to levitate, and in the very next step checks that the pig did not.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void example2_lapisBindsAMobTypeThenOnlyThatKindLevitates(GameTestHelper h) {
        referencedLevitateCircle(h);
        Husk husk = h.spawnWithNoFreeWill(EntityType.HUSK, new Vec3(5.5, Y, 5.5));
        Pig pig = pig(h, 2.5, 5.5);

        // The lapis lands 1 block north of the husk and 3 blocks from the pig.
        drop(h, 5.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));
        h.startSequence()
            .thenWaitUntil(() -> {
                Binding b = bindingAt(h, 5, 2);
                h.assertTrue(b != null && b.kind() == Binding.Kind.ENTITY_TYPE
                    && b.id().equals("minecraft:husk"), "Referenced Kinds should be bound to husks, got " + b);
                h.assertTrue(countOf(h, Items.LAPIS_LAZULI) == 0, "the lapis is used up");
            })
            .thenExecute(() -> gunpowder(h, 3.5, 5.5, 5))
            .thenWaitUntil(() -> h.assertTrue(husk.hasEffect(MobEffects.LEVITATION), "the husk levitates"))
            .thenExecute(() -> h.assertFalse(pig.hasEffect(MobEffects.LEVITATION), "the pig is not a husk"))
            .thenSucceed();
    }

    /**
     * Same circle with no lapis anywhere: after 60 ticks all 5 gunpowder must remain, so an
     * unbound glyph makes the circle wait rather than fizzle and burn it.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void anUnboundCircleWaitsInsteadOfFizzling(GameTestHelper h) {
        referencedLevitateCircle(h);
        // No lapis in the circle: the binding can still be supplied later.
        gunpowder(h, 3.5, 5.5, 5);
        h.runAfterDelay(60, () -> {
            h.assertTrue(gunpowderInWorld(h) == 5, "waits for the binding");
            h.succeed();
        });
    }

    /**
     * Two unbound Referenced Kinds tiles in reading order, a husk at the interior's west side and
     * a pig at its east. The first lapis, dropped by the husk, must bind only the first tile; a
     * second lapis dropped by the pig must then bind the second tile to the pig and leave the husk
     * binding as it was.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void eachLapisBindsTheNextGlyphToTheNearestMatch(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "referenced_kinds", Facing.NORTH);
        glyph(h, 4, 2, "referenced_kinds", Facing.NORTH);
        glyph(h, 5, 2, "end", Facing.NORTH);
        h.spawnWithNoFreeWill(EntityType.HUSK, new Vec3(2.5, Y, 5.5));
        pig(h, 6.5, 5.5);

        // 1 block from the husk, 4 from the pig.
        drop(h, 2.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));
        h.runAfterDelay(30, () -> {
            // Thirty ticks after the first lapis, the first tile must already hold the husk and
            // the second must still read null.
            h.assertTrue("minecraft:husk".equals(bindingAt(h, 3, 2).id()), "first glyph gets the husk");
            h.assertTrue(bindingAt(h, 4, 2) == null, "second glyph still unbound");

            // The second lapis lands beside the pig, 4 blocks from the husk.
            drop(h, 6.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));
            h.succeedWhen(() -> {
                Binding second = bindingAt(h, 4, 2);
                h.assertTrue(second != null && second.id().equals("minecraft:pig"),
                    "second glyph gets the pig, got " + second);
                h.assertTrue("minecraft:husk".equals(bindingAt(h, 3, 2).id()), "first binding is kept");
            });
        });
    }

    /**
     * A poison potion and a lapis dropped together by the Potion Effect tile: the binding must be
     * POTION minecraft:poison, the potion gone and exactly one glass bottle left, and the pig must
     * be poisoned only after gunpowder arrives.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void aPotionIsAbsorbedAndItsEffectIsApplied(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "potion_effect", Facing.NORTH);
        glyph(h, 4, 2, "end", Facing.NORTH);
        Pig pig = pig(h, 5.5, 5.5);

        drop(h, 3.5, 4.5, PotionContents.createItemStack(Items.POTION, Potions.POISON));
        drop(h, 3.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));
        h.startSequence()
            .thenWaitUntil(() -> {
                Binding b = bindingAt(h, 3, 2);
                h.assertTrue(b != null && b.kind() == Binding.Kind.POTION
                    && b.id().equals("minecraft:poison"), "bound to poison, got " + b);
                h.assertTrue(countOf(h, Items.POTION) == 0 && countOf(h, Items.GLASS_BOTTLE) == 1,
                    "the potion leaves an empty bottle");
            })
            .thenExecute(() -> h.assertFalse(pig.hasEffect(MobEffects.POISON),
                "nothing happens before the circle fires"))
            .thenExecute(() -> gunpowder(h, 2.5, 5.5, 3))
            .thenWaitUntil(() -> h.assertTrue(pig.hasEffect(MobEffects.POISON), "the pig is poisoned"))
            .thenSucceed();
    }

    /**
     * A diamond plus a lapis binds Detect Blocks to the diamond-ore tag rather than the diamond
     * item, and the diamond itself stays. After 40 ticks the test checks that, pays 11 gunpowder,
     * and waits for a glowing block display at the ore.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void example4_diamondFinderOutlinesOre(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "detect_blocks", Facing.NORTH);
        glyph(h, 4, 2, "end", Facing.NORTH);

        // A diamond ore under the floor, outside the ring: the spell has to find it.
        BlockPos ore = new BlockPos(8, 0, 8);
        h.setBlock(ore, Blocks.DIAMOND_ORE);

        drop(h, 3.5, 4.5, new ItemStack(Items.DIAMOND));
        drop(h, 3.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));
        h.runAfterDelay(40, () -> {
            Binding b = bindingAt(h, 3, 2);
            h.assertTrue(b != null && b.kind() == Binding.Kind.BLOCK
                && b.id().equals("#c:ores/diamond"), "diamond binds diamond ores, got " + b);
            h.assertTrue(countOf(h, Items.DIAMOND) == 1, "the diamond stays and can be picked up");

            gunpowder(h, 2.5, 5.5, 11);
            h.succeedWhen(() -> {
                BlockPos abs = h.absolutePos(ore);
                // new AABB(abs) is the ore's own one-block cube; inflating it by 0.5 on every side
                // gives a 2-block cube centred on the ore, so display entities at or just around
                // it are found.
                List<Display.BlockDisplay> marks = h.getLevel().getEntitiesOfClass(
                    Display.BlockDisplay.class, new AABB(abs).inflate(0.5));
                // Only the first display found in that box is checked for the glow.
                h.assertTrue(!marks.isEmpty() && marks.get(0).isCurrentlyGlowing(),
                    "the ore is outlined");
            });
        });
    }

    /**
     * The compass points at absolute coordinates (100, 64, -40) in the test level's dimension.
     * With a lapis, Bound Position must take a POSITION binding whose id is "x y z dimension",
     * here expected with the overworld.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aLodestoneCompassBindsItsPosition(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "bound_position", Facing.NORTH);
        glyph(h, 4, 2, "end", Facing.NORTH);

        BlockPos lodestone = new BlockPos(100, 64, -40);
        ItemStack compass = new ItemStack(Items.COMPASS);
        // A LodestoneTracker holding the target GlobalPos with tracking on, the component a
        // compass linked to a lodestone carries.
        compass.set(DataComponents.LODESTONE_TRACKER,
            new LodestoneTracker(Optional.of(GlobalPos.of(h.getLevel().dimension(), lodestone)), true));
        drop(h, 3.5, 4.5, compass);
        drop(h, 3.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));
        h.succeedWhen(() -> {
            Binding b = bindingAt(h, 3, 2);
            h.assertTrue(b != null && b.kind() == Binding.Kind.POSITION
                && b.id().equals("100 64 -40 minecraft:overworld"), "bound to the lodestone, got " + b);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Turrets.
    // ---------------------------------------------------------------------------------------------

    static boolean turretExists(GameTestHelper h) {
        // True when at least one ChalkTurret is inside the structure's bounding box.
        return !h.getLevel().getEntitiesOfClass(ChalkTurret.class, h.getBounds()).isEmpty();
    }

    /** start < 3 levitate > 8 summon_turret end */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void example3_turretWithoutATargetShootsTheNearestLivingThing(GameTestHelper h) {
        // Rows: z = 2 holds start, open_note, 3, levitate, close_note; z = 3 holds 8,
        // summon_turret, end. There is no second note naming a target and the pig is the only
        // living thing around, so the turret must end up levitating it. The layout matches
        // turretCircle, whose price aCircleKeepsOnlyOneTurret expects to be 34, so 40 gunpowder is
        // enough.
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        // No target note = any living thing.
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "open_note", Facing.NORTH);
        glyph(h, 4, 2, "digit_3", Facing.NORTH);
        glyph(h, 5, 2, "levitate", Facing.NORTH);
        glyph(h, 6, 2, "close_note", Facing.NORTH);
        glyph(h, 2, 3, "digit_8", Facing.NORTH);
        glyph(h, 3, 3, "summon_turret", Facing.NORTH);
        glyph(h, 4, 3, "end", Facing.NORTH);

        Pig pig = pig(h, 5.5, 5.5);
        // Gunpowder in the interior's south-east corner, clear of the glyph rows.
        gunpowder(h, 6.5, 6.5, 40);
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(turretExists(h), "a turret was summoned"))
            .thenWaitUntil(() -> h.assertTrue(pig.hasEffect(MobEffects.LEVITATION),
                "with no target note it shoots any living thing"))
            .thenSucceed();
    }

    /**
     * Number of ChalkTurret entities in the structure's bounds.
     */
    static int turretCount(GameTestHelper h) {
        return h.getLevel().getEntitiesOfClass(ChalkTurret.class, h.getBounds()).size();
    }

    /** A white ring, shifted ox blocks along x, that summons a turret shooting Levitate. */
    static void turretCircle(GameTestHelper h, int ox) {
        // Draws its own ring shifted ox blocks along x, with sides at ox + 1 and ox + 7, plus the
        // eight-glyph turret program of example3; it lays no floor. With ox = 9 the second ring
        // runs from x 10 to 16.
        for (int i = 1; i <= 7; i++) {
            h.setBlock(new BlockPos(ox + i, Y, 1), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
            h.setBlock(new BlockPos(ox + i, Y, 7), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
            h.setBlock(new BlockPos(ox + 1, Y, i), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
            h.setBlock(new BlockPos(ox + 7, Y, i), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
        }
        // start < 3 levitate > 8 summon_turret end
        glyph(h, ox + 2, 2, "start", Facing.NORTH);
        glyph(h, ox + 3, 2, "open_note", Facing.NORTH);
        glyph(h, ox + 4, 2, "digit_3", Facing.NORTH);
        glyph(h, ox + 5, 2, "levitate", Facing.NORTH);
        glyph(h, ox + 6, 2, "close_note", Facing.NORTH);
        glyph(h, ox + 2, 3, "digit_8", Facing.NORTH);
        glyph(h, ox + 3, 3, "summon_turret", Facing.NORTH);
        glyph(h, ox + 4, 3, "end", Facing.NORTH);
    }

    /**
     * With 80 gunpowder, a white turret circle must summon one turret and then, for 60 more ticks,
     * neither summon another nor pay again. 46 left means one payment of 80 − 46 = 34, even though
     * 46 would cover a second.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void aCircleKeepsOnlyOneTurret(GameTestHelper h) {
        floor(h);
        turretCircle(h, 0);

        gunpowder(h, 6.5, 6.5, 80);
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(turretCount(h) == 1, "one turret"))
            // The circle must not summon a replacement on top of the one still alive.
            .thenIdle(60)
            .thenExecute(() -> h.assertTrue(turretCount(h) == 1,
                "still only one while it's alive, found " + turretCount(h)))
            // And it must not have been paying for the ones it isn't allowed to run.
            .thenExecute(() -> h.assertTrue(gunpowderInWorld(h) == 46,
                "the circle waits instead of paying again, found " + gunpowderInWorld(h)))
            .thenSucceed();
    }

    /**
     * Two turret circles side by side on an 18 by 9 floor, each paid 34 in its own interior; the
     * test passes once both turrets exist at the same time.
     */
    @GameTest(template = "wide", timeoutTicks = 200)
    public static void separateCirclesEachGetTheirOwnTurret(GameTestHelper h) {
        // Floor doubled along x to carry both rings.
        for (int x = 0; x < 18; x++) for (int z = 0; z < 9; z++) {
            h.setBlock(x, 1, z, Blocks.STONE);
        }
        turretCircle(h, 0);
        turretCircle(h, 9);
        // One circle casting must not cancel the other.
        gunpowder(h, 6.5, 6.5, 34);
        // Second payment at x 15.5, inside the ring that runs from 10 to 16.
        gunpowder(h, 15.5, 6.5, 34);
        h.succeedWhen(() -> h.assertTrue(turretCount(h) == 2,
            "two circles, two turrets; found " + turretCount(h)));
    }

    /**
     * Adds separator 2 after the 8. The turret must be gone 60 ticks after it is first seen,
     * longer than the 2 seconds (40 ticks) asked for. Only 10 gunpowder is given, so the test
     * relies on 10 being enough for this turret.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void turretDisappearsAfterItsDuration(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        // start < 3 levitate > 8 separator 2 summon_turret end — a turret that lasts 2 seconds.
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "open_note", Facing.NORTH);
        glyph(h, 4, 2, "digit_3", Facing.NORTH);
        glyph(h, 5, 2, "levitate", Facing.NORTH);
        glyph(h, 6, 2, "close_note", Facing.NORTH);
        glyph(h, 2, 3, "digit_8", Facing.NORTH);
        // The separator sits between the 8 and the 2, so summon_turret is given both numbers.
        glyph(h, 3, 3, "separator", Facing.NORTH);
        glyph(h, 4, 3, "digit_2", Facing.NORTH);
        glyph(h, 5, 3, "summon_turret", Facing.NORTH);
        glyph(h, 6, 3, "end", Facing.NORTH);

        gunpowder(h, 6.5, 6.5, 10);
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(turretExists(h), "a turret was summoned"))
            .thenIdle(60)
            .thenExecute(() -> h.assertFalse(turretExists(h), "gone after 2 seconds"))
            .thenSucceed();
    }

    /**
     * A second note holding is_player names the target, and the only player is the caster outside
     * the ring who threw the gunpowder; the turret must appear and then levitate that player.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void aTurretToldToShootPlayersShootsItsCasterToo(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        //   start < 3 levitate > < is_player > 8 summon_turret end
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "open_note", Facing.NORTH);
        glyph(h, 4, 2, "digit_3", Facing.NORTH);
        glyph(h, 5, 2, "levitate", Facing.NORTH);
        glyph(h, 6, 2, "close_note", Facing.NORTH);
        glyph(h, 2, 3, "open_note", Facing.NORTH);
        glyph(h, 3, 3, "is_player", Facing.NORTH);
        glyph(h, 4, 3, "close_note", Facing.NORTH);
        glyph(h, 5, 3, "digit_8", Facing.NORTH);
        glyph(h, 6, 3, "summon_turret", Facing.NORTH);
        glyph(h, 2, 4, "end", Facing.NORTH);
        // A player out of the ring throws the gunpowder in. The turret is told to shoot players
        // and finds exactly one: the caster.
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // (4.5, Y, 8.5) is south of the ring's z = 7 side, outside the circle.
        Vec3 spot = h.absoluteVec(new Vec3(4.5, Y, 8.5));
        player.moveTo(spot.x, spot.y, spot.z, 0.0f, 0.0f);

        ItemEntity powder = gunpowder(h, 6.5, 6.5, 40);
        // The thrower is what marks this player as the cast's caster; with no thrower,
        // aDropperFedCircleGivesItsAuthorAPotionFarAway expects the start tile's drawer instead.
        powder.setThrower(player);
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(turretExists(h), "a turret was summoned"))
            .thenWaitUntil(() -> h.assertTrue(player.hasEffect(MobEffects.LEVITATION),
                "the note says players, so it shoots its caster"))
            .thenSucceed();
    }

    /**
     * Same turret with an is_kind note whose tile is bound to husks directly. Once the husk is
     * levitating, the pig must be unaffected, and still so 70 ticks later.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void turretTargetNoteChoosesWhoItShoots(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        // The same turret, with a concrete kind in the note. A pig must be safe near it.
        //
        //   start < 3 levitate > < is_kind > 8 summon_turret end
        glyph(h, 2, 2, "start", Facing.NORTH);
        glyph(h, 3, 2, "open_note", Facing.NORTH);
        glyph(h, 4, 2, "digit_3", Facing.NORTH);
        glyph(h, 5, 2, "levitate", Facing.NORTH);
        glyph(h, 6, 2, "close_note", Facing.NORTH);
        glyph(h, 2, 3, "open_note", Facing.NORTH);
        glyph(h, 3, 3, "is_kind", Facing.NORTH);
        glyph(h, 4, 3, "close_note", Facing.NORTH);
        glyph(h, 5, 3, "digit_8", Facing.NORTH);
        glyph(h, 6, 3, "summon_turret", Facing.NORTH);
        glyph(h, 2, 4, "end", Facing.NORTH);

        // Bound the way a lapis would bind it.
        GlyphBlockEntity isKind = (GlyphBlockEntity) h.getBlockEntity(new BlockPos(3, Y, 3));
        isKind.setBinding(new Binding(Binding.Kind.ENTITY_TYPE, "minecraft:husk"));

        // (8.5, Y, 0.5) is past both x = 7 and z = 1, outside the ring's north-east corner.
        Husk husk = h.spawnWithNoFreeWill(EntityType.HUSK, new Vec3(8.5, Y, 0.5));
        Pig pig = pig(h, 5.5, 5.5);
        gunpowder(h, 6.5, 6.5, 40);

        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(turretExists(h), "a turret was summoned"))
            .thenWaitUntil(() -> h.assertTrue(husk.hasEffect(MobEffects.LEVITATION),
                "the turret shoots the husk"))
            .thenExecute(() -> h.assertFalse(pig.hasEffect(MobEffects.LEVITATION), "never the pig"))
            .thenIdle(70)
            .thenExecute(() -> h.assertFalse(pig.hasEffect(MobEffects.LEVITATION), "still never the pig"))
            .thenSucceed();
    }

    /** Lay out a program in a white ring, one glyph per tile, five to a row, all facing north. */
    static List<BlockPos> program(GameTestHelper h, String... ids) {
        // Returns the tile positions in program order so a test can bind or look up the glyph at a
        // given index. Index i goes to x = 2 + i % 5, z = 2 + i / 5: with seven ids, index 5 lands
        // at (2, 3) and index 6 at (3, 3). The interior is 5 by 5, so up to 25 ids fit.
        floor(h);
        ring(h, ChalkColor.WHITE, false);
        List<BlockPos> at = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            BlockPos p = new BlockPos(2 + (i % 5), Y, 2 + (i / 5));
            glyph(h, p.getX(), p.getZ(), ids[i], Facing.NORTH);
            at.add(p);
        }
        return at;
    }

    /**
     * Sets a binding directly on the tile at glyph, a position returned by program, skipping the
     * lapis step so a spell can be tested on its own.
     */
    static void bind(GameTestHelper h, BlockPos glyph, Binding.Kind kind, String id) {
        GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(glyph);
        be.setBinding(new Binding(kind, id));
    }

    /**
     * A mock player in survival mode standing at (4.5, Y, 8.5), south of the ring and outside it,
     * with yaw 180 so it looks north towards the circle; several tests rely on that facing for the
     * direction of their expected motion.
     */
    static ServerPlayer casterBeside(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        Vec3 spot = h.absoluteVec(new Vec3(4.5, Y, 8.5));
        player.moveTo(spot.x, spot.y, spot.z, 180.0f, 0.0f);
        return player;
    }

    /**
     * Drops the gunpowder at (6.5, 6.5) in the interior with the player recorded as its thrower,
     * so that player is the caster and the items the spells need are expected to come from their
     * inventory.
     */
    static void castBy(GameTestHelper h, ServerPlayer player, int gunpowder) {
        ItemEntity item = gunpowder(h, 6.5, 6.5, gunpowder);
        item.setThrower(player);
    }

    // ---------------------------------------------------------------------------------------------
    // Spells, one test each.
    // ---------------------------------------------------------------------------------------------

    /** With no thrower, the caster is whoever drew the start glyph, however far away. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aDropperFedCircleGivesItsAuthorAPotionFarAway(GameTestHelper h) {
        // potion_effect at index 2 is bound to night vision. The author stands 200 blocks east of
        // the structure; with no thrower, the caster is expected to be whoever the start tile
        // records as its drawer, and the effect must reach them at that range.
        List<BlockPos> g = program(h, "start", "caster", "potion_effect", "end");
        bind(h, g.get(2), Binding.Kind.POTION, "minecraft:night_vision");

        ServerPlayer author = h.makeMockServerPlayerInLevel();
        // 200 blocks east of the structure, well beyond any ring or test bounds.
        Vec3 far = h.absoluteVec(new Vec3(200.5, Y, 4.5));
        author.moveTo(far.x, far.y, far.z, 0.0f, 0.0f);
        ((GlyphBlockEntity) h.getBlockEntity(g.get(0))).setDrawnBy(author.getUUID());

        // A dropper throws no one.
        gunpowder(h, 5.5, 6.5, costOf(h, author));
        h.succeedWhen(() -> h.assertTrue(author.hasEffect(MobEffects.NIGHT_VISION),
            "the author gets night vision from 200 blocks away"));
    }

    /** Teleport moves a mob to a set of coordinates. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void teleportMovesAMobToAPosition(GameTestHelper h) {
        // start living_in_circle here up add teleport end
        program(h, "start", "living_in_circle", "here", "up", "add", "teleport", "end");
        // living_in_circle makes the pig the target. "here" is the tile at program index 2, (4, Y,
        // 2), and adding up moves one block above it, so the pig must end within 0.3 blocks
        // horizontally of (4.5, 2.5); height is not checked.
        Pig pig = pig(h, 5.5, 5.5);

        gunpowder(h, 6.5, 6.5, 8);
        Vec3 spot = h.absoluteVec(new Vec3(4.5, Y, 2.5));
        h.succeedWhen(() -> h.assertTrue(
            Math.hypot(pig.getX() - spot.x, pig.getZ() - spot.z) < 0.3,
            "the pig is at the spot, it is at " + pig.position()));
    }

    /** Damage hurts the hostiles inside the ring, not those outside it. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void damageSkipsMobsOutsideTheRing(GameTestHelper h) {
        // start 10 all_hostile 4 damage end over a row and a half. The outside husk stands at x
        // 8.5, one block past the ring's east side at x = 7, and must stay at full health while
        // the inside one is hurt.
        program(h, "start", "digit_1", "digit_0", "all_hostile", "digit_4", "damage", "end");
        Husk inside = h.spawnWithNoFreeWill(EntityType.HUSK, new Vec3(5.5, Y, 5.5));
        Husk outside = h.spawnWithNoFreeWill(EntityType.HUSK, new Vec3(8.5, Y, 4.5));

        gunpowder(h, 6.5, 6.5, 20);
        h.succeedWhen(() -> {
            h.assertTrue(inside.getHealth() < inside.getMaxHealth(), "the husk inside is hurt");
            h.assertTrue(outside.getHealth() == outside.getMaxHealth(), "the husk outside is not");
        });
    }

    /**
     * "here" is the tile at index 1, (3, Y, 2); "up add" moves one block higher, so the stone
     * placed at (3, Y + 1, 2) is the target of break_block, paid with 2 gunpowder.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void breakBlockBreaksIt(GameTestHelper h) {
        // start here up add break_block end
        program(h, "start", "here", "up", "add", "break_block", "end");
        BlockPos target = new BlockPos(3, Y + 1, 2);
        h.setBlock(target, Blocks.STONE);

        gunpowder(h, 6.5, 6.5, 2);
        h.succeedWhen(() -> h.assertBlockNotPresent(Blocks.STONE, target));
    }

    /**
     * Place Block at index 4, tile (6, Y, 2), is bound to cobblestone, and the only cobblestone is
     * in a chest inside the ring. The block must appear above the here tile at (3, Y + 1, 2) and
     * the chest's slot 0 must go from 2 to 1.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void placeBlockTakesTheBlockFromAChestInTheCircle(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "up", "add", "place_block", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:cobblestone");

        // Inside the ring.
        BlockPos chest = new BlockPos(6, Y, 5);
        h.setBlock(chest, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity box =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chest);
        box.setItem(0, new ItemStack(Items.COBBLESTONE, 2));

        gunpowder(h, 5.5, 6.5, 1);
        h.succeedWhen(() -> {
            h.assertBlockPresent(Blocks.COBBLESTONE, new BlockPos(3, Y + 1, 2));
            h.assertTrue(box.getItem(0).getCount() == 1, "one cobblestone taken from the chest");
        });
    }

    /**
     * The same bound circle with no cobblestone anywhere: the test expects a fizzle, shown by all
     * 3 gunpowder being taken and no block appearing.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void placeBlockWithoutTheBlockFizzles(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "up", "add", "place_block", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:cobblestone");

        gunpowder(h, 5.5, 6.5, 3);
        h.succeedWhen(() -> {
            h.assertTrue(gunpowderInWorld(h) == 0, "fizzled");
            h.assertBlockNotPresent(Blocks.COBBLESTONE, new BlockPos(3, Y + 1, 2));
        });
    }

    /** Also pins down that the bucket is emptied and not just duplicated: one in, one out. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void createLiquidEmptiesTheBucketInTheCircle(GameTestHelper h) {
        // Create Liquid at index 4 is bound to water buckets, with one water bucket lying inside
        // the ring. Water must appear at (3, Y + 1, 2), and the bucket item must be replaced by a
        // single empty bucket.
        List<BlockPos> g = program(h, "start", "here", "up", "add", "create_liquid", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:water_bucket");
        drop(h, 4.5, 5.5, new ItemStack(Items.WATER_BUCKET));

        gunpowder(h, 5.5, 6.5, 1);
        h.succeedWhen(() -> {
            h.assertTrue(h.getBlockState(new BlockPos(3, Y + 1, 2)).getFluidState().is(FluidTags.WATER),
                "water appears");
            h.assertTrue(countOf(h, Items.WATER_BUCKET) == 0 && countOf(h, Items.BUCKET) == 1,
                "the bucket is emptied, not duplicated");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void destroyLiquidDrainsWater(GameTestHelper h) {
        // start here up up add add destroy_liquid end — onto (3,4,2)
        program(h, "start", "here", "up", "up", "add", "add", "destroy_liquid", "end");
        BlockPos water = new BlockPos(3, Y + 2, 2);
        // Enclose the water in glass so it stays put.
        h.setBlock(water.below(), Blocks.GLASS);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            h.setBlock(water.relative(d), Blocks.GLASS);
        }
        h.setBlock(water, Blocks.WATER);

        gunpowder(h, 5.5, 6.5, 2);
        h.succeedWhen(() -> h.assertTrue(
            h.getBlockState(water).getFluidState().isEmpty(), "the water is gone"));
    }

    /**
     * here up add aims at (3, Y + 1, 2), above the here tile, where a witch light block must
     * appear.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void spawnLightMakesALight(GameTestHelper h) {
        program(h, "start", "here", "up", "add", "spawn_light", "end");

        gunpowder(h, 5.5, 6.5, 2);
        h.succeedWhen(() -> h.assertBlockPresent(ModBlocks.WITCH_LIGHT.get(), new BlockPos(3, Y + 1, 2)));
    }

    /**
     * here south add aims at (3, Y, 3), one tile south of the here tile; the wheat planted there
     * must grow at least one age step with no bone meal anywhere.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void growActsLikeBonemealWithoutBonemeal(GameTestHelper h) {
        // start here south add grow end
        program(h, "start", "here", "south", "add", "grow", "end");
        // Replaces the floor stone below (3, Y, 3) with farmland, which the wheat needs beneath
        // it.
        h.setBlock(new BlockPos(3, Y - 1, 3), Blocks.FARMLAND);
        h.setBlock(new BlockPos(3, Y, 3), Blocks.WHEAT);

        gunpowder(h, 5.5, 6.5, 2);
        h.succeedWhen(() -> h.assertTrue(
            h.getBlockState(new BlockPos(3, Y, 3)).getValue(net.minecraft.world.level.block.CropBlock.AGE) > 0,
            "the wheat grew"));
    }

    /**
     * Summon Item at index 2 is bound to arrows and thrown for by a player holding 5: exactly one
     * arrow must leave the inventory and an Arrow entity must exist in the structure.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void summonItemTakesAnArrowFromTheCaster(GameTestHelper h) {
        // circle_center gives summon_item a position.
        List<BlockPos> g = program(h, "start", "circle_center", "summon_item", "end");
        bind(h, g.get(2), Binding.Kind.ITEM, "minecraft:arrow");

        ServerPlayer player = casterBeside(h);
        player.getInventory().add(new ItemStack(Items.ARROW, 5));

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(player.getInventory().countItem(Items.ARROW) == 4, "one arrow taken");
            h.assertFalse(h.getLevel().getEntitiesOfClass(
                net.minecraft.world.entity.projectile.Arrow.class, h.getBounds()).isEmpty(),
                "it appears as a real arrow");
        });
    }

    /**
     * The arrow is made at the caster's position raised 1.5 and moved 2 along their facing, then
     * pushed with 3 along it. The caster stands at z 8.5 looking north, so the arrow starts near
     * (4.5, Y + 1.5, 6.5), inside the ring, and its z motion must end below -2. The search box is
     * widened by 16 in case the arrow has already left the structure.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void arrowLauncherShootsAnArrowFromTheCasterWhereTheyLook(GameTestHelper h) {
        //   start
        //     caster position (up 1.5 multiply) add (caster facing 2 multiply) add
        //     summon_item(<arrow>)
        //     caster facing 3 impulse
        //   end
        List<BlockPos> g = program(h, "start",
            "caster", "position", "up", "digit_1", "decimal_point", "digit_5", "multiply", "add",
            "caster", "facing", "digit_2", "multiply", "add",
            "summon_item",
            "caster", "facing", "digit_3", "impulse",
            "end");
        // Index 14 of the twenty ids is summon_item; the twenty tiles fill rows z = 2 to 5.
        bind(h, g.get(14), Binding.Kind.ITEM, "minecraft:arrow");

        ServerPlayer player = casterBeside(h);
        player.getInventory().add(new ItemStack(Items.ARROW, 5));

        castBy(h, player, costOf(h, player));
        h.succeedWhen(() -> {
            h.assertTrue(player.getInventory().countItem(Items.ARROW) == 4, "one arrow taken from the caster");
            List<net.minecraft.world.entity.projectile.Arrow> arrows = h.getLevel().getEntitiesOfClass(
                net.minecraft.world.entity.projectile.Arrow.class, h.getBounds().inflate(16));
            h.assertFalse(arrows.isEmpty(), "an arrow was summoned");
            // The caster looks north: -z.
            Vec3 motion = arrows.get(0).getDeltaMovement();
            h.assertTrue(motion.z < -2, "it flies north, the way the caster looks; motion " + motion);
        });
    }

    /**
     * Fetch Item at index 2, bound to diamonds, asks for 5 while the chest in the ring holds only
     * 3 in slot 3. The caster must end with all 3 and the slot empty, so a short supply gives what
     * there is.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void fetchItemMovesItemsFromAChestToTheCaster(GameTestHelper h) {
        // start 5 fetch_item end — only three exist.
        List<BlockPos> g = program(h, "start", "digit_5", "fetch_item", "end");
        bind(h, g.get(2), Binding.Kind.ITEM, "minecraft:diamond");

        BlockPos chest = new BlockPos(6, Y, 5);
        h.setBlock(chest, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity box =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chest);
        box.setItem(3, new ItemStack(Items.DIAMOND, 3));

        ServerPlayer player = casterBeside(h);
        castBy(h, player, 3);
        h.succeedWhen(() -> {
            h.assertTrue(player.getInventory().countItem(Items.DIAMOND) == 3, "all three diamonds fetched");
            h.assertTrue(box.getItem(3).isEmpty(), "the chest is empty");
        });
    }

    /** summon_sentinel stores the position for its caster and puts a sentinel there. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void summonSentinelMarksThePlaceForItsCaster(GameTestHelper h) {
        // "here" is tile (3, Y, 2), so the entry stored for the caster is expected at that tile's
        // absolute position, and a Sentinel entity must appear in the structure.
        program(h, "start", "here", "summon_sentinel", "end");
        ServerPlayer player = casterBeside(h);

        castBy(h, player, 3);
        h.succeedWhen(() -> {
            // Per-level sentinel data, looked up by the caster's UUID.
            SentinelData.Entry p = SentinelData.get(h.getLevel()).get(player.getUUID());
            h.assertTrue(p != null && p.pos().equals(h.absolutePos(new BlockPos(3, Y, 2))),
                "sentinel stored at the tile, got " + p);
            h.assertFalse(h.getLevel().getEntitiesOfClass(
                com.belrenex.entity.Sentinel.class, h.getBounds()).isEmpty(), "a sentinel appears");
        });
    }

    /**
     * Weather is cleared first, and the test passes once the level reports rain after 8 gunpowder
     * is paid.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void summonRainMakesItRain(GameTestHelper h) {
        program(h, "start", "summon_rain", "end");
        // Arguments are clear-weather time 6000, rain time 0, not raining and not thundering, so
        // within the 100-tick limit rain can only start from the cast.
        h.getLevel().setWeatherParameters(6000, 0, false, false);

        gunpowder(h, 5.5, 6.5, 8);
        h.succeedWhen(() -> h.assertTrue(h.getLevel().getLevelData().isRaining(), "it rains"));
    }

    /**
     * A pig at (4.5, 5.5) targeted by blink with 4; it must end more than 3 blocks from where it
     * stood.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void blinkMovesAMob(GameTestHelper h) {
        // start living_in_circle 4 blink end
        program(h, "start", "living_in_circle", "digit_4", "blink", "end");
        Pig pig = pig(h, 4.5, 5.5);
        Vec3 before = pig.position();

        gunpowder(h, 5.5, 6.5, 8);
        h.succeedWhen(() -> h.assertTrue(
            pig.position().distanceTo(before) > 3.0, "the pig blinked"));
    }

    /** Transmute everything living in the circle, with Transmute bound to the given item. */
    static List<BlockPos> transmuteCircle(GameTestHelper h, String itemId) {
        // start living_in_circle transmute end
        List<BlockPos> g = program(h, "start", "living_in_circle", "transmute", "end");
        // Transmute is at program index 2, tile (4, Y, 2), which transmuteBound and the transmute
        // tests inspect.
        bind(h, g.get(2), Binding.Kind.ITEM, itemId);
        return g;
    }

    /**
     * Transmute is bound to rotten flesh, which dropsResolveThroughTheTableThenLootTables resolves
     * to zombies. Both skeletons inside must become zombies, the custom name must carry over, the
     * pig outside must stay a live pig, and the binding must be gone afterwards.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void skeletonsBecomeZombiesWithOnlyGunpowder(GameTestHelper h) {
        transmuteCircle(h, "minecraft:rotten_flesh");

        Skeleton named = h.spawnWithNoFreeWill(EntityType.SKELETON, new Vec3(4.5, Y, 5.5));
        named.setCustomName(net.minecraft.network.chat.Component.literal("Bonesy"));
        h.spawnWithNoFreeWill(EntityType.SKELETON, new Vec3(5.5, Y, 4.5));
        Pig outside = pig(h, 8.5, 4.5);

        gunpowder(h, 6.5, 6.5, 10);
        h.succeedWhen(() -> {
            h.assertTrue(h.getEntities(EntityType.SKELETON).stream().noneMatch(net.minecraft.world.entity.Entity::isAlive),
                "no skeletons left");
            List<Zombie> zombies = h.getEntities(EntityType.ZOMBIE);
            h.assertTrue(zombies.size() == 2, "two zombies, found " + zombies.size());
            h.assertTrue(zombies.stream().anyMatch(z -> z.hasCustomName() && z.getCustomName().getString().equals("Bonesy")),
                "the name carries over");
            h.assertTrue(outside.isAlive() && outside.getType() == EntityType.PIG,
                "the pig outside the ring is untouched");
            // It was spent on the cast.
            h.assertTrue(bindingAt(h, 4, 2) == null, "the cast used up the binding");
        });
    }

    /**
     * True while the Transmute tile at (4, Y, 2) holds an ITEM binding to rotten flesh.
     */
    static boolean transmuteBound(GameTestHelper h) {
        Binding b = bindingAt(h, 4, 2);
        return b != null && b.kind() == Binding.Kind.ITEM && b.id().equals("minecraft:rotten_flesh");
    }

    /**
     * A lapis binds Transmute to rotten flesh on the ground, eating one. The cast spends the
     * binding, so a second cast needs another lapis.
     */
    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void eachTransmutationTakesAFleshAndALapis(GameTestHelper h) {
        // start living_in_circle transmute end
        program(h, "start", "living_in_circle", "transmute", "end");

        // One skeleton inside, two rotten flesh and one lapis by the glyphs.
        Skeleton first = h.spawnWithNoFreeWill(EntityType.SKELETON, new Vec3(5.5, Y, 5.5));
        drop(h, 3.5, 5.5, new ItemStack(Items.ROTTEN_FLESH, 2));
        drop(h, 3.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));

        // One-element holder so lambdas later in the sequence can reach a skeleton that is spawned
        // mid-test.
        Skeleton[] second = new Skeleton[1];
        h.startSequence()
            .thenWaitUntil(() -> {
                h.assertTrue(transmuteBound(h), "Transmute is bound to rotten flesh, got " + bindingAt(h, 4, 2));
                // Two flesh and one lapis were there.
                h.assertTrue(countOf(h, Items.ROTTEN_FLESH) == 1,
                    "the lapis ate one rotten flesh, found " + countOf(h, Items.ROTTEN_FLESH));
                h.assertTrue(countOf(h, Items.LAPIS_LAZULI) == 0, "the lapis is used up");
            })
            .thenExecute(() -> gunpowder(h, 6.5, 6.5, 10))
            .thenWaitUntil(() -> h.assertFalse(first.isAlive(), "the first skeleton was transmuted"))
            .thenExecute(() -> {
                // The binding went with the cast.
                h.assertTrue(bindingAt(h, 4, 2) == null, "the cast used the binding up");
                // The cast itself took no flesh: the single flesh left is the one the lapis did
                // not eat.
                h.assertTrue(countOf(h, Items.ROTTEN_FLESH) == 1, "the cast took no flesh itself");

                // A second skeleton and a fresh payment; with no binding, the step 30 ticks later
                // expects it still alive.
                second[0] = h.spawnWithNoFreeWill(EntityType.SKELETON, new Vec3(5.5, Y, 4.5));
                gunpowder(h, 6.5, 6.5, 10);
            })
            .thenExecuteAfter(30, () -> h.assertTrue(second[0].isAlive(),
                "unbound: the circle waits instead of casting"))
            .thenExecute(() -> drop(h, 3.5, 4.5, new ItemStack(Items.LAPIS_LAZULI)))
            .thenWaitUntil(() -> h.assertFalse(second[0].isAlive(),
                "rebound with the other flesh, the second skeleton changes"))
            .thenExecute(() -> {
                // The second lapis ate the remaining flesh, so totals are two zombies, no flesh
                // and a spent binding again.
                h.assertTrue(countOf(h, Items.ROTTEN_FLESH) == 0, "both flesh eaten");
                h.assertTrue(h.getEntities(EntityType.ZOMBIE).size() == 2, "two zombies");
                h.assertTrue(bindingAt(h, 4, 2) == null, "used up again");
            })
            .thenSucceed();
    }

    /** A spell that fires but cannot make anything must not eat its binding. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aCastThatChangesNothingKeepsTheBinding(GameTestHelper h) {
        // No skeleton in range. runAtTickTime counts from the start of the test; by tick 40 some
        // of the 10 gunpowder must be gone, showing a cast happened, yet the binding must remain
        // because nothing was converted.
        transmuteCircle(h, "minecraft:rotten_flesh");
        // No skeleton anywhere near: the circle casts, but the binding must stay.
        gunpowder(h, 6.5, 6.5, 10);

        h.runAtTickTime(40, () -> {
            h.assertTrue(gunpowderInWorld(h) < 10, "the circle cast");
            h.assertTrue(transmuteBound(h), "nothing was transmuted, so the binding stays");
            h.succeed();
        });
    }

    /**
     * A lapis binds place_block at index 4 to the cobblestone lying nearby, but unlike the rotten
     * flesh Transmute eats, the cobblestone must stay on the ground.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void lapisLeavesTheItemsOfOtherItemGlyphs(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "up", "add", "place_block", "end");
        drop(h, 3.5, 5.5, new ItemStack(Items.COBBLESTONE, 1));
        drop(h, 3.5, 4.5, new ItemStack(Items.LAPIS_LAZULI));

        h.succeedWhen(() -> {
            Binding b = bindingAt(h, g.get(4).getX(), g.get(4).getZ());
            h.assertTrue(b != null && b.id().equals("minecraft:cobblestone"),
                "bound to cobblestone, got " + b);
            h.assertTrue(countOf(h, Items.COBBLESTONE) == 1, "the cobblestone is still there");
        });
    }

    /** Drops resolve through the table first, then through the loot tables. */
    @GameTest(template = EMPTY)
    public static void dropsResolveThroughTheTableThenLootTables(GameTestHelper h) {
        // Resolver built from this level's transmutation data; candidates turns an item id into
        // the list of entity ids the assertions expect for it, from the table first and the loot
        // tables second.
        com.belrenex.core.spell.Transmutations resolver =
            com.belrenex.data.TransmutationData.resolver(h.getLevel());

        h.assertTrue(resolver.candidates("minecraft:rotten_flesh").equals(List.of("minecraft:zombie")),
            "table: flesh -> zombie");
        h.assertTrue(resolver.candidates("minecraft:bone").equals(List.of("minecraft:skeleton")),
            "table: bone -> skeleton");
        // No table mentions a phantom membrane; the loot tables do.
        h.assertTrue(resolver.candidates("minecraft:phantom_membrane").equals(List.of("minecraft:phantom")),
            "loot: only phantoms drop membranes, got " + resolver.candidates("minecraft:phantom_membrane"));
        // The nether star resolves to nothing; the assertion names the wither as excluded.
        h.assertTrue(resolver.candidates("minecraft:nether_star").isEmpty(), "the wither is protected");
        h.assertTrue(resolver.candidates("minecraft:diamond_block").isEmpty(), "nothing drops it");

        // The iron golem's drop, found in its loot table.
        Map<String, Map<String, Double>> drops = com.belrenex.data.TransmutationData.drops(h.getLevel());
        // drops maps an entity id to an item id to a number; the iron golem's entry for iron
        // ingots must exceed 1.0, proof its loot table was read.
        h.assertTrue(drops.getOrDefault("minecraft:iron_golem", Map.of())
                .getOrDefault("minecraft:iron_ingot", 0.0) > 1.0,
            "the iron golem's loot table was read, got " + drops.get("minecraft:iron_golem"));

        // Players are never a target, and the golem steps aside for iron.
        h.assertFalse(drops.containsKey("minecraft:player"), "players are never a target");
        // A resolver with an empty table and only the loot drops: for iron ingots the golem must
        // be left out while zombies are included.
        List<String> lootOnly = new com.belrenex.core.spell.Transmutations(Map.of(), drops)
            .candidates("minecraft:iron_ingot");
        h.assertFalse(lootOnly.contains("minecraft:iron_golem"), "the golem steps aside, got " + lootOnly);
        h.assertTrue(lootOnly.contains("minecraft:zombie"), "the zombie family ties, got " + lootOnly);
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // Diamond gunpowder.
    // ---------------------------------------------------------------------------------------------

    static ItemStack diamondGunpowder(int charges) {
        // A diamond gunpowder item holding the given charges;
        // diamondGunpowderIsOneShinyItemWhileCharged shows a fresh one holds 0.
        ItemStack stack = new ItemStack(ModItems.DIAMOND_GUNPOWDER.get());
        DiamondGunpowderItem.setCharges(stack, charges);
        return stack;
    }

    /**
     * Charges of every diamond gunpowder on the ground, one entry per item, so tests can compare
     * against a fixed list such as List.of(30, 40) whatever order the entities come back in.
     */
    static List<Integer> diamondCharges(GameTestHelper h) {
        List<Integer> out = new ArrayList<>();
        for (ItemEntity e : h.getEntities(EntityType.ITEM)) {
            if (e.isAlive() && e.getItem().is(ModItems.DIAMOND_GUNPOWDER.get())) {
                for (int i = 0; i < e.getItem().getCount(); i++) {
                    out.add(DiamondGunpowderItem.charges(e.getItem()));
                }
            }
        }
        // null sorts by the natural Integer order, ascending.
        out.sort(null);
        return out;
    }

    /**
     * start infuse end
     *
     * Every pair of gunpowder and a diamond add 25 charges to one diamond gunpowder item.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void infuseMakesOneDiamondGunpowderHoldingEveryPair(GameTestHelper h) {
        // Three diamonds and 4 gunpowder: three pairs give 3 × 25 = 75 charges in a single item
        // and all 4 gunpowder go. Together with the next tests (2 pairs take 3 of 5 gunpowder, 1
        // pair takes 2 of 3), each infuse uses one gunpowder per pair plus one more.
        program(h, "start", "infuse", "end");
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 3));

        gunpowder(h, 5.5, 6.5, 4);
        h.succeedWhen(() -> {
            h.assertTrue(diamondCharges(h).equals(List.of(75)),
                "one diamond gunpowder with 3 x 25 charges, found " + diamondCharges(h));
            h.assertTrue(countOf(h, Items.DIAMOND) == 0, "the diamonds are used");
            h.assertTrue(gunpowderInWorld(h) == 0, "all the gunpowder is used, found " + gunpowderInWorld(h));
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void infuseLeavesExtraGunpowderAndExtraDiamonds(GameTestHelper h) {
        program(h, "start", "infuse", "end");
        // Two diamonds and 5 gunpowder: 2 pairs, 50 charges, and 5 − 2 − 1 = 2 gunpowder left.
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 2));

        gunpowder(h, 5.5, 6.5, 5);
        h.succeedWhen(() -> {
            h.assertTrue(diamondCharges(h).equals(List.of(50)),
                "two pairs infused, found " + diamondCharges(h));
            h.assertTrue(gunpowderInWorld(h) == 2, "two gunpowder left, found " + gunpowderInWorld(h));
        });
    }

    /** More diamonds than there is gunpowder to infuse them: the gunpowder sets the pace. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void infuseWithMoreDiamondsThanGunpowderKeepsTheRest(GameTestHelper h) {
        // Five diamonds and 3 gunpowder: only 2 pairs can be paid with one gunpowder for the cast
        // itself, so 50 charges and 3 diamonds left.
        program(h, "start", "infuse", "end");
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 5));

        gunpowder(h, 5.5, 6.5, 3);
        h.succeedWhen(() -> {
            h.assertTrue(diamondCharges(h).equals(List.of(50)),
                "two pairs infused, found " + diamondCharges(h));
            h.assertTrue(countOf(h, Items.DIAMOND) == 3,
                "three diamonds left, found " + countOf(h, Items.DIAMOND));
        });
    }

    /** Without a diamond the circle waits and spends nothing. */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void infuseWaitsForADiamond(GameTestHelper h) {
        // No diamond at first: 40 ticks later all 3 gunpowder remain and no item exists. Then one
        // diamond gives 25 charges and leaves 3 − 1 − 1 = 1 gunpowder.
        program(h, "start", "infuse", "end");
        gunpowder(h, 5.5, 6.5, 3);

        h.startSequence()
            .thenExecuteAfter(40, () -> {
                h.assertTrue(gunpowderInWorld(h) == 3, "no diamond: the circle waits and burns nothing, " +
                    "found " + gunpowderInWorld(h));
                h.assertTrue(diamondCharges(h).isEmpty(), "nothing infused yet");
            })
            .thenExecute(() -> drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 1)))
            .thenWaitUntil(() -> h.assertTrue(diamondCharges(h).equals(List.of(25))
                && gunpowderInWorld(h) == 1,
                "one infused, one gunpowder left; found " + diamondCharges(h)
                    + " and " + gunpowderInWorld(h)))
            .thenSucceed();
    }

    /** Infuse adds to a diamond gunpowder already lying in the circle. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void infuseRefillsTheDiamondGunpowderInTheCircle(GameTestHelper h) {
        // An existing 10-charge item in the interior takes the new charges, 10 + 2 × 25 = 60,
        // instead of a second item being made.
        program(h, "start", "infuse", "end");
        drop(h, 4.5, 4.5, diamondGunpowder(10));
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 2));

        gunpowder(h, 5.5, 6.5, 3);
        h.succeedWhen(() -> {
            h.assertTrue(diamondCharges(h).equals(List.of(60)),
                "10 + 2 x 25, still one item; found " + diamondCharges(h));
            h.assertTrue(countOf(h, Items.DIAMOND) == 0 && gunpowderInWorld(h) == 0,
                "diamonds and gunpowder used");
        });
    }

    /** Refilling an empty one is not a special case. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void infuseRefillsAnEmptyOne(GameTestHelper h) {
        // A 0-charge item is refilled to 25 like any other.
        program(h, "start", "infuse", "end");
        drop(h, 4.5, 4.5, diamondGunpowder(0));
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 1));

        gunpowder(h, 5.5, 6.5, 2);
        h.succeedWhen(() -> h.assertTrue(diamondCharges(h).equals(List.of(25)),
            "refilled, found " + diamondCharges(h)));
    }

    /** Several on the ground: the least full one fills first. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void infuseFillsTheEmptiestWhenThereAreSeveral(GameTestHelper h) {
        // Items holding 40 and 5 charges and one diamond: the 5-charge item takes the 25, giving
        // the sorted list 30, 40.
        program(h, "start", "infuse", "end");
        drop(h, 4.5, 4.5, diamondGunpowder(40));
        drop(h, 5.5, 4.5, diamondGunpowder(5));
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 1));

        gunpowder(h, 5.5, 6.5, 2);
        h.succeedWhen(() -> h.assertTrue(diamondCharges(h).equals(List.of(30, 40)),
            "5 + 25; found " + diamondCharges(h)));
    }

    /** With no gunpowder, an infuse circle does not burn the diamond gunpowder it would fill. */
    @GameTest(template = EMPTY, timeoutTicks = 150)
    public static void anInfuseCircleNeverBurnsTheDiamondGunpowderItFills(GameTestHelper h) {
        // No gunpowder at all: at tick 60 the 10 charges and both diamonds must be untouched, so
        // the circle doesn't pay for infusing with the item it would fill.
        program(h, "start", "infuse", "end");
        drop(h, 4.5, 4.5, diamondGunpowder(10));
        drop(h, 3.5, 5.5, new ItemStack(Items.DIAMOND, 2));

        h.runAtTickTime(60, () -> {
            h.assertTrue(diamondCharges(h).equals(List.of(10)), "still 10 charges, found " + diamondCharges(h));
            h.assertTrue(countOf(h, Items.DIAMOND) == 2, "the diamonds wait for gunpowder");
            h.succeed();
        });
    }

    /** A stack of one that sparkles while it holds charges, like any enchanted item. */
    @GameTest(template = EMPTY)
    public static void diamondGunpowderIsOneShinyItemWhileCharged(GameTestHelper h) {
        // Item checks with no world setup: a stack size of 1, a glint while charged, none at zero,
        // and 0 charges on a new stack.
        ItemStack charged = diamondGunpowder(5);
        ItemStack empty = diamondGunpowder(0);

        h.assertTrue(charged.getMaxStackSize() == 1, "a single item, not a stack");
        h.assertTrue(charged.hasFoil(), "enchanted glint while it has charges");
        h.assertFalse(empty.hasFoil(), "no glint when empty");
        h.assertTrue(DiamondGunpowderItem.charges(new ItemStack(ModItems.DIAMOND_GUNPOWDER.get())) == 0,
            "a new one starts empty");
        h.succeed();
    }

    /** An empty one pays for nothing and stays to be refilled. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void emptyDiamondGunpowderFiresNothing(GameTestHelper h) {
        // A 0-charge item in a levitate circle: by tick 60 the pig must not float and the item
        // must still be there holding 0.
        levitateCircle(h);
        Pig pig = pig(h, 4.5, 5.5);

        drop(h, 2.5, 5.5, diamondGunpowder(0));
        h.runAtTickTime(60, () -> {
            h.assertFalse(pig.hasEffect(MobEffects.LEVITATION), "nothing fired");
            h.assertTrue(diamondCharges(h).equals(List.of(0)), "it's still there to refill");
            h.succeed();
        });
    }

    /** A white circle takes one cast's cost from it per throw. */
    @GameTest(template = EMPTY, timeoutTicks = 150)
    public static void diamondGunpowderPaysForOneCastPerThrow(GameTestHelper h) {
        levitateCircle(h);
        Pig pig = pig(h, 4.5, 5.5);
        // Charges expected after one cast. The item must pay exactly the price, and 40 ticks after
        // the pig floats the count must not have dropped again.
        int left = 25 - costOf(h);

        drop(h, 2.5, 5.5, diamondGunpowder(25));
        h.startSequence()
            .thenWaitUntil(() -> {
                h.assertTrue(pig.hasEffect(MobEffects.LEVITATION), "the circle fired");
                h.assertTrue(diamondCharges(h).equals(List.of(left)),
                    left + " charges left, found " + diamondCharges(h));
            })
            // And it does not keep drawing on it while waiting for the next throw.
            .thenExecuteAfter(40, () -> h.assertTrue(diamondCharges(h).equals(List.of(left)),
                "a white circle doesn't keep drawing on it until it's thrown again; found "
                    + diamondCharges(h)))
            .thenSucceed();
    }

    /**
     * An orange circle keeps drawing on one that stays in its interior. Two runs leave
     * 25 - 2 x the run's cost.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void aPersistentRingKeepsDrawingOnDiamondGunpowder(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.ORANGE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "digit_2", Facing.NORTH);
        glyph(h, 5, 3, "damage", Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);

        Pig pig = pig(h, 5.5, 5.5);
        // One run's price. succeedWhen passes on the first tick where exactly two runs have been
        // paid and the pig has lost 2 × 2 = 4 health, so later runs don't matter.
        int run = costOf(h);
        drop(h, 2.5, 5.5, diamondGunpowder(25));

        h.succeedWhen(() -> {
            h.assertTrue(diamondCharges(h).equals(List.of(25 - 2 * run)),
                "two runs of " + run + ", found " + diamondCharges(h));
            h.assertTrue(pig.getHealth() == pig.getMaxHealth() - 4.0f,
                "two runs of 2 damage, health " + pig.getHealth());
        });
    }

    /** Emptied to zero, it stays where it was put. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void emptiedDiamondGunpowderStaysToBeRefilled(GameTestHelper h) {
        levitateCircle(h);
        Pig pig = pig(h, 4.5, 5.5);
        // Charges equal to the price: the cast must fire and leave a 0-charge item lying where it
        // was.
        drop(h, 2.5, 5.5, diamondGunpowder(costOf(h)));

        h.succeedWhen(() -> {
            h.assertTrue(pig.hasEffect(MobEffects.LEVITATION), "the circle fired");
            h.assertTrue(diamondCharges(h).equals(List.of(0)), "every charge used, the item stays; found "
                + diamondCharges(h));
        });
    }

    /** A fizzle takes what the cast cost and leaves the item. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aFizzleCostsDiamondGunpowderWhatTheCastCost(GameTestHelper h) {
        // break_block with no position before it is expected to fizzle. The item must survive with
        // 25 minus the price, not be emptied the way plain gunpowder is burnt by a fizzle.
        program(h, "start", "levitate", "break_block", "end");

        int cost = costOf(h);
        drop(h, 2.5, 5.5, diamondGunpowder(25));
        h.succeedWhen(() -> h.assertTrue(
            diamondCharges(h).equals(List.of(25 - cost)),
            "it survives, less what the cast cost; found " + diamondCharges(h)));
    }

    // ---------------------------------------------------------------------------------------------
    // Scrolls.
    // ---------------------------------------------------------------------------------------------

    static ServerPlayer scribe(GameTestHelper h, int blanks, int ink) {
        // Also gives 16 of every dye color, so only ink, blanks and the ring itself can stop a
        // copy.
        ServerPlayer player = scribeWithoutDyes(h, blanks, ink);
        // Plenty of every color.
        for (net.minecraft.world.item.DyeColor dye : net.minecraft.world.item.DyeColor.values()) {
            player.getInventory().add(new ItemStack(net.minecraft.world.item.DyeItem.byColor(dye), 16));
        }
        return player;
    }

    /**
     * The caster from casterBeside with the given blanks in the main hand; ink is added only when
     * asked for, so a test can give no ink sacs at all.
     */
    static ServerPlayer scribeWithoutDyes(GameTestHelper h, int blanks, int ink) {
        ServerPlayer player = casterBeside(h);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLANK_SCROLL.get(), blanks));
        if (ink > 0) {
            player.getInventory().add(new ItemStack(Items.INK_SAC, ink));
        }
        return player;
    }

    /**
     * Clicking the levitate tile at (4, Y, 3) copies the whole circle. With only white dye the
     * copy fails and spends nothing; with 3 green dye added it succeeds, taking both white dyes
     * for start and end, one green for levitate and one ink sac per glyph.
     */
    @GameTest(template = EMPTY)
    public static void copyingTakesADyeForEachColoredGlyph(GameTestHelper h) {
        levitateCircle(h); // start (white), levitate (green), end (white)
        ServerPlayer player = scribeWithoutDyes(h, 1, 3);

        // Only white dye: it can't copy, and nothing is spent.
        player.getInventory().add(new ItemStack(Items.WHITE_DYE, 2));
        h.assertFalse(Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND),
            "no green dye");
        h.assertTrue(count(player, Items.INK_SAC) == 3 && count(player, Items.WHITE_DYE) == 2,
            "nothing used when it can't copy");

        player.getInventory().add(new ItemStack(Items.GREEN_DYE, 3));
        h.assertTrue(Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND),
            "copied");
        h.assertTrue(count(player, Items.WHITE_DYE) == 0, "2 white dye for Start and End");
        h.assertTrue(count(player, Items.GREEN_DYE) == 2, "1 green dye for Levitate, found " + count(player, Items.GREEN_DYE));
        h.assertTrue(count(player, Items.INK_SAC) == 0, "an ink sac per glyph");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void goldGlyphsNeedNoDye(GameTestHelper h) {
        // Caster is gold and costs an ink, not a dye.
        List<BlockPos> g = program(h, "start", "caster", "potion_effect", "end");
        bind(h, g.get(2), Binding.Kind.POTION, "minecraft:night_vision");

        // 4 ink for the 4 glyphs, 2 white dyes for start and end and 1 green; nothing covers
        // caster, yet the copy must succeed and use everything given.
        ServerPlayer player = scribeWithoutDyes(h, 1, 4);
        player.getInventory().add(new ItemStack(Items.WHITE_DYE, 2));
        player.getInventory().add(new ItemStack(Items.GREEN_DYE, 1));

        h.assertTrue(Scrolls.copy(player, h.absolutePos(g.get(0)), InteractionHand.MAIN_HAND),
            "copied without any dye for Caster");
        h.assertTrue(count(player, Items.WHITE_DYE) == 0 && count(player, Items.GREEN_DYE) == 0
            && count(player, Items.INK_SAC) == 0, "white, green and ink all used");
        h.succeed();
    }

    /** Erase the chalk and stand the player in the middle of where the circle was. */
    static void walkAway(GameTestHelper h, ServerPlayer player) {
        // Clears the whole chalk layer at Y across the 9 by 9 area, ring and glyphs, keeping the
        // floor, then stands the player at the old center (4.5, 4.5) facing north; a scroll cast
        // after this has no circle on the ground to draw on.
        for (int x = 0; x < 9; x++) for (int z = 0; z < 9; z++) {
            h.setBlock(x, Y, z, Blocks.AIR);
        }
        Vec3 spot = h.absoluteVec(new Vec3(4.5, Y, 4.5));
        player.moveTo(spot.x, spot.y, spot.z, 180.0f, 0.0f);
    }

    /**
     * Items of that kind anywhere in the player's inventory.
     */
    static int count(ServerPlayer player, Item item) {
        return player.getInventory().countItem(item);
    }

    @GameTest(template = EMPTY)
    public static void copyingAWhiteCircleWritesAScroll(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 1, 5);

        h.assertTrue(Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND),
            "copied");

        // After the copy the blank in hand is a written scroll recording 3 glyphs; it took 3 of
        // the 5 ink sacs, and the clicked tile is still in place.
        ItemStack scroll = player.getMainHandItem();
        h.assertTrue(scroll.is(ModItems.WRITTEN_SCROLL.get()), "the blank became a written scroll, got " + scroll);
        h.assertTrue(WrittenScrollItem.glyphCount(scroll) == 3,
            "it records 3 glyphs, got " + WrittenScrollItem.glyphCount(scroll));
        h.assertTrue(count(player, Items.INK_SAC) == 2, "3 glyphs take 3 ink sacs, found " + count(player, Items.INK_SAC));
        h.assertBlockPresent(ModBlocks.CHALK_GLYPH.get(), new BlockPos(4, Y, 3));
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void clickingTheRingCopiesTooAndExtraBlanksStay(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 3, 3);

        // Clicking the ring tile at (1, Y, 4) on the west side copies the same circle. With 3
        // blanks in hand one is used: 2 stay in hand and the written scroll goes into the
        // inventory.
        h.assertTrue(Scrolls.copy(player, h.absolutePos(new BlockPos(1, Y, 4)), InteractionHand.MAIN_HAND),
            "copied from the ring");
        h.assertTrue(player.getMainHandItem().is(ModItems.BLANK_SCROLL.get())
            && player.getMainHandItem().getCount() == 2, "two blanks left in hand");
        h.assertTrue(count(player, ModItems.WRITTEN_SCROLL.get()) == 1, "the written scroll went to the inventory");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void copyingNeedsInkAWhiteRingAndEveryBinding(GameTestHelper h) {
        levitateCircle(h);

        // A player with a blank and no ink can't copy and keeps the blank.
        ServerPlayer noInk = scribe(h, 1, 0);
        h.assertFalse(Scrolls.copy(noInk, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND), "no ink sac");
        h.assertTrue(noInk.getMainHandItem().is(ModItems.BLANK_SCROLL.get()), "the blank is kept");

        // Orange rings can't be copied.
        ring(h, ChalkColor.ORANGE, false);
        // After the ring is redrawn orange over the white one, a second player with 5 ink is
        // refused and keeps all 5.
        ServerPlayer orange = scribe(h, 1, 5);
        h.assertFalse(Scrolls.copy(orange, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND),
            "orange rings can't be copied");
        h.assertTrue(count(orange, Items.INK_SAC) == 5, "no ink used");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void copyingNeedsEveryBinding(GameTestHelper h) {
        // potion_effect left unbound; clicking the caster tile at (3, Y, 2) must fail and use no
        // ink.
        program(h, "start", "caster", "potion_effect", "end"); // unbound potion_effect
        ServerPlayer player = scribe(h, 1, 5);

        h.assertFalse(Scrolls.copy(player, h.absolutePos(new BlockPos(3, Y, 2)), InteractionHand.MAIN_HAND),
            "a binding is missing");
        h.assertTrue(count(player, Items.INK_SAC) == 5, "no ink used");
        h.succeed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aScrollCastsAroundTheCasterAndBurns(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 1, 8);
        // Priced while the circle is still on the ground; after walkAway there is nothing left to
        // price.
        int cost = scrollCostOf(h, player);

        h.assertTrue(Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND),
            "copied");
        walkAway(h, player);

        // One pig beside the caster, one past the scroll's edge.
        Pig near = pig(h, 5.5, 4.5);
        // The near pig is 1 block east of the player, the other 3 blocks east.
        Pig beyond = pig(h, 7.5, 4.5);

        // Price plus 2, so exactly 2 must remain after the cast.
        player.getInventory().add(new ItemStack(Items.GUNPOWDER, cost + 2));
        // Returns true once cast; the effects are then waited for by polling.
        h.assertTrue(Scrolls.cast(player, InteractionHand.MAIN_HAND), "cast");

        h.succeedWhen(() -> {
            h.assertTrue(near.hasEffect(MobEffects.LEVITATION), "the pig by the caster floats");
            h.assertFalse(beyond.hasEffect(MobEffects.LEVITATION), "the pig past its edge doesn't");
            h.assertFalse(player.hasEffect(MobEffects.LEVITATION), "not the caster");
            // The scroll's cost includes the configured markup.
            h.assertTrue(count(player, Items.GUNPOWDER) == 2, "the scroll's cost used, found "
                + count(player, Items.GUNPOWDER) + " left");
            h.assertTrue(player.getMainHandItem().isEmpty(), "the scroll burned");
        });
    }

    @GameTest(template = EMPTY)
    public static void withoutEnoughGunpowderTheScrollIsKept(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 1, 8);
        // Price minus one, read before walkAway for the same reason. The cast must return false
        // and keep both the scroll and all the gunpowder.
        int oneShort = scrollCostOf(h, player) - 1;

        Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND);
        walkAway(h, player);
        Pig near = pig(h, 5.5, 4.5);

        player.getInventory().add(new ItemStack(Items.GUNPOWDER, oneShort));
        h.assertFalse(Scrolls.cast(player, InteractionHand.MAIN_HAND), "not enough gunpowder");
        h.assertTrue(player.getMainHandItem().is(ModItems.WRITTEN_SCROLL.get()), "the scroll is kept");
        h.assertTrue(count(player, Items.GUNPOWDER) == oneShort, "no gunpowder used");
        h.assertFalse(near.hasEffect(MobEffects.LEVITATION), "nothing happened");
        h.succeed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void bindingsTravelWithTheScroll(GameTestHelper h) {
        // Potion Effect bound to night vision.
        List<BlockPos> g = program(h, "start", "caster", "potion_effect", "end");
        bind(h, g.get(2), Binding.Kind.POTION, "minecraft:night_vision");

        ServerPlayer player = scribe(h, 1, 8);
        h.assertTrue(Scrolls.copy(player, h.absolutePos(g.get(0)), InteractionHand.MAIN_HAND), "copied");
        walkAway(h, player);

        // No potion anywhere now. The bindings made the trip in the scroll.
        player.getInventory().add(new ItemStack(Items.GUNPOWDER, 64));
        // 64 gunpowder is plenty; night vision can only come from the binding carried in the
        // scroll.
        h.assertTrue(Scrolls.cast(player, InteractionHand.MAIN_HAND), "cast");
        h.succeedWhen(() -> h.assertTrue(player.hasEffect(MobEffects.NIGHT_VISION), "night vision, with no potion in sight"));
    }

    /** Casting pulls gunpowder from the whole inventory: diamond gunpowder is gunpowder. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aScrollCanBurnDiamondGunpowderFromYourInventory(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 1, 8);
        int cost = scrollCostOf(h, player);

        Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND);
        walkAway(h, player);
        Pig near = pig(h, 5.5, 4.5);

        // A 10-charge diamond gunpowder is the only fuel; afterwards it must hold 10 minus the
        // scroll price.
        player.getInventory().add(diamondGunpowder(10));
        h.assertTrue(Scrolls.cast(player, InteractionHand.MAIN_HAND), "cast");

        h.succeedWhen(() -> {
            // Stays -1 if no diamond gunpowder is found, which fails the check below.
            int charges = -1;
            for (ItemStack s : player.getInventory().items) {
                if (s.is(ModItems.DIAMOND_GUNPOWDER.get())) {
                    charges = DiamondGunpowderItem.charges(s);
                }
            }
            h.assertTrue(charges == 10 - cost, "10 - " + cost + " charges, found " + charges);
            h.assertTrue(near.hasEffect(MobEffects.LEVITATION), "it worked");
        });
    }

    /** A scroll whose cast fizzled still burned, and still cost what the cast cost. */
    @GameTest(template = EMPTY)
    public static void aFizzlingScrollBurnsWithWhatItCost(GameTestHelper h) {
        program(h, "start", "levitate", "break_block", "end"); // break_block with nothing to take
        ServerPlayer player = scribe(h, 1, 8);
        int cost = scrollCostOf(h, player);

        // Copied by clicking the start tile at (2, Y, 2).
        h.assertTrue(Scrolls.copy(player, h.absolutePos(new BlockPos(2, Y, 2)), InteractionHand.MAIN_HAND), "copied");
        walkAway(h, player);
        player.getInventory().add(new ItemStack(Items.GUNPOWDER, 10));

        // The return value is ignored; the checks are that the scroll is gone and 10 minus the
        // price remains, the same charge as a cast that worked.
        Scrolls.cast(player, InteractionHand.MAIN_HAND);
        h.assertTrue(player.getMainHandItem().isEmpty(), "the scroll burned");
        h.assertTrue(count(player, Items.GUNPOWDER) == 10 - cost,
            cost + " of 10 gunpowder gone, found " + count(player, Items.GUNPOWDER) + " left");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void aWrittenScrollSurvivesSavingAndLoading(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 1, 8);
        Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND);

        net.minecraft.core.RegistryAccess registries = h.getLevel().registryAccess();
        // Saves the written scroll to a tag with the level's registries and parses it back, as a
        // world save and reload would; glyph count and program length must match.
        net.minecraft.nbt.Tag saved = player.getMainHandItem().save(registries);
        ItemStack loaded = ItemStack.parse(registries, saved).orElseThrow();

        h.assertTrue(WrittenScrollItem.glyphCount(loaded) == 3, "glyph count survives");
        h.assertTrue(WrittenScrollItem.program(loaded).size() == WrittenScrollItem.program(player.getMainHandItem()).size()
            && !WrittenScrollItem.program(loaded).isEmpty(), "the program survives");
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // The glyph journal: knowledge you gain by finding and writing down glyphs.
    // ---------------------------------------------------------------------------------------------

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void theJournalRecordsGlyphsItsOwnerCasts(GameTestHelper h) {
        levitateCircle(h);
        Pig pig = pig(h, 4.5, 5.5);
        ServerPlayer player = casterBeside(h);

        // Start, levitate and end are starters, yet nothing counts as discovered before a cast;
        // discovered lists what has been recorded, starters included once cast.
        h.assertTrue(GlyphJournal.discovered(player).isEmpty(), "nothing yet");
        // 3 gunpowder thrown by the player, so this player's journal is the one that must gain the
        // entries.
        castBy(h, player, 3);
        h.succeedWhen(() -> {
            h.assertTrue(pig.hasEffect(MobEffects.LEVITATION), "the circle fired");
            h.assertTrue(GlyphJournal.discovered(player).equals(Set.of("start", "levitate", "end")),
                "recorded the three glyphs, got " + GlyphJournal.discovered(player));
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void castingAScrollRecordsItsGlyphsToo(GameTestHelper h) {
        levitateCircle(h);
        ServerPlayer player = scribe(h, 1, 8);
        Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND);
        walkAway(h, player);
        player.getInventory().add(new ItemStack(Items.GUNPOWDER, 5));

        // Copying reads the glyphs; it does not find out what they do.
        h.assertTrue(GlyphJournal.discovered(player).isEmpty(), "copying isn't casting");
        // Checked straight after the call with no polling, so the glyphs must be recorded during
        // Scrolls.cast itself.
        Scrolls.cast(player, InteractionHand.MAIN_HAND);
        h.assertTrue(GlyphJournal.discovered(player).contains("levitate"),
            "recorded, got " + GlyphJournal.discovered(player));
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void aNewJournalStartsWithTheBasics(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        // Starters are known without being discovered; explosion is not one of them.
        Set<String> known = GlyphJournal.known(player);
        for (String id : List.of("start", "end", "swap", "digit_7", "multiply", "caster", "levitate", "here", "up")) {
            h.assertTrue(known.contains(id), "starts knowing " + id);
        }
        h.assertFalse(known.contains("explosion"), "Explosion is still to be found");
        h.assertTrue(GlyphJournal.discovered(player).isEmpty(), "nothing found yet");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void castingStarterGlyphsIsNothingNewForTheJournal(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        // record returns how many ids were new to the journal: 0 for three starters, 1 when
        // explosion is among them.
        h.assertTrue(GlyphJournal.record(player, List.of("start", "levitate", "end")) == 0, "all three were known from the start");
        h.assertTrue(GlyphJournal.record(player, List.of("start", "explosion", "end")) == 1, "Explosion is new");
        h.succeed();
    }

    /** Rolls a chest loot table the given number of times and returns the glyph scrolls that turned up. */
    static List<ItemStack> rollForScrolls(GameTestHelper h, String table, int times) {
        // Looks the table up by id through the server's reloadable registries; a missing id comes
        // back as LootTable.EMPTY, which the assertion rejects.
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key =
            net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.ResourceLocation.parse(table));
        net.minecraft.world.level.storage.loot.LootTable loot =
            h.getLevel().getServer().reloadableRegistries().getLootTable(key);
        h.assertTrue(loot != net.minecraft.world.level.storage.loot.LootTable.EMPTY, "loot table " + table + " exists");

        // Chest context with only an origin, set at the circle's center.
        net.minecraft.world.level.storage.loot.LootParams params =
            new net.minecraft.world.level.storage.loot.LootParams.Builder(h.getLevel())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                    h.absoluteVec(new Vec3(4.5, Y, 4.5)))
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);

        List<ItemStack> scrolls = new ArrayList<>();
        // Rolls the table the given number of times, keeping only glyph scroll stacks and dropping
        // all other loot.
        for (int i = 0; i < times; i++) {
            for (ItemStack s : loot.getRandomItems(params)) {
                if (s.is(ModItems.GLYPH_SCROLL.get())) {
                    scrolls.add(s);
                }
            }
        }
        return scrolls;
    }

    @GameTest(template = EMPTY)
    public static void glyphScrollsFromChestsHoldFiveToTenGlyphs(GameTestHelper h) {
        // 200 rolls of the mod's own table; at least 21 must give a scroll, well under the 60 that
        // a 30% rate would give, since rolls are random. Each must hold 5 to 10 distinct
        // registered glyphs, and the sizes must not all be equal.
        List<ItemStack> scrolls = rollForScrolls(h, "belrenex:chests/glyph_scroll", 200);

        h.assertTrue(scrolls.size() > 20, "about 30% of rolls give a scroll, got " + scrolls.size() + " of 200");

        Set<Integer> sizes = new java.util.HashSet<>();
        for (ItemStack s : scrolls) {
            List<String> glyphs = GlyphScrollItem.glyphs(s);
            h.assertTrue(glyphs.size() >= 5 && glyphs.size() <= 10, "5 to 10 glyphs, got " + glyphs.size());
            h.assertTrue(new java.util.HashSet<>(glyphs).size() == glyphs.size(), "no glyph twice: " + glyphs);
            for (String id : glyphs) {
                h.assertTrue(GlyphData.registry().byId(id).isPresent(), "a real glyph: " + id);
            }
            sizes.add(glyphs.size());
        }
        h.assertTrue(sizes.size() > 1, "the count varies, got " + sizes);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void dungeonChestsCanHoldGlyphScrolls(GameTestHelper h) {
        // 300 rolls each: dungeon and stronghold library chests must yield at least one glyph
        // scroll, and the weaponsmith chest none.
        h.assertFalse(rollForScrolls(h, "minecraft:chests/simple_dungeon", 300).isEmpty(),
            "a glyph scroll turns up in dungeon loot");
        h.assertFalse(rollForScrolls(h, "minecraft:chests/stronghold_library", 300).isEmpty(),
            "and in stronghold libraries");
        h.assertTrue(rollForScrolls(h, "minecraft:chests/village/village_weaponsmith", 300).isEmpty(),
            "but not in a weaponsmith's chest");
        h.succeed();
    }

    /**
     * A glyph scroll carrying exactly the given glyph ids.
     */
    static ItemStack glyphScroll(String... ids) {
        ItemStack s = new ItemStack(ModItems.GLYPH_SCROLL.get());
        GlyphScrollItem.setGlyphs(s, List.of(ids));
        return s;
    }

    @GameTest(template = EMPTY)
    public static void readingAGlyphScrollAddsItsGlyphsToTheJournal(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        GlyphJournal.record(player, List.of("start")); // already known: does not count
        // Five ids, start among them; after reading, discovered must be exactly these five and the
        // scroll gone from the hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, glyphScroll("start", "levitate", "heal", "damage", "end"));

        h.assertTrue(GlyphScrollItem.read(player, InteractionHand.MAIN_HAND), "read");

        h.assertTrue(GlyphJournal.discovered(player).equals(Set.of("start", "levitate", "heal", "damage", "end")),
            "all five known now, got " + GlyphJournal.discovered(player));
        h.assertTrue(player.getMainHandItem().isEmpty(), "the scroll is used up");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void aScrollOfGlyphsYouKnowIsKept(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        // Both ids are already recorded, so read returns false and the scroll stays in the hand.
        GlyphJournal.record(player, List.of("start", "end"));
        player.setItemInHand(InteractionHand.MAIN_HAND, glyphScroll("start", "end"));

        h.assertFalse(GlyphScrollItem.read(player, InteractionHand.MAIN_HAND), "nothing new");
        h.assertTrue(player.getMainHandItem().is(ModItems.GLYPH_SCROLL.get()), "the scroll is kept");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void aBlankGlyphScrollRollsItsGlyphsWhenRead(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        // A glyph scroll with no ids set picks 5 to 10 glyphs when read, all new to this empty
        // journal.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GLYPH_SCROLL.get()));

        h.assertTrue(GlyphScrollItem.read(player, InteractionHand.MAIN_HAND), "read");

        int known = GlyphJournal.discovered(player).size();
        h.assertTrue(known >= 5 && known <= 10, "5 to 10 glyphs learned, got " + known);
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // Gathering items into a chest.
    // ---------------------------------------------------------------------------------------------

    /** start 8 gather_items end */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void gatherItemsTakesWhatTheChestAlreadyHolds(GameTestHelper h) {
        // With no item named, 8 gather_items only gathers kinds the chest already holds: the
        // cobblestone joins the one inside to make 6, and the sand stays on the ground. Both
        // stacks lie just outside the ring at x 8.5.
        program(h, "start", "digit_8", "gather_items", "end");

        BlockPos chestAt = new BlockPos(6, Y, 5);
        h.setBlock(chestAt, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chestAt);
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 1));

        drop(h, 8.5, 4.5, new ItemStack(Items.COBBLESTONE, 5));
        drop(h, 8.5, 2.5, new ItemStack(Items.SAND, 3));

        gunpowder(h, 5.5, 6.5, 4);
        h.succeedWhen(() -> {
            h.assertTrue(chest.countItem(Items.COBBLESTONE) == 6,
                "the cobblestone joined the stack, found " + chest.countItem(Items.COBBLESTONE));
            h.assertTrue(countOf(h, Items.SAND) == 3 && chest.countItem(Items.SAND) == 0,
                "the sand isn't in the chest, so it stays");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void gatherItemsTakesOnlyTheReferencedItem(GameTestHelper h) {
        // referenced_item, bound to sand, comes before 8 gather_items: the sand goes into an empty
        // chest and the cobblestone stays where it is.
        List<BlockPos> g = program(h, "start", "referenced_item", "digit_8", "gather_items", "end");
        bind(h, g.get(1), Binding.Kind.ITEM, "minecraft:sand");

        BlockPos chestAt = new BlockPos(6, Y, 5);
        h.setBlock(chestAt, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chestAt);

        drop(h, 8.5, 4.5, new ItemStack(Items.COBBLESTONE, 5));
        drop(h, 8.5, 2.5, new ItemStack(Items.SAND, 3));

        gunpowder(h, 5.5, 6.5, 4);
        h.succeedWhen(() -> {
            h.assertTrue(chest.countItem(Items.SAND) == 3,
                "the sand was gathered into an empty chest, found " + chest.countItem(Items.SAND));
            h.assertTrue(countOf(h, Items.COBBLESTONE) == 5, "the cobblestone stays");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void gatherAllItemsFillsAChestInTheCircle(GameTestHelper h) {
        // gather_all pulls items from outside the ring, the cobblestone at x 8.5, but leaves the
        // dirt already inside alone.
        program(h, "start", "digit_8", "gather_all", "end");

        BlockPos chestAt = new BlockPos(6, Y, 5);
        h.setBlock(chestAt, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chestAt);

        drop(h, 8.5, 4.5, new ItemStack(Items.COBBLESTONE, 5));
        // Already inside the ring: these stay put.
        drop(h, 4.5, 5.5, new ItemStack(Items.DIRT, 3));

        gunpowder(h, 5.5, 6.5, 4);
        h.succeedWhen(() -> {
            h.assertTrue(chest.countItem(Items.COBBLESTONE) == 5,
                "the cobblestone went into the chest, found " + chest.countItem(Items.COBBLESTONE));
            h.assertTrue(countOf(h, Items.COBBLESTONE) == 0, "none left lying around");
            h.assertTrue(countOf(h, Items.DIRT) == 3 && chest.countItem(Items.DIRT) == 0,
                "items inside the ring stay put");
        });
    }

    /** No chest to take the items: gathering fizzles. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void gatherItemsWithoutAChestFizzles(GameTestHelper h) {
        // Nothing to put the items in: all 4 gunpowder go, which marks a fizzle, and the
        // cobblestone stays put.
        program(h, "start", "digit_8", "gather_items", "end");
        drop(h, 8.5, 4.5, new ItemStack(Items.COBBLESTONE, 5));

        gunpowder(h, 5.5, 6.5, 4);
        h.succeedWhen(() -> {
            h.assertTrue(gunpowderInWorld(h) == 0, "fizzled");
            h.assertTrue(countOf(h, Items.COBBLESTONE) == 5, "nothing moved");
        });
    }

    /** Break Block acts on every block Detect Blocks finds. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void everyDetectedBlockCanBeBroken(GameTestHelper h) {
        // detect_blocks, bound to gold blocks, with 8, then break_block on what it finds. Gold
        // blocks sit under the floor at (2, 0, 2) and (6, 0, 6); both must break while the stone
        // at (4, 0, 4) between them stays.
        List<BlockPos> g = program(h, "start", "digit_8", "detect_blocks", "break_block", "end");
        bind(h, g.get(2), Binding.Kind.BLOCK, "minecraft:gold_block");

        BlockPos a = new BlockPos(2, 0, 2);
        BlockPos b = new BlockPos(6, 0, 6);
        BlockPos stone = new BlockPos(4, 0, 4);
        h.setBlock(a, Blocks.GOLD_BLOCK);
        h.setBlock(b, Blocks.GOLD_BLOCK);
        h.setBlock(stone, Blocks.STONE);

        gunpowder(h, 5.5, 6.5, 12);
        h.succeedWhen(() -> {
            h.assertBlockNotPresent(Blocks.GOLD_BLOCK, a);
            h.assertBlockNotPresent(Blocks.GOLD_BLOCK, b);
            h.assertBlockPresent(Blocks.STONE, stone);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // read_scroll.
    // ---------------------------------------------------------------------------------------------

    /**
     * A player copies a circle to a scroll; a second circle reads that scroll and casts the
     * levitate circle without it existing anywhere on the floor.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void readScrollCastsTheScrollBoundToIt(GameTestHelper h) {
        // The on-floor circle: copy it so there is a scroll to give.
        levitateCircle(h);
        // The scribe copies levitateCircle first, so a written scroll exists before the floor
        // circle is erased.
        ServerPlayer player = scribe(h, 1, 8);
        h.assertTrue(Scrolls.copy(player, h.absolutePos(new BlockPos(4, Y, 3)), InteractionHand.MAIN_HAND),
            "copied the Levitate circle");
        // A separate copy of the written scroll, so the stack dropped later is not the one in the
        // player's hand.
        ItemStack scroll = player.getMainHandItem().copy();

        // Erase it; only the scroll remains.
        for (int x = 0; x < 9; x++) for (int z = 0; z < 9; z++) {
            // Clears only the chalk layer; program below redraws floor, ring and new glyphs.
            h.setBlock(x, Y, z, Blocks.AIR);
        }

        // start read_scroll end
        program(h, "start", "read_scroll", "end");
        Pig pig = pig(h, 4.5, 5.5);

        // Scroll and lapis next to the read_scroll tile at (3, Y, 2).
        drop(h, 3.5, 4.5, scroll);
        drop(h, 3.5, 3.5, new ItemStack(Items.LAPIS_LAZULI));

        h.startSequence()
            .thenWaitUntil(() -> {
                Binding bound = bindingAt(h, 3, 2);
                h.assertTrue(bound != null && bound.kind() == Binding.Kind.SCROLL,
                    "Read Scroll is bound to the scroll, got " + bound);
                h.assertTrue(countOf(h, ModItems.WRITTEN_SCROLL.get()) == 0, "the lapis ate the scroll");
            })
            .thenExecute(() -> gunpowder(h, 5.5, 6.5, 3))
            .thenWaitUntil(() -> h.assertTrue(pig.hasEffect(MobEffects.LEVITATION),
                "the scroll's Levitate ran"))
            // The binding goes with the cast.
            .thenExecute(() -> h.assertTrue(bindingAt(h, 3, 2) == null,
                "the cast used the scroll up"))
            .thenSucceed();
    }

    @GameTest(template = EMPTY)
    public static void aCircleReadingAScrollCantBeCopied(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "read_scroll", "end");
        // A written scroll with an empty program and a footprint with no tiles, made only to have
        // a binding id; the read_scroll tile is bound to it directly. Copying such a circle must
        // be refused, leaving the blank and all 8 ink sacs.
        ItemStack someScroll = new ItemStack(ModItems.WRITTEN_SCROLL.get());
        WrittenScrollItem.write(someScroll, List.of(), List.of(), 0, new Footprint(Set.of(), 0.5, 0.5, 0, 0));
        bind(h, g.get(1), Binding.Kind.SCROLL, WrittenScrollItem.bindingId(someScroll));

        ServerPlayer player = scribe(h, 1, 8);
        h.assertFalse(Scrolls.copy(player, h.absolutePos(g.get(0)), InteractionHand.MAIN_HAND), "scrolls don't nest");
        h.assertTrue(player.getMainHandItem().is(ModItems.BLANK_SCROLL.get())
            && count(player, Items.INK_SAC) == 8, "nothing used");
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // Chunk loading.
    // ---------------------------------------------------------------------------------------------

    static ChunkPos chunkOfCircle(GameTestHelper h) {
        // Chunk that holds the circle's center tile, in absolute coordinates.
        return new ChunkPos(h.absolutePos(new BlockPos(4, Y, 4)));
    }

    /** An orange ring: start, the given glyphs, load_chunks, end. */
    static void orangeLoader(GameTestHelper h, String... middle) {
        // Same five-per-row layout as program, but in an orange ring and with the extra ids
        // between start and load_chunks; with "digit_1" the row reads start, 1, load_chunks, end.
        floor(h);
        ring(h, ChalkColor.ORANGE, false);
        List<String> ids = new ArrayList<>(List.of("start"));
        ids.addAll(List.of(middle));
        ids.add("load_chunks");
        ids.add("end");
        for (int i = 0; i < ids.size(); i++) {
            glyph(h, 2 + (i % 5), 2 + (i / 5), ids.get(i), Facing.NORTH);
        }
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void loadChunksKeepsTheCirclesChunkLoaded(GameTestHelper h) {
        orangeLoader(h);
        // 16 gunpowder: the circle's chunk must be held loaded and nothing may be left.
        gunpowder(h, 5.5, 6.5, 16);
        h.succeedWhen(() -> {
            h.assertTrue(ChunkAnchors.isLoaded(h.getLevel(), chunkOfCircle(h)), "the circle's chunk is held loaded");
            h.assertTrue(gunpowderInWorld(h) == 0, "16 gunpowder paid");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aRadiusOfOneLoadsNineChunks(GameTestHelper h) {
        orangeLoader(h, "digit_1");
        // 144 gunpowder split into stacks of 64, 64 and 16, since a gunpowder stack holds at most
        // 64. Radius 1 means the 3 by 3 block of chunks centred on the circle's, each checked by
        // offset.
        gunpowder(h, 5.5, 6.5, 64);
        gunpowder(h, 5.5, 5.5, 64);
        gunpowder(h, 4.5, 6.5, 16);
        ChunkPos c = chunkOfCircle(h);
        h.succeedWhen(() -> {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    h.assertTrue(ChunkAnchors.isLoaded(h.getLevel(), new ChunkPos(c.x + dx, c.z + dz)),
                        "chunk " + dx + "," + dz + " is loaded");
                }
            }
            h.assertTrue(gunpowderInWorld(h) == 0, "9 x 16 = 144 gunpowder paid");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void anOrangeLoaderPaysEveryFiveSecondsThenLetsGo(GameTestHelper h) {
        orangeLoader(h);
        // 40 gunpowder: the first payment leaves 24, 40 ticks later it must still be 24, the next
        // payment leaves 8, and since 8 is less than 16 the chunk is then let go. 400 ticks leaves
        // room for two 5-second periods of 100 ticks each plus the waits.
        gunpowder(h, 5.5, 6.5, 40);
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(gunpowderInWorld(h) == 24,
                "first 5 seconds paid, found " + gunpowderInWorld(h)))
            .thenExecuteAfter(40, () -> h.assertTrue(gunpowderInWorld(h) == 24,
                "not paying again every second, found " + gunpowderInWorld(h)))
            .thenWaitUntil(() -> h.assertTrue(gunpowderInWorld(h) == 8,
                "the next 5 seconds paid, found " + gunpowderInWorld(h)))
            .thenExecute(() -> h.assertTrue(ChunkAnchors.isLoaded(h.getLevel(), chunkOfCircle(h)), "still loaded"))
            .thenWaitUntil(() -> h.assertFalse(ChunkAnchors.isLoaded(h.getLevel(), chunkOfCircle(h)),
                "8 gunpowder can't pay for more, so the chunk is let go"))
            .thenSucceed();
    }

    // ---------------------------------------------------------------------------------------------
    // use_item.
    // ---------------------------------------------------------------------------------------------

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemBoneMealsACropFromYourInventory(GameTestHelper h) {
        // use_item at index 4 is bound to bone meal and aimed at the wheat one tile south of the
        // here tile; the thrower's 3 bone meal must drop to 2.
        List<BlockPos> g = program(h, "start", "here", "south", "add", "use_item", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:bone_meal");
        h.setBlock(new BlockPos(3, Y - 1, 3), Blocks.FARMLAND);
        h.setBlock(new BlockPos(3, Y, 3), Blocks.WHEAT);

        ServerPlayer player = casterBeside(h);
        player.getInventory().add(new ItemStack(Items.BONE_MEAL, 3));

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(h.getBlockState(new BlockPos(3, Y, 3))
                .getValue(net.minecraft.world.level.block.CropBlock.AGE) > 0, "the wheat grew");
            h.assertTrue(count(player, Items.BONE_MEAL) == 2,
                "one bone meal used, found " + count(player, Items.BONE_MEAL));
        });
    }

    /** Ink and dyes enough to copy the start, here, use_item, end circle. */
    static void copyingSupplies(ServerPlayer player) {
        // One ink per glyph for four glyphs, two white dyes for start and end, and one blue and
        // one green for the other two.
        player.getInventory().add(new ItemStack(Items.INK_SAC, 4));
        player.getInventory().add(new ItemStack(Items.WHITE_DYE, 2));
        player.getInventory().add(new ItemStack(Items.BLUE_DYE, 1));
        player.getInventory().add(new ItemStack(Items.GREEN_DYE, 1));
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemCopiesACircleWithABlankScrollFromAChest(GameTestHelper h) {
        // use_item, bound to blank scrolls, aims at the here tile itself, which is chalk. The
        // blank comes from the chest in the ring and the written scroll must end up back in it,
        // paid with the caster's 4 ink.
        List<BlockPos> g = program(h, "start", "here", "use_item", "end");
        bind(h, g.get(2), Binding.Kind.ITEM, "belrenex:blank_scroll");

        BlockPos chestAt = new BlockPos(6, Y, 5);
        h.setBlock(chestAt, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chestAt);
        chest.setItem(0, new ItemStack(ModItems.BLANK_SCROLL.get()));

        ServerPlayer player = casterBeside(h);
        copyingSupplies(player);

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(chest.countItem(ModItems.WRITTEN_SCROLL.get()) == 1,
                "the written scroll went back into the chest");
            h.assertTrue(chest.countItem(ModItems.BLANK_SCROLL.get()) == 0, "the blank was used");
            h.assertTrue(count(player, Items.INK_SAC) == 0, "the caster's ink paid for the copy");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemPutsTheResultBackInYourInventory(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "use_item", "end");
        bind(h, g.get(2), Binding.Kind.ITEM, "belrenex:blank_scroll");

        ServerPlayer player = casterBeside(h);
        // A stick in the main hand and blanks elsewhere in the inventory; one blank must become a
        // written scroll in the inventory while the hand still holds the stick.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        player.getInventory().add(new ItemStack(ModItems.BLANK_SCROLL.get(), 3));
        copyingSupplies(player);

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(count(player, ModItems.WRITTEN_SCROLL.get()) == 1, "a written scroll in your inventory");
            h.assertTrue(count(player, ModItems.BLANK_SCROLL.get()) == 2, "one blank used, two left");
            h.assertTrue(player.getMainHandItem().is(Items.STICK),
                "your hand is as it was, holding " + player.getMainHandItem());
        });
    }

    /** Wheat on farmland, one block south of the tile after start. */
    static void wheat(GameTestHelper h) {
        // Farmland at (3, Y − 1, 3), replacing floor stone, with wheat at (3, Y, 3), the tile the
        // "here south add" programs aim at.
        h.setBlock(new BlockPos(3, Y - 1, 3), Blocks.FARMLAND);
        h.setBlock(new BlockPos(3, Y, 3), Blocks.WHEAT);
    }

    /**
     * Wheat is placed at age 0, so any positive AGE shows it grew.
     */
    static boolean wheatGrew(GameTestHelper h) {
        return h.getBlockState(new BlockPos(3, Y, 3))
            .getValue(net.minecraft.world.level.block.CropBlock.AGE) > 0;
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemWorksWithAFullInventoryAndLeavesItAlone(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "south", "add", "use_item", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:bone_meal");
        wheat(h);

        ServerPlayer player = casterBeside(h);
        // inv.items holds the main inventory slots, hotbar included. Each is filled with 64 dirt,
        // then slot 20 gets 3 bone meal and the selected hotbar slot is 4; the spell must still
        // work, take one bone meal from slot 20, and change nothing else.
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Fill every slot, hotbar included, with dirt; then put the bone meal in slot 20.
        for (int i = 0; i < inv.items.size(); i++) {
            inv.setItem(i, new ItemStack(Items.DIRT, 64));
        }
        inv.setItem(20, new ItemStack(Items.BONE_MEAL, 3));
        inv.selected = 4;

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(wheatGrew(h), "the wheat grew though every slot was full");

            // One bone meal used from its own slot; nothing else moved.
            h.assertTrue(inv.getItem(20).is(Items.BONE_MEAL) && inv.getItem(20).getCount() == 2,
                "one bone meal used from its own slot, found " + inv.getItem(20));
            for (int i = 0; i < inv.items.size(); i++) {
                if (i != 20) {
                    h.assertTrue(inv.getItem(i).is(Items.DIRT) && inv.getItem(i).getCount() == 64,
                        "slot " + i + " untouched, found " + inv.getItem(i));
                }
            }
            h.assertTrue(inv.selected == 4, "the selected hotbar slot is as it was");
        });
    }

    /** The circle uses the item, not the caster: their use statistics stay at zero. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemIsNotDoneByTheCasterThemself(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "south", "add", "use_item", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:bone_meal");
        wheat(h);

        ServerPlayer player = casterBeside(h);
        player.getInventory().add(new ItemStack(Items.BONE_MEAL, 3));

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(wheatGrew(h), "the wheat grew");
            // The ITEM_USED statistic for bone meal must still be 0 after the wheat grows.
            int used = player.getStats().getValue(net.minecraft.stats.Stats.ITEM_USED
                .get(Items.BONE_MEAL));
            h.assertTrue(used == 0, "the circle used the bone meal, not the caster's own hand; "
                + "their stats say " + used);
        });
    }

    /** With the caster dead, the item comes from a chest in the ring and their inventory is left alone. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemWorksWhenTheCasterIsDeadFromAChest(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "south", "add", "use_item", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:bone_meal");
        wheat(h);

        BlockPos chestAt = new BlockPos(6, Y, 5);
        h.setBlock(chestAt, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chestAt);
        chest.setItem(0, new ItemStack(Items.BONE_MEAL, 2));

        ServerPlayer player = casterBeside(h);
        player.getInventory().add(new ItemStack(Items.BONE_MEAL, 5));
        // Health set to 0 leaves the caster dead; the bone meal must come from the chest, 2 down
        // to 1, while the player's 5 stay.
        player.setHealth(0);

        castBy(h, player, 2);
        h.succeedWhen(() -> {
            h.assertTrue(wheatGrew(h), "the wheat grew");
            h.assertTrue(chest.countItem(Items.BONE_MEAL) == 1,
                "the chest's bone meal was used, found " + chest.countItem(Items.BONE_MEAL));
            h.assertTrue(count(player, Items.BONE_MEAL) == 5, "the dead caster's inventory wasn't touched");
        });
    }

    /** The empty bucket goes back into the chest the water bucket came from. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void useItemWithAWaterBucketFromAChestGetsTheEmptyBucketBack(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "here", "south", "add", "use_item", "end");
        bind(h, g.get(4), Binding.Kind.ITEM, "minecraft:water_bucket");

        BlockPos chestAt = new BlockPos(6, Y, 5);
        h.setBlock(chestAt, Blocks.CHEST);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(chestAt);
        // Water bucket in the chest and no thrower. The water may end up at the aimed tile or the
        // block above it, so either counts, and the empty bucket must return to the chest.
        chest.setItem(0, new ItemStack(Items.WATER_BUCKET));

        gunpowder(h, 6.5, 6.5, 2);
        h.succeedWhen(() -> {
            h.assertTrue(h.getBlockState(new BlockPos(3, Y + 1, 3)).getFluidState()
                .is(FluidTags.WATER)
                || h.getBlockState(new BlockPos(3, Y, 3)).getFluidState()
                    .is(FluidTags.WATER), "water was poured");
            h.assertTrue(chest.countItem(Items.BUCKET) == 1 && chest.countItem(Items.WATER_BUCKET) == 0,
                "the empty bucket went back into the chest");
        });
    }

    /** A potion with a custom colour and only the given effects. */
    static ItemStack customPotion(MobEffectInstance... effects) {
        // POTION_CONTENTS with no base potion, an explicit custom color, and exactly the given
        // effects.
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS,
            new PotionContents(Optional.empty(), Optional.of(4508808), List.of(effects)));
        return potion;
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void aCustomPotionCanBeBoundAndCast(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "potion_effect", "end");
        Pig pig = pig(h, 4.5, 5.5);

        // A potion that no registered potion describes.
        drop(h, 3.5, 4.5, customPotion(
            new MobEffectInstance(MobEffects.GLOWING, 400),
            new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 1)));
        // The lapis lands one block north of the potion, both near the potion_effect tile at (3,
        // Y, 2).
        drop(h, 3.5, 3.5, new ItemStack(Items.LAPIS_LAZULI));

        h.startSequence()
            .thenWaitUntil(() -> {
                // Bound to the potion itself, not to the bottle it leaves behind.
                Binding b = bindingAt(h, g.get(1).getX(), g.get(1).getZ());
                h.assertTrue(b != null && b.kind() == Binding.Kind.POTION, "Potion Effect is bound to the custom potion, got " + b);
                h.assertTrue(countOf(h, Items.GLASS_BOTTLE) == 1, "the potion is absorbed, leaving a bottle");
            })
            .thenExecute(() -> gunpowder(h, 5.5, 6.5, 5))
            .thenWaitUntil(() -> {
                h.assertTrue(pig.hasEffect(MobEffects.GLOWING), "the pig glows");
                // Its own strength.
                MobEffectInstance resistance = pig.getEffect(MobEffects.DAMAGE_RESISTANCE);
                // Amplifier 1 is Resistance II, since amplifiers count from 0.
                h.assertTrue(resistance != null && resistance.getAmplifier() == 1,
                    "with Resistance II, at the potion's own strength");
            })
            .thenSucceed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void aBasePotionWithExtraEffectsGivesThemAll(GameTestHelper h) {
        List<BlockPos> g = program(h, "start", "potion_effect", "end");
        Pig pig = pig(h, 4.5, 5.5);

        // A swiftness base potion plus an extra glowing effect; both must reach the pig.
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(
            Optional.of(Potions.SWIFTNESS), Optional.empty(),
            List.of(new MobEffectInstance(MobEffects.GLOWING, 400))));
        drop(h, 3.5, 4.5, potion);
        drop(h, 3.5, 3.5, new ItemStack(Items.LAPIS_LAZULI));

        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(bindingAt(h, g.get(1).getX(), g.get(1).getZ()) != null, "bound"))
            .thenExecute(() -> gunpowder(h, 5.5, 6.5, 5))
            .thenWaitUntil(() -> {
                // All of them: the base potion and the extra effect, not one or the other.
                h.assertTrue(pig.hasEffect(MobEffects.MOVEMENT_SPEED), "Swiftness from the base potion");
                h.assertTrue(pig.hasEffect(MobEffects.GLOWING), "and Glowing from the extra effect");
            })
            .thenSucceed();
    }

    @GameTest(template = EMPTY)
    public static void hasEffectKnowsACustomPotionsEffects(GameTestHelper h) {
        ItemStack potion = customPotion(new MobEffectInstance(MobEffects.GLOWING, 400));
        // idFor must give an id even for a potion with no base; further down, a plain potion is
        // expected to get its registered name and empty contents null.
        String id = PotionBinding.idFor(potion.get(DataComponents.POTION_CONTENTS), h.getLevel().registryAccess());
        h.assertTrue(id != null, "a custom potion can be bound");

        // Through the world the bindings actually resolve against, not the resolver in isolation.
        McCastWorld world = new McCastWorld(h.getLevel(), Set.of(), 2, new com.belrenex.core.Vector3(0, 0, 0),
            null, null, 0);
        // The McCastWorld above gets an empty interior, y 2, a zero center, two nulls and 0; only
        // its potion lookup is used here, turning the custom id into its effect list.
        h.assertTrue(world.potionEffects(id).equals(List.of("minecraft:glowing")),
            "its effects, got " + world.potionEffects(id));

        // Name-based ids still resolve to themselves.
        h.assertTrue(world.potionEffects("minecraft:poison").equals(List.of("minecraft:poison")),
            "a named potion still works");

        h.assertTrue(PotionBinding.idFor(new PotionContents(Potions.POISON), h.getLevel().registryAccess())
            .equals("minecraft:poison"), "a plain potion is still bound by its name");

        // Water with nothing in it is not a potion anyone means.
        h.assertTrue(PotionBinding.idFor(PotionContents.EMPTY, h.getLevel().registryAccess()) == null,
            "water with nothing in it can't be bound");
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // Time zones.
    // ---------------------------------------------------------------------------------------------

    /** The circle's middle, half a block above the chalk. */
    static Vec3 middle(GameTestHelper h) {
        // Absolute (4.5, Y + 0.5, 4.5), the point TimeZones is queried at.
        return h.absoluteVec(new Vec3(4.5, Y + 0.5, 4.5));
    }

    /**
     * Chest at (5, 0, 5) under a hopper at (5, 1, 5), which replaces the floor stone there. The
     * hopper feeds down into the chest, so cobblestone put in it moves only as fast as time runs
     * at that spot.
     */
    static net.minecraft.world.level.block.entity.HopperBlockEntity hopperOverChest(GameTestHelper h) {
        h.setBlock(new BlockPos(5, 0, 5), Blocks.CHEST);
        h.setBlock(new BlockPos(5, 1, 5), Blocks.HOPPER);
        return (net.minecraft.world.level.block.entity.HopperBlockEntity) h.getBlockEntity(new BlockPos(5, 1, 5));
    }

    /**
     * Cobblestone in that chest.
     */
    static int inChest(GameTestHelper h) {
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
            (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getBlockEntity(new BlockPos(5, 0, 5));
        return chest.countItem(Items.COBBLESTONE);
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void freezeTimeHoldsAFallingItemInTheAir(GameTestHelper h) {
        // start 4, 10 freeze_time end, paid with 20 gunpowder.
        program(h, "start", "digit_4", "separator", "digit_1", "digit_0", "freeze_time", "end");
        gunpowder(h, 5.5, 6.5, 20);

        // One-element holders so the lambdas can set and later read the item and its starting
        // height.
        ItemEntity[] item = new ItemEntity[1];
        double[] startY = new double[1];
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(TimeZones.isFrozen(h.getLevel(), middle(h)), "time stops"))
            .thenExecute(() -> {
                // Raised two blocks: outside frozen time it would fall.
                item[0] = drop(h, 4.5, 4.5, new ItemStack(Items.APPLE));
                // Lifted 2 blocks above where drop put it, so normal gravity would move it within
                // the 20 ticks checked.
                item[0].setPos(item[0].getX(), item[0].getY() + 2.0, item[0].getZ());
                startY[0] = item[0].getY();
            })
            .thenExecuteAfter(20, () -> h.assertTrue(
                Math.abs(item[0].getY() - startY[0]) < 1e-6,
                "it hangs in the air, moved to " + item[0].getY()))
            .thenSucceed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void freezeTimeStopsAHopperAndMobs(GameTestHelper h) {
        program(h, "start", "digit_4", "separator", "digit_1", "digit_0", "freeze_time", "end");
        net.minecraft.world.level.block.entity.HopperBlockEntity hopper = hopperOverChest(h);
        Pig baby = pig(h, 3.5, 5.5);

        gunpowder(h, 5.5, 6.5, 20);
        int[] age = new int[1];
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(TimeZones.isFrozen(h.getLevel(), middle(h)), "time stops"))
            .thenExecute(() -> {
                // Items and age are set only after time is frozen, so nothing before the freeze
                // counts. setAge(-24000) makes the pig a baby whose age would normally rise each
                // tick.
                hopper.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
                baby.setAge(-24000);
                age[0] = baby.getAge();
            })
            .thenExecuteAfter(40, () -> {
                h.assertTrue(inChest(h) == 0, "the hopper passed nothing, chest has " + inChest(h));
                h.assertTrue(baby.getAge() == age[0], "the piglet didn't grow at all, age " + baby.getAge());
            })
            .thenSucceed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void hastenTimeRunsAHopperAndMobsTenTimesFaster(GameTestHelper h) {
        // The program carries 10, 4 and 5; the checks expect speed 10 at the center. A hopper
        // moves one item per 8 ticks, so 5 items take 40; at 10 times that, 12 ticks are enough.
        // The age must rise by at least 100 in those 12 ticks, against 12 at normal speed.
        program(h, "start", "digit_1", "digit_0", "separator", "digit_4", "separator",
            "digit_5", "hasten_time", "end");
        net.minecraft.world.level.block.entity.HopperBlockEntity hopper = hopperOverChest(h);
        Pig baby = pig(h, 3.5, 5.5);

        gunpowder(h, 3.5, 6.5, 40);
        int[] age = new int[1];
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(TimeZones.speedAt(h.getLevel(), middle(h)) == 10, "time runs fast"))
            .thenExecute(() -> {
                hopper.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
                baby.setAge(-24000);
                age[0] = baby.getAge();
            })
            .thenExecuteAfter(12, () -> {
                h.assertTrue(inChest(h) == 5, "5 items in 12 ticks (normally 40), chest has " + inChest(h));
                h.assertTrue(baby.getAge() - age[0] >= 100,
                    "the piglet grew about 10 times as fast, " + (baby.getAge() - age[0]) + " in 12 ticks");
            })
            .thenSucceed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void frozenTimeHoldsOtherPlayersButNotTheCaster(GameTestHelper h) {
        // Both players stand inside; only the caster, who threw the 20 gunpowder, must keep a
        // movement speed above 0 while the other reads 0.
        program(h, "start", "digit_4", "separator", "digit_1", "digit_0", "freeze_time", "end");

        ServerPlayer caster = casterBeside(h);
        ServerPlayer other = h.makeMockServerPlayerInLevel();
        Vec3 inside = h.absoluteVec(new Vec3(4.5, Y, 5.5));
        other.moveTo(inside.x, inside.y, inside.z, 0.0f, 0.0f);
        // The caster stands inside too.
        caster.moveTo(inside.x + 1.0, inside.y, inside.z, 0.0f, 0.0f);

        castBy(h, caster, 20);
        net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> speed =
            net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED;
        h.succeedWhen(() -> {
            h.assertTrue(TimeZones.isFrozen(h.getLevel(), middle(h)), "time stops");
            h.assertTrue(other.getAttributeValue(speed) == 0, "the other player can't move, speed "
                + other.getAttributeValue(speed));
            h.assertTrue(caster.getAttributeValue(speed) > 0, "the caster moves freely");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void timeStartsAgainWhenTheSpellEnds(GameTestHelper h) {
        // The numbers are 4 and 1 instead of 4 and 10. Thirty ticks after time is first seen
        // frozen it must run again and the other player must be able to move.
        program(h, "start", "digit_4", "separator", "digit_1", "freeze_time", "end");
        ServerPlayer other = h.makeMockServerPlayerInLevel();
        Vec3 inside = h.absoluteVec(new Vec3(4.5, Y, 5.5));
        other.moveTo(inside.x, inside.y, inside.z, 0.0f, 0.0f);

        gunpowder(h, 5.5, 6.5, 8);
        net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> speed =
            net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED;
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(TimeZones.isFrozen(h.getLevel(), middle(h)), "time stops"))
            .thenExecuteAfter(30, () -> {
                h.assertFalse(TimeZones.isFrozen(h.getLevel(), middle(h)), "after a second, time runs again");
                h.assertTrue(other.getAttributeValue(speed) > 0, "and the player can move again");
            })
            .thenSucceed();
    }

    // ---------------------------------------------------------------------------------------------
    // impulse.
    // ---------------------------------------------------------------------------------------------

    /**
     * An impulse along the caster's facing pushes them forward.
     *
     *   start caster caster facing 3 impulse end
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void impulseAlongFacingPushesTheCasterForward(GameTestHelper h) {
        // The player, south of the ring and looking north, must end up moving with z below -2.5
        // and x within 0.3, pushed ahead rather than sideways.
        program(h, "start", "caster", "caster", "facing", "digit_3", "impulse", "end");

        ServerPlayer player = casterBeside(h); // south of the ring, looking north
        castBy(h, player, costOf(h, player));

        h.succeedWhen(() -> {
            Vec3 v = player.getDeltaMovement();
            // Pushed ahead of the facing, not off to the side.
            h.assertTrue(v.z < -2.5 && Math.abs(v.x) < 0.3,
                "pushed north (forward), got " + v);
        });
    }

    /**
     * Splitting the facing and zeroing its y before the push makes a level dash, even when the
     * caster looks up.
     *
     *   start caster caster facing split_vector swap drop 0 swap make_vector 3 impulse end
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void aFlatDashIgnoresLookingUp(GameTestHelper h) {
        // On a stack holding x, y, z after split_vector: swap gives x, z, y; drop leaves x, z; 0
        // gives x, z, 0; swap gives x, 0, z; make_vector then rebuilds the facing with y zeroed.
        program(h, "start",
            "caster", "caster", "facing",
            "split_vector", "swap", "drop", "digit_0", "swap", "make_vector", "digit_3",
            "impulse", "end");

        ServerPlayer player = casterBeside(h);
        // Facing north (yaw 180) and looking up.
        Vec3 spot = h.absoluteVec(new Vec3(4.5, Y, 8.5));
        // Pitch -40 looks upward. The level part of a look vector at that pitch has length cos 40°
        // ≈ 0.77, so a push of 3 gives about 2.3 north if the vector is not rescaled; the -1.5
        // bound allows that.
        player.moveTo(spot.x, spot.y, spot.z, 180.0f, -40.0f);

        castBy(h, player, costOf(h, player));

        h.succeedWhen(() -> {
            Vec3 v = player.getDeltaMovement();
            h.assertTrue(v.z < -1.5 && Math.abs(v.x) < 0.3 && Math.abs(v.y) < 0.3,
                "pushed level and north, got " + v);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // /belrenex journal.
    // ---------------------------------------------------------------------------------------------

    static int asServer(GameTestHelper h, ServerPlayer player, String command) {
        // Runs the command through the dispatcher with the server's own command source, given the
        // player as its entity so @s selects them and with output suppressed. It returns the
        // command's result number, and -1 when a CommandSyntaxException is thrown, as for an
        // unknown glyph id.
        net.minecraft.server.MinecraftServer server = h.getLevel().getServer();
        try {
            return server.getCommands().getDispatcher().execute(command,
                server.createCommandSourceStack().withEntity(player).withSuppressedOutput());
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            return -1;
        }
    }

    static Set<String> allGlyphIds() {
        // Every registered glyph id.
        Set<String> ids = new java.util.HashSet<>();
        for (GlyphDef d : GlyphData.registry().all()) {
            ids.add(d.id());
        }
        return ids;
    }

    @GameTest(template = EMPTY)
    public static void unlockAllGivesEveryGlyph(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);

        // After unlocking all, discovered must equal every id while the returned count leaves out
        // the starters; a second run returns 0.
        int unlocked = asServer(h, player, "belrenex journal unlock @s all");
        h.assertTrue(GlyphJournal.discovered(player).equals(allGlyphIds()), "every glyph, got "
            + GlyphJournal.discovered(player).size());
        // Counts the new ones, not the starters that were already known.
        long starters = GlyphData.registry().all().stream().filter(StarterGlyphs::isStarter).count();
        h.assertTrue(unlocked == allGlyphIds().size() - starters, "reports how many were new (not the starters), got " + unlocked);

        // Unlocking again is idempotent.
        h.assertTrue(asServer(h, player, "belrenex journal unlock @s all") == 0, "nothing new the second time");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void unlockOneGlyph(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);

        // Unlocking one id discovers just that glyph; an id that is not a glyph must give -1 and
        // leave the journal as it was.
        asServer(h, player, "belrenex journal unlock @s levitate");
        h.assertTrue(GlyphJournal.discovered(player).equals(Set.of("levitate")), "just Levitate, got "
            + GlyphJournal.discovered(player));

        // An id that is not a glyph is rejected.
        h.assertTrue(asServer(h, player, "belrenex journal unlock @s not_a_glyph") == -1, "an unknown glyph is an error");
        h.assertTrue(GlyphJournal.discovered(player).equals(Set.of("levitate")),"and changes nothing");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void lockTakesGlyphsAway(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        // Three recorded; locking levitate returns 1, and locking all returns the 2 left.
        GlyphJournal.record(player, List.of("start", "end", "levitate"));

        h.assertTrue(asServer(h, player, "belrenex journal lock @s levitate") == 1, "one taken");
        h.assertTrue(GlyphJournal.discovered(player).equals(Set.of("start", "end")), "Levitate is gone, got "
            + GlyphJournal.discovered(player));

        // Locking all takes the rest.
        h.assertTrue(asServer(h, player, "belrenex journal lock @s all") == 2, "the rest taken");
        h.assertTrue(GlyphJournal.discovered(player).isEmpty(), "an empty journal");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void listCountsWhatAPlayerHasFound(GameTestHelper h) {
        ServerPlayer player = casterBeside(h);
        // explosion and damage recorded; list must report the number of starters plus 2.
        GlyphJournal.record(player, List.of("explosion", "damage"));

        long starters = GlyphData.registry().all().stream().filter(StarterGlyphs::isStarter).count();
        int listed = asServer(h, player, "belrenex journal list @s");
        // The starters plus the two found.
        h.assertTrue(listed == starters + 2, "the starters and 2 found, got " + listed);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void onlyOperatorsCanUseTheJournalCommand(GameTestHelper h) {
        // The player's own command source lacks the permission the root node checks; raised to
        // LEVEL_GAMEMASTERS it must pass.
        ServerPlayer player = casterBeside(h);
        net.minecraft.server.MinecraftServer server = h.getLevel().getServer();
        // The root "belrenex" node carries the permission check.
        var node = server.getCommands().getDispatcher().getRoot().getChild("belrenex");
        h.assertTrue(node != null, "the command exists");
        // Permission level 2.
        h.assertFalse(node.canUse(player.createCommandSourceStack()), "an ordinary player can't use it");
        h.assertTrue(node.canUse(player.createCommandSourceStack().withPermission(Commands.LEVEL_GAMEMASTERS)), "an operator can");
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // Reading the circle off the ground.
    // ---------------------------------------------------------------------------------------------

    /** The world reads what mobs hold and which blocks are where. */
    @GameTest(template = EMPTY)
    public static void theWorldReadsHeldItemsAndBlocks(GameTestHelper h) {
        floor(h);
        Zombie zombie = h.spawnWithNoFreeWill(EntityType.ZOMBIE, new Vec3(4.5, Y, 4.5));
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Pig pig = pig(h, 5.5, 4.5);

        Vec3 c = h.absoluteVec(new Vec3(4.5, Y, 4.5));
        // A McCastWorld over an empty interior, centred on the test's absolute center. ref gives a
        // mob's held item id or null, blockAt reads the block at a point, and blockMatches accepts
        // a "#" tag or a plain id.
        McCastWorld world = new McCastWorld(h.getLevel(), Set.of(), (int) c.y, new com.belrenex.core.Vector3(c.x, c.y, c.z), null, null, 0);

        h.assertTrue("minecraft:iron_sword".equals(world.ref(zombie).heldItem()), "the zombie holds a sword");
        h.assertTrue(world.ref(pig).heldItem() == null, "the pig holds nothing");

        BlockPos stone = h.absolutePos(new BlockPos(4, 1, 4));
        // Center of the floor block at (4, 1, 4), 0.5 added on each axis.
        h.assertTrue("minecraft:stone".equals(world.blockAt(new com.belrenex.core.Vector3(stone.getX() + 0.5, stone.getY() + 0.5, stone.getZ() + 0.5))),
            "stone under the floor");
        h.assertTrue(world.blockMatches("minecraft:deepslate_diamond_ore", "#c:ores/diamond"), "a tag matches its blocks");
        h.assertFalse(world.blockMatches("minecraft:stone", "#c:ores/diamond"), "and nothing else");
        h.assertTrue(world.blockMatches("minecraft:stone", "minecraft:stone"), "a plain id matches itself");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void rangeIsMeasuredFromTheCirclesEdge(GameTestHelper h) {
        levitateCircle(h);
        // Finds levitateCircle's ring from its center and builds the world from the circle's
        // scanned interior, y and center, so the distances below come from the real circle.
        FoundCircle circle = FoundCircle.find(h.getLevel(), h.absolutePos(new BlockPos(4, Y, 4)));
        h.assertTrue(circle != null, "the circle is found");
        McCastWorld world = new McCastWorld(h.getLevel(), circle.scan().interior(), circle.y(), circle.center(), null, null, 0);

        Vec3 inside = h.absoluteVec(new Vec3(4.5, Y + 0.5, 4.5));
        Vec3 east = h.absoluteVec(new Vec3(10.5, Y + 0.5, 4.5));       // 3.5 east of the interior's edge at x = 7
        Vec3 above = h.absoluteVec(new Vec3(4.5, Y + 13.0, 4.5));      // 10 above the 3-block-high interior

        h.assertTrue(world.distanceFromCircle(new com.belrenex.core.Vector3(inside.x, inside.y, inside.z)) == 0.0,
            "inside is 0");
        double d = world.distanceFromCircle(new com.belrenex.core.Vector3(east.x, east.y, east.z));
        h.assertTrue(Math.abs(d - 3.5) < 1e-6, "3.5 blocks east of the edge, got " + d);
        double up = world.distanceFromCircle(new com.belrenex.core.Vector3(above.x, above.y, above.z));
        h.assertTrue(Math.abs(up - 10.0) < 1e-6, "10 above the circle's 3-block-high space, got " + up);

        // Center to far corner, 2.5 on each axis.
        h.assertTrue(Math.abs(world.circleRadius() - Math.hypot(2.5, 2.5)) < 1e-6,"center to far corner, got "
            + world.circleRadius());
        h.succeed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void lastEnteredFollowsTheNewestArrival(GameTestHelper h) {
        floor(h);
        ring(h, ChalkColor.ORANGE, false);
        glyph(h, 3, 3, "start", Facing.NORTH);
        glyph(h, 4, 3, "last_entered", Facing.NORTH);
        glyph(h, 5, 3, "digit_2", Facing.NORTH);
        glyph(h, 6, 3, "damage", Facing.NORTH);
        glyph(h, 3, 4, "end", Facing.NORTH);

        // Orange ring running last_entered with 2 damage. The first pig is hit while alone; once a
        // second pig appears it must be hit, and the first must have lost exactly 2, one hit, so
        // later runs went to the newcomer.
        Pig first = pig(h, 3.5, 5.5);
        gunpowder(h, 2.5, 5.5, 12);

        // One-element holder so the lambdas can reach the pig spawned mid-sequence.
        Pig[] second = new Pig[1];
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(first.getHealth() < first.getMaxHealth(), "alone, the first pig is hit"))
            .thenExecute(() -> second[0] = pig(h, 5.5, 5.5))
            .thenWaitUntil(() -> h.assertTrue(second[0].getHealth() < second[0].getMaxHealth(), "the newcomer is hit"))
            // Once the second pig arrived, the first one was no longer hit.
            .thenExecute(() -> h.assertTrue(first.getHealth() == first.getMaxHealth() - 2.0f,
                "the first pig was only hit before the second came, health " + first.getHealth()))
            .thenSucceed();
    }

    // ---------------------------------------------------------------------------------------------
    // Chalk on blocks: orientation, durability, support.
    // ---------------------------------------------------------------------------------------------

    /** A mask that uses both halves survives saving and loading. */
    @GameTest(template = EMPTY)
    public static void glyphTileSavesAndLoadsAllSeventyTwoSegments(GameTestHelper h) {
        floor(h);
        // Three segments chosen so both halves of the mask, low and high, are non-zero; the
        // assertion checks that choice. The tile is saved without metadata, loaded into a new
        // block entity with the same position and state, and must keep its mask, gold color and
        // south facing.
        GlyphMask mask = GlyphGrid.parse("0-1", "11-15", "23-19");
        h.assertTrue(mask.low() != 0 && mask.high() != 0, "test mask must use both halves");
        rawGlyph(h, 4, 4, ChalkColor.GOLD, mask, Facing.SOUTH);
        GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(new BlockPos(4, Y, 4));

        net.minecraft.core.RegistryAccess registries = h.getLevel().registryAccess();
        net.minecraft.nbt.CompoundTag tag = be.saveWithoutMetadata(registries);
        GlyphBlockEntity copy = new GlyphBlockEntity(be.getBlockPos(), be.getBlockState());
        copy.loadWithComponents(tag, registries);

        h.assertTrue(copy.worldMask().equals(mask), "mask survives save/load, got " + copy.worldMask());
        h.assertTrue(copy.color() == ChalkColor.GOLD && copy.facing() == Facing.SOUTH,
            "color and facing survive");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void chalkHas500Uses(GameTestHelper h) {
        // Each chalk color's item must have a maximum damage of 500.
        for (ChalkColor color : ChalkColor.values()) {
            h.assertTrue(new ItemStack(ModItems.chalk(color).get()).getMaxDamage() == 500,
                color + " chalk should have 500 uses");
        }
        h.succeed();
    }

    /** Remove the floor and the chalk breaks. */
    @GameTest(template = EMPTY)
    public static void chalkBreaksWithoutSupport(GameTestHelper h) {
        // Removing the stone under a glyph tile and a ring tile must remove both at once; the
        // checks run in the same tick with no delay.
        floor(h);
        glyph(h, 4, 4, "start", Facing.NORTH);
        h.setBlock(new BlockPos(3, Y, 3), ModBlocks.CHALK_RING.get().withColor(ChalkColor.RED));
        // Then remove the floor beneath them.
        h.setBlock(new BlockPos(4, 1, 4), Blocks.AIR);
        h.setBlock(new BlockPos(3, 1, 3), Blocks.AIR);

        h.assertBlockNotPresent(ModBlocks.CHALK_GLYPH.get(), new BlockPos(4, Y, 4));
        h.assertBlockNotPresent(ModBlocks.CHALK_RING.get(), new BlockPos(3, Y, 3));
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void ringSegmentsConnectToNeighbors(GameTestHelper h) {
        floor(h);
        // Two white ring tiles side by side; the west one must connect east to its neighbour and
        // not north, where there is none.
        h.setBlock(new BlockPos(3, Y, 3), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
        h.setBlock(new BlockPos(4, Y, 3), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
        net.minecraft.world.level.block.state.BlockState west = h.getBlockState(new BlockPos(3, Y, 3));
        h.assertTrue(west.getValue(com.belrenex.block.ChalkRingBlock.EAST), "west segment connects east");
        h.assertFalse(west.getValue(com.belrenex.block.ChalkRingBlock.NORTH), "no neighbor to the north");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void drawingPlacesGlyphInWorldOrientationAndUsesChalk(GameTestHelper h) {
        floor(h);
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // The player stands 1.5 blocks north of the target facing east. The drawing must take the
        // chalk's color, the player's facing, and the player's UUID as drawer, store the mask
        // rotated by east into world orientation, and cost 1 durability.
        BlockPos target = h.absolutePos(new BlockPos(4, Y, 4));
        // Yaw -90: the player faces east.
        player.moveTo(target.getX() + 0.5, target.getY(), target.getZ() - 1.5, -90.0f, 0.0f);

        ItemStack chalk = new ItemStack(ModItems.chalk(ChalkColor.PURPLE).get());
        player.setItemInHand(InteractionHand.MAIN_HAND, chalk);

        GlyphMask screenMask = GlyphGrid.parse("2-7-12-17-22", "0-1");
        h.assertTrue(GlyphDrawing.tryDraw(player, target, screenMask, InteractionHand.MAIN_HAND), "draw should succeed");

        GlyphBlockEntity be = (GlyphBlockEntity) h.getBlockEntity(new BlockPos(4, Y, 4));
        h.assertTrue(be.color() == ChalkColor.PURPLE, "color comes from the chalk");
        h.assertTrue(be.facing() == Facing.EAST, "facing is the player's facing");
        h.assertTrue(player.getUUID().equals(be.drawnBy()), "the tile remembers who drew it");
        h.assertTrue(be.worldMask().equals(Facing.EAST.toWorld(screenMask)),
            "mask stored in world orientation");
        h.assertTrue(player.getMainHandItem().getDamageValue() == 1, "drawing uses 1 durability");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void drawingNeedsChalkReachAndSupport(GameTestHelper h) {
        floor(h);
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        BlockPos near = h.absolutePos(new BlockPos(4, Y, 4));
        // The player is 1.5 blocks south of the tile, looking north. Each failing draw checks one
        // rule: a stick is not chalk, an empty mask is refused, the block above the target has
        // only air below it, and a spot 40 blocks away is out of reach; afterwards no glyph may
        // exist at the tile.
        player.moveTo(near.getX() + 0.5, near.getY(), near.getZ() + 1.5, 180.0f, 0.0f);
        GlyphMask mask = GlyphGrid.parse("0-1");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        h.assertFalse(GlyphDrawing.tryDraw(player, near, mask, InteractionHand.MAIN_HAND), "needs chalk");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.chalk(ChalkColor.WHITE).get()));
        h.assertFalse(GlyphDrawing.tryDraw(player, near, GlyphMask.EMPTY, InteractionHand.MAIN_HAND),
            "empty drawing is rejected");
        h.assertFalse(GlyphDrawing.tryDraw(player, near.above(), mask, InteractionHand.MAIN_HAND),
            "needs a sturdy block below");
        h.assertFalse(GlyphDrawing.tryDraw(player, near.offset(40, 0, 0), mask, InteractionHand.MAIN_HAND),
            "must be in reach");
        h.assertBlockNotPresent(ModBlocks.CHALK_GLYPH.get(), new BlockPos(4, Y, 4));
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void wetSpongeErasesChalk(GameTestHelper h) {
        floor(h);
        glyph(h, 4, 4, "start", Facing.NORTH);
        h.setBlock(new BlockPos(3, Y, 3), ModBlocks.CHALK_RING.get().withColor(ChalkColor.WHITE));
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // Wet sponge in hand; erasing must work on the glyph tile and the ring tile alike, and
        // both blocks must then be gone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WET_SPONGE));

        h.assertTrue(GlyphDrawing.tryErase(player, h.absolutePos(new BlockPos(4, Y, 4)),
            InteractionHand.MAIN_HAND), "erase glyph");
        h.assertTrue(GlyphDrawing.tryErase(player, h.absolutePos(new BlockPos(3, Y, 3)),
            InteractionHand.MAIN_HAND), "erase ring");
        h.assertBlockNotPresent(ModBlocks.CHALK_GLYPH.get(), new BlockPos(4, Y, 4));
        h.assertBlockNotPresent(ModBlocks.CHALK_RING.get(), new BlockPos(3, Y, 3));
        h.succeed();
    }
}
