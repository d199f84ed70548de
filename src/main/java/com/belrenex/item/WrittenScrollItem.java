package com.belrenex.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.belrenex.circle.ProgramNbt;
import com.belrenex.core.circle.GridPos;
import com.belrenex.core.scroll.Footprint;
import com.belrenex.core.spell.Op;
import com.belrenex.registry.ModDataComponents;
import com.belrenex.scroll.Scrolls;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A scroll inscribed with a spell: its glyph footprint plus the program, stored as NBT.
 * Right-click to cast it.
 */
public class WrittenScrollItem extends Item {

    public WrittenScrollItem(Item.Properties properties) {
        super(properties);
    }

    /** Store the program, glyph ids, glyph count and footprint {@code shape} on the scroll. */
    public static void write(ItemStack stack, List<Op> program, List<String> glyphIds, int glyphs, Footprint shape) {
        CompoundTag t = new CompoundTag();
        t.put("program", ProgramNbt.write(program, shape));
        ListTag ids = new ListTag();
        for (String id : glyphIds) ids.add(StringTag.valueOf(id));
        t.put("glyph_ids", ids);
        t.putInt("glyphs", glyphs);
        // The interior is flattened as x,z pairs, so 3 cells give an array of length 6.
        int[] cells = new int[shape.interior().size() * 2];
        int i = 0;
        // Set iteration order is arbitrary, but each x stays directly before its z.
        for (GridPos p : shape.interior()) { cells[i++] = p.x(); cells[i++] = p.z(); }
        t.putIntArray("interior", cells);
        t.putDouble("cx", shape.centerX());
        t.putDouble("cz", shape.centerZ());
        stack.set(ModDataComponents.SCROLL.get(), t);
    }

    /** The NBT blob itself — also the key that identifies which scroll this is (see {@link #bindingId}). */
    private static CompoundTag data(ItemStack stack) {
        // A stack without scroll data reads as an empty tag, so glyphCount gives 0 and shape has
        // no cells.
        return stack.getOrDefault(ModDataComponents.SCROLL.get(), new CompoundTag());
    }

    public static int glyphCount(ItemStack stack) {
        return data(stack).getInt("glyphs");
    }

    public static Footprint shape(ItemStack stack) {
        return shape(data(stack));
    }

    private static Footprint shape(CompoundTag t) {
        int[] cells = t.getIntArray("interior");
        Set<GridPos> interior = new HashSet<>();
        // Pairs are read while two ints remain, so a trailing odd int is ignored.
        for (int i = 0; i + 1 < cells.length; i += 2) interior.add(new GridPos(cells[i], cells[i + 1]));
        // The last two Footprint arguments are not stored by write and always come back as 0.
        return new Footprint(interior, t.getDouble("cx"), t.getDouble("cz"), 0, 0);
    }

    /** The program read at origin {@code (x, z)}. */
    public static List<Op> program(ItemStack stack, int x, int z) {
        return program(data(stack), x, z);
    }

    private static List<Op> program(CompoundTag t, int x, int z) {
        return ProgramNbt.read(t.getList("program", Tag.TAG_COMPOUND), shape(t), x, z);
    }

    /** A key for <em>which</em> scroll this is: its NBT data in string form. */
    public static String bindingId(ItemStack stack) {
        // The key is the whole tag as a string, so any change to the stored program, ids, count or
        // footprint gives a different key.
        return data(stack).toString();
    }

    /**
     * The program for a key produced by {@link #bindingId} at origin {@code (x, z)}.
     * {@code null} for a malformed key or one without a program.
     */
    public static List<Op> programFromBinding(String bindingId, int x, int z) {
        try {
            // The key is parsed back into the tag that write stored; a key that fails to parse
            // gives null instead of throwing.
            CompoundTag t = TagParser.parseTag(bindingId);
            // A tag that parses but has no program, such as the key of a stack without scroll
            // data, also gives null.
            return t.contains("program") ? program(t, x, z) : null;
        } catch (CommandSyntaxException e) {
            return null;
        }
    }

    /** The glyph ids from a key produced by {@link #bindingId}; empty for a malformed key. */
    public static List<String> glyphIdsFromBinding(String bindingId) {
        try {
            CompoundTag t = TagParser.parseTag(bindingId);
            List<String> out = new ArrayList<>();
            // A missing entry, or one whose elements are not strings, reads as an empty list, so
            // such a key gives no ids.
            ListTag ids = t.getList("glyph_ids", Tag.TAG_STRING);
            for (int i = 0; i < ids.size(); i++) out.add(ids.getString(i));
            return out;
        } catch (CommandSyntaxException e) {
            return List.of();
        }
    }

    /** The program at origin {@code (0, 0)}. */
    public static List<Op> program(ItemStack stack) {
        return program(stack, 0, 0);
    }

    /** The raw glyph ids on the scroll (empty if none are stored). */
    public static List<String> glyphIds(ItemStack stack) {
        List<String> out = new ArrayList<>();
        ListTag ids = data(stack).getList("glyph_ids", Tag.TAG_STRING);
        for (int i = 0; i < ids.size(); i++) out.add(ids.getString(i));
        return out;
    }

    /** Casts the scroll's spell on the server. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Casting happens only on the server; both sides report success whatever the cast did.
        if (player instanceof ServerPlayer sp) Scrolls.cast(sp, hand);
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.belrenex.written_scroll.glyphs", glyphCount(stack))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("item.belrenex.written_scroll.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
