package com.belrenex.core.circle;

import com.belrenex.core.Fizzle;
import com.belrenex.core.FizzleReason;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Turns tiles on a ring into a glyph list: decide which way the drawing faces, sort into reading order, start from the
 * {@code start} glyph, and resolve every tile through the registry.
 *
 * <p>Orientation comes from the start glyph's own facing.
 */
public final class CircleReader {

    public static final String START = "start";

    private CircleReader() {
    }

    public static CircleRead read(Collection<GlyphTile> tiles, GlyphRegistry registry) {
        List<GlyphTile> all = new ArrayList<>(tiles);

        // Every tile that reads as a start under its own facing, in a fixed order.
        List<GlyphTile> starts = all.stream()
            .filter(t -> isStart(t, t.facingOrNorth(), registry))
            .sorted(Comparator.comparingInt(GlyphTile::x).thenComparingInt(GlyphTile::z))
            .toList();
        // No tile reads as a start under its own facing. The read fails with no facing.
        if (starts.isEmpty()) {
            return new CircleRead(List.of(), null, Fizzle.of(FizzleReason.NO_START));
        }

        // The main start is the one that reading order, oriented by its own facing, reaches first.
        GlyphTile main = starts.get(0);
        // A candidate wins if it comes first when the starts are sorted by its own facing. If none
        // does, the first start by x, then z, is kept. For example, with two north-facing starts,
        // the smaller z wins, then the smaller x.
        for (GlyphTile candidate : starts) {
            Facing f = candidate.facingOrNorth();
            // The filter runs under f, because a tile that reads as a start under its own facing
            // may not read as one under f.
            GlyphTile first = ReadingOrder.sort(starts, f).stream()
                .filter(t -> isStart(t, f, registry))
                .findFirst().orElse(null);
            if (first == candidate) {
                main = candidate;
                break;
            }
        }

        Facing up = main.facingOrNorth();
        List<GlyphTile> ordered = ReadingOrder.sort(all, up);
        List<ResolvedGlyph> out = new ArrayList<>();
        // Tiles that come before the main start in reading order are dropped.
        for (GlyphTile t : ordered.subList(ordered.indexOf(main), ordered.size())) {
            // Every tile is turned upright with the main start's facing, not its own. Unknown
            // tiles stay in the list with a null def, so positions are kept.
            GlyphDef def = registry.lookup(t.color(), up.toScreen(t.worldMask())).orElse(null);
            out.add(new ResolvedGlyph(def, t.binding(), t));
        }
        return new CircleRead(out, up, null);
    }

    private static boolean isStart(GlyphTile tile, Facing up, GlyphRegistry registry) {
        return registry.lookup(tile.color(), up.toScreen(tile.worldMask()))
            .map(d -> d.id().equals(START)).orElse(false);
    }
}
