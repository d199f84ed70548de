// Stand-in for Minecraft (not the real library): the named values a loot roll can be given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    public record Param<T>(String name) {}

    public static final Param<Vec3> ORIGIN = new Param<>("origin");

    private LootContextParams() {}
}
