package com.belrenex.scroll;

import com.belrenex.block.ChalkGlyphBlock;
import com.belrenex.block.ChalkRingBlock;
import com.belrenex.circle.CastApplication;
import com.belrenex.circle.CircleCaster;
import com.belrenex.circle.EffectApplier;
import com.belrenex.circle.FoundCircle;
import com.belrenex.circle.McCastWorld;
import com.belrenex.config.BelreNexConfig;
import com.belrenex.core.BindingRules;
import com.belrenex.core.Fizzle;
import com.belrenex.core.Vector3;
import com.belrenex.core.circle.GridPos;
import com.belrenex.core.circle.ResolvedGlyph;
import com.belrenex.core.circle.RingMode;
import com.belrenex.core.scroll.Footprint;
import com.belrenex.core.scroll.ScrollRules;
import com.belrenex.core.spell.CastResult;
import com.belrenex.core.spell.CompileResult;
import com.belrenex.core.spell.Compiler;
import com.belrenex.item.WrittenScrollItem;
import com.belrenex.journal.GlyphJournal;
import com.belrenex.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Copying a circle into paper, and casting paper back into a circle somewhere else.
 *
 * <p>Only an instant ring copies, and outside creative mode copying costs ink sacs and dyes.
 */
public final class Scrolls {
    private Scrolls() {}

    /**
     * Ids of the program glyphs among {@code glyphs} (see {@link ScrollRules#programGlyphs}).
     */
    public static List<String> programIds(List<ResolvedGlyph> glyphs) {
        // Only glyphs with a resolved definition give an id, so this list can be shorter than the
        // glyph count stored beside it.
        return ScrollRules.programGlyphs(glyphs).stream()
                .filter(g -> g.def() != null)
                .map(g -> g.def().id())
                .toList();
    }

    /**
     * Copy the circle around {@code clicked} onto the blank scroll in {@code hand}. True if a
     * scroll was written (blank consumed), false otherwise.
     */
    public static boolean copy(ServerPlayer player, BlockPos clicked, InteractionHand hand) {
        ItemStack blank = player.getItemInHand(hand);
        // Any other item: false, with no message.
        if (!blank.is(ModItems.BLANK_SCROLL.get())) return false;
        ServerLevel level = player.serverLevel();

        FoundCircle circle = findAround(level, clicked);
        if (circle == null) {
            return refuse(player, Component.translatable("message.belrenex.scroll_no_circle"));
        }
        if (circle.mode() != RingMode.INSTANT) {
            return refuse(player, Component.translatable("message.belrenex.scroll_not_white"));
        }
        if (circle.read().fizzle() != null) {
            return refuse(player, fizzleMessage(circle.read().fizzle()));
        }
        if (ScrollRules.programGlyphs(circle.read().glyphs()).stream().anyMatch(g -> g.is("read_scroll"))) {
            // A scroll may not contain a glyph that reads another scroll.
            return refuse(player, Component.translatable("message.belrenex.scroll_no_nesting"));
        }
        // Every glyph that needs a binding must have one before it can be copied.
        ResolvedGlyph unbound = BindingRules.firstUnbound(circle.read().glyphs());
        if (unbound != null) {
            return refuse(player, Component.translatable("message.belrenex.needs_binding",
                    Component.translatable("glyph.belrenex." + unbound.def().id())));
        }
        // Compiling here refuses a program that can't compile before any ink or dye is taken.
        CompileResult compiled = Compiler.compile(circle.read().glyphs(), BelreNexConfig.limits().maxNesting());
        if (compiled.fizzle() != null) {
            return refuse(player, fizzleMessage(compiled.fizzle()));
        }

        // Ink is charged by the number of program glyphs.
        List<ResolvedGlyph> program = ScrollRules.programGlyphs(circle.read().glyphs());
        int glyphs = program.size();
        int ink = ScrollRules.inkSacs(glyphs, BelreNexConfig.get(BelreNexConfig.GLYPHS_PER_INK_SAC));
        // Plus dyes for the chalk colours of the tiled glyphs.
        Map<Item, Integer> dyes = new LinkedHashMap<>();
        ScrollRules.dyes(program.stream().filter(g -> g.tile() != null).map(g -> g.tile().color()).toList())
                .forEach((color, n) -> {
                    // A chalk colour costs the vanilla dye of the same name; one with no such dye costs nothing.
                    var dye = DyeColor.byName(color.serializedName(), null);
                    if (dye != null) dyes.merge(DyeItem.byColor(dye), n, Integer::sum);
                });
        // Every count is checked before anything is removed, so a refusal leaves the inventory
        // untouched. Creative players skip both the check and the cost.
        if (!player.getAbilities().instabuild) {
            if (player.getInventory().countItem(Items.INK_SAC) < ink) {
                return refuse(player, Component.translatable(
                        "message.belrenex.scroll_needs_ink", glyphs, ink));
            }
            for (var d : dyes.entrySet()) {
                // Only the first dye that falls short is reported.
                if (player.getInventory().countItem(d.getKey()) < d.getValue()) {
                    return refuse(player, Component.translatable(
                            "message.belrenex.scroll_needs_dye", glyphs, d.getValue(), d.getKey().getDescription()));
                }
            }
            player.getInventory().clearOrCountMatchingItems(
                    s -> s.is(Items.INK_SAC), ink, player.inventoryMenu.getCraftSlots());
            for (var d : dyes.entrySet()) {
                player.getInventory().clearOrCountMatchingItems(
                        s -> s.is(d.getKey()), d.getValue(), player.inventoryMenu.getCraftSlots());
            }
        }

        ItemStack written = new ItemStack(ModItems.WRITTEN_SCROLL.get());
        // The circle's interior, relative to its centre.
        var shape = Footprint.of(
                circle.scan().interior(), circle.center().x(), circle.center().z());
        // Only the program glyphs' ids are stored (see programIds).
        WrittenScrollItem.write(written, compiled.program().ops(), programIds(circle.read().glyphs()), glyphs, shape);
        // The blank is used up only after the last possible refusal, so a refused copy keeps it.
        blank.shrink(1);
        // Put the written scroll in the hand if the blank stack is used up; otherwise into the inventory, or drop it.
        if (blank.isEmpty()) {
            player.setItemInHand(hand, written);
        } else if (!player.getInventory().add(written)) {
            player.drop(written, false);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 1f);
        player.displayClientMessage(Component.translatable("message.belrenex.scroll_copied", glyphs), true);
        return true;
    }

    /**
     * The circle at {@code clicked} (or the position above it, if that isn't chalk) or at one of
     * its horizontal neighbours, whose interior or ring contains that position.
     */
    @Nullable
    private static FoundCircle findAround(ServerLevel level, BlockPos clicked) {
        // Clicking the floor under the chalk uses the block above it. Clicking chalk uses the
        // clicked block.
        BlockPos pos = isChalk(level.getBlockState(clicked)) ? clicked : clicked.above();
        List<BlockPos> tries = new ArrayList<>(List.of(pos));
        // Tries the position first, then its four horizontal neighbours. So a click on a ring
        // block, which is skipped as a scan origin, can still reach the circle through an interior
        // square beside it.
        for (Direction d : Direction.Plane.HORIZONTAL) tries.add(pos.relative(d));
        GridPos here = new GridPos(pos.getX(), pos.getZ());
        for (BlockPos p : tries) {
            // Ring blocks are not used as scan origins.
            if (level.getBlockState(p).getBlock() instanceof ChalkRingBlock) continue;
            FoundCircle c = FoundCircle.find(level, p);
            if (c == null || c.y() != pos.getY()) continue; // must be at the same height
            // A neighbour may start a different, adjacent circle, so the circle must actually
            // cover pos.
            if (c.scan().interior().contains(here) || c.ringBlocks().contains(pos)) return c;
        }
        return null;
    }

    private static boolean isChalk(BlockState state) {
        return state.getBlock() instanceof ChalkRingBlock || state.getBlock() instanceof ChalkGlyphBlock;
    }

    /**
     * Shows the reason on the action bar and returns false, so callers can return its result
     * directly.
     */
    private static boolean refuse(ServerPlayer player, Component why) {
        player.displayClientMessage(why, true);
        return false;
    }

    /**
     * The key is "fizzle.belrenex." plus the reason's constant name in lower case. For example, a
     * reason FOO_BAR becomes fizzle.belrenex.foo_bar.
     */
    private static Component fizzleMessage(Fizzle fizzle) {
        return Component.translatable("message.belrenex.fizzle",
                Component.translatable("fizzle.belrenex." + fizzle.reason().name().toLowerCase(Locale.ROOT)));
    }

    /** Cast a written scroll. Returns true if the item in hand was a written scroll and the use was handled. */
    public static boolean cast(ServerPlayer player, InteractionHand hand) {
        ItemStack scroll = player.getItemInHand(hand);
        // Any other item: false, with no message.
        if (!scroll.is(ModItems.WRITTEN_SCROLL.get())) return false;
        ServerLevel level = player.serverLevel();
        BlockPos feet = player.blockPosition();

        // Run the stored program with its footprint placed at the caster's feet, and no slot bindings.
        var shape = WrittenScrollItem.shape(scroll);
        // Footprint offsets are placed around the column the caster stands in.
        Set<GridPos> interior = shape.placedAt(feet.getX(), feet.getZ());
        Vector3 center = shape.centerAt(feet.getX(), feet.getY(), feet.getZ());
        McCastWorld world = new McCastWorld(level, interior, feet.getY(), center, player, player, 0);
        CastResult result = CircleCaster.interpreter().run(
                WrittenScrollItem.program(scroll, feet.getX(), feet.getZ()), List.of(), world);

        // The powder is paid whether or not the spell holds.
        int cost = ScrollRules.gunpowder(result.requiredGunpowder(), BelreNexConfig.get(BelreNexConfig.SCROLL_MARKUP));
        boolean free = player.getAbilities().instabuild;
        // This one snapshot of diamond gunpowder slots serves both the fizzle and the success
        // path.
        var fuel = new InventoryFuel(player);

        if (result.fizzle() != null) {
            // A fizzled scroll still burns and takes whatever powder is available, up to the cost.
            if (!free) fuel.spend(Math.min(cost, fuel.available()));
            burn(level, player, scroll);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 0.3, player.getZ(),
                    20, 0.6, 0.2, 0.6, 0.02);
            level.playSound(null, feet, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1f, 0.8f);
            player.displayClientMessage(fizzleMessage(result.fizzle()), true);
            return true;
        }

        // Checked before any powder is spent or the scroll burned, so a shortfall keeps both.
        if (!free && fuel.available() < cost) {
            return refuse(player, Component.translatable(
                    "message.belrenex.scroll_needs_gunpowder", cost, fuel.available()));
        }
        if (!free) fuel.spend(cost);

        // The ids are read before burn, which can leave the stack empty.
        List<String> ids = WrittenScrollItem.glyphIds(scroll);
        burn(level, player, scroll);
        // Effects apply only after the powder is paid and the scroll is burned.
        EffectApplier.applyAll(result.effects(), new CastApplication(level, player, null, world));
        GlyphJournal.record(player, ids);
        ScrollFlash.start(level, interior, feet.getY());
        level.playSound(null, feet, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1f, 1.2f);
        return true;
    }

    private static void burn(ServerLevel level, ServerPlayer player, ItemStack scroll) {
        // The scroll is consumed whatever the spell did.
        scroll.shrink(1);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                24, 0.3, 0.4, 0.3, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6f, 1.4f);
    }
}
