package com.belrenex.circle;

import com.belrenex.core.Binding;
import com.belrenex.core.circle.GlyphTile;
import com.belrenex.core.circle.GridPos;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.scroll.Footprint;
import com.belrenex.core.spell.Op;
import com.belrenex.data.GlyphData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/** The NBT projection of circle programs: round-trips {@link Op}s
 * (glyphs — incl. their {@link Binding} — number literals, and spell-literal
 * bodies) onto list items. When written within a footprint, each placed
 * glyph also stores its {@code tx,tz} position relative to that footprint.
 * A glyph whose id is not in the registry comes back {@link Op.Unknown},
 * the same fallback an unrecognised entry gets. */
public final class ProgramNbt {
    private ProgramNbt() {}

    public static ListTag write(List<Op> ops) {
        return write(ops, null);
    }

    /** {@code where} — the grid footprint this body lives in (positions written
     * relative to it), or {@code null} to write no positions. */
    public static ListTag write(List<Op> ops, @Nullable Footprint where) {
        var list = new ListTag();
        for (var op : ops) {
            var t = new CompoundTag();
            switch (op) {
                case Op.PushNumber n -> t.putDouble("number", n.value());
                // Nested spell bodies store positions relative to the same footprint as the outer
                // program.
                case Op.PushSpell s -> t.put("spell", write(s.body(), where));
                case Op.Glyph g -> {
                    t.putString("glyph", g.def().id());
                    if (g.binding() != null) {
                        // The enum name() is stored so that Kind.valueOf can parse it back on
                        // read.
                        t.putString("bind_kind", g.binding().kind().name());
                        t.putString("bind_id", g.binding().id());
                    }
                    // tx and tz are always written together. A tile without a footprint keeps no
                    // position, so it reads back without a tile.
                    if (where != null && g.tile() != null) {
                        var rel = where.offset(g.tile().x(), g.tile().z());
                        t.putInt("tx", rel.x());
                        t.putInt("tz", rel.z());
                    }
                }
                case Op.Unknown u -> t.putBoolean("unknown", true);
            }
            list.add(t);
        }
        return list;
    }

    public static List<Op> read(ListTag list) {
        // The origin is unused when there is no footprint.
        return read(list, null, 0, 0);
    }

    /** {@code where} — the footprint to place stored relative coords onto,
     * at origin {@code (x, z)}. With {@code null}, glyphs are read without
     * a tile. */
    public static List<Op> read(ListTag list, @Nullable Footprint where, int x, int z) {
        var ops = new ArrayList<Op>();
        for (int i = 0; i < list.size(); i++) {
            var t = list.getCompound(i);
            // Keys are tested in this order, so a tag carrying several keys reads as the first
            // match. A tag with none of them, including the unknown marker, becomes Op.Unknown.
            if (t.contains("number")) {
                ops.add(new Op.PushNumber(t.getDouble("number")));
            } else if (t.contains("spell")) {
                // Nested bodies use the same footprint and origin as their parent, matching how
                // write stores them.
                ops.add(new Op.PushSpell(read(t.getList("spell", Tag.TAG_COMPOUND), where, x, z)));
            } else if (t.contains("glyph")) {
                var def = GlyphData.registry().byId(t.getString("glyph")).orElse(null);
                // An unregistered id loses its binding and position, and writing it again stores
                // only the unknown marker.
                if (def == null) { ops.add(new Op.Unknown()); continue; }
                Binding binding = null;
                // A bind_id without a bind_kind is ignored.
                if (t.contains("bind_kind")) {
                    try {
                        binding = new Binding(
                                Binding.Kind.valueOf(t.getString("bind_kind")),
                                t.getString("bind_id"));
                    } catch (IllegalArgumentException ignored) {
                        // Unknown kind tag: drop the binding rather than invent one.
                    }
                }
                GlyphTile tile = null;
                if (where != null && t.contains("tx")) {
                    var p = where.place(new GridPos(t.getInt("tx"), t.getInt("tz")), x, z);
                    tile = new GlyphTile(p.x(), p.z(), def.color(), def.mask(), null, binding);
                }
                ops.add(new Op.Glyph(def, binding, tile));
            } else {
                ops.add(new Op.Unknown());
            }
        }
        return ops;
    }
}
