// Stand-in for Minecraft (not the real library): a ray to trace through blocks.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from, to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Fluid fluid() { return fluid; }

    /** Which block shapes stop the ray: with full-cube shapes here, both mean blocks with collision. */
    public enum Block { COLLIDER, OUTLINE }

    /** Whether fluids stop the ray. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
