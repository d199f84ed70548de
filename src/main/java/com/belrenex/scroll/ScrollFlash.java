package com.belrenex.scroll;

import com.belrenex.core.circle.GridPos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3f;

/**
 * The outline of a cast scroll's circle, shown as dust particles on the squares just
 * outside its interior, fading out over a fixed number of ticks.
 */
public final class ScrollFlash {
    /**
     * A flash lasts 60 ticks and sends a burst every 4 ticks: 15 bursts, at ages 0, 4, …, 56.
     */
    private static final int TICKS = 60;
    private static final int EVERY = 4;

    private final ServerLevel level;
    private final Set<GridPos> ring;
    private final double y;
    private int age;

    private ScrollFlash(ServerLevel level, Set<GridPos> ring, double y) {
        this.level = level;
        this.ring = ring;
        this.y = y;
    }

    /**
     * The ring is every square around an interior square, diagonals included, that is not itself
     * interior. A set keeps squares shared by several interior squares to a single entry.
     */
    static void start(ServerLevel level, Set<GridPos> interior, int y) {
        Set<GridPos> ring = new HashSet<>();
        for (GridPos p : interior) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (!interior.contains(p.offset(dx, dz))) ring.add(p.offset(dx, dz));
                }
            }
        }
        // 0.05 above the base of the caster's block puts the particles just over the floor.
        ACTIVE.add(new ScrollFlash(level, ring, y + 0.05));
    }

    /**
     * Holds flashes of every level. Each one is removed on the tick its age reaches TICKS.
     */
    private static final List<ScrollFlash> ACTIVE = new ArrayList<>();

    /** Advances the flashes belonging to {@code level}. */
    public static void tick(ServerLevel level) {
        Iterator<ScrollFlash> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ScrollFlash f = it.next();
            if (f.level != level) continue; // another dimension - ticked by that level's call
            if (f.age % EVERY == 0) {
                // Colour and particle size fade as the flash ages.
                float fade = 1f - f.age / (float) TICKS;
                // At age 0, fade is 1: colour (1, 1, 1) and size 1.0. At age 56, fade is about
                // 0.067: colour about (0.11, 0.11, 0.07) and size about 0.44.
                var dust = new DustParticleOptions(
                        new Vector3f(0.95f * fade + 0.05f, 0.95f * fade + 0.05f, fade),
                        0.4f + 0.6f * fade);
                for (GridPos p : f.ring) {
                    f.level.sendParticles(dust, p.x() + 0.5, f.y, p.z() + 0.5, 1, 0.2, 0.0, 0.2, 0.0);
                }
            }
            if (++f.age >= TICKS) it.remove();
        }
    }
}
