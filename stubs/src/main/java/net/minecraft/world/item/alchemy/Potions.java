// Stand-in for Minecraft (not the real library): the vanilla potions.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    /**
     * Only the base potions; vanilla also registers awkward, mundane, thick, turtle master, the
     * long_ and strong_ variants and more, none of which exist here.
     */
    public static final Holder<Potion> WATER = register("water", new Potion());
    public static final Holder<Potion> NIGHT_VISION = register("night_vision", MobEffects.NIGHT_VISION, 3600, 0);
    public static final Holder<Potion> INVISIBILITY = register("invisibility", MobEffects.INVISIBILITY, 3600, 0);
    public static final Holder<Potion> LEAPING = register("leaping", MobEffects.JUMP, 3600, 0);
    public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance", MobEffects.FIRE_RESISTANCE, 3600, 0);
    public static final Holder<Potion> SWIFTNESS = register("swiftness", MobEffects.MOVEMENT_SPEED, 3600, 0);
    public static final Holder<Potion> SLOWNESS = register("slowness", MobEffects.MOVEMENT_SLOWDOWN, 1800, 0);
    public static final Holder<Potion> WATER_BREATHING = register("water_breathing", MobEffects.WATER_BREATHING, 3600, 0);
    public static final Holder<Potion> HEALING = register("healing", MobEffects.HEAL, 1, 0);
    public static final Holder<Potion> HARMING = register("harming", MobEffects.HARM, 1, 0);
    public static final Holder<Potion> POISON = register("poison", MobEffects.POISON, 900, 0);
    public static final Holder<Potion> REGENERATION = register("regeneration", MobEffects.REGENERATION, 900, 0);
    public static final Holder<Potion> STRENGTH = register("strength", MobEffects.DAMAGE_BOOST, 3600, 0);
    public static final Holder<Potion> WEAKNESS = register("weakness", MobEffects.WEAKNESS, 1800, 0);
    public static final Holder<Potion> SLOW_FALLING = register("slow_falling", MobEffects.SLOW_FALLING, 1800, 0);

    private Potions() {}

    private static Holder<Potion> register(String name, Holder<MobEffect> effect, int duration, int amplifier) {
        return register(name, new Potion(new MobEffectInstance(effect, duration, amplifier)));
    }

    private static Holder<Potion> register(String name, Potion potion) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion);
    }
}
