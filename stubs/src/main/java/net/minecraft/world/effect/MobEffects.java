// Stand-in for Minecraft (not the real library): the vanilla status effects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, where speed, strength, slowness and others carry attribute modifiers, each
 * lasting effect here does nothing; only instant health and instant damage act, through the
 * amounts given.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", 0);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", 0);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", 0);
    public static final Holder<MobEffect> HEAL = register("instant_health", 4);
    public static final Holder<MobEffect> HARM = register("instant_damage", -6);
    public static final Holder<MobEffect> JUMP = register("jump_boost", 0);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", 0);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", 0);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", 0);
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", 0);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", 0);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", 0);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", 0);
    public static final Holder<MobEffect> POISON = register("poison", 0);
    public static final Holder<MobEffect> GLOWING = register("glowing", 0);
    public static final Holder<MobEffect> LEVITATION = register("levitation", 0);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", 0);

    private MobEffects() {}

    private static Holder<MobEffect> register(String name, float instantHealth) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name),
                new MobEffect(instantHealth));
    }
}
