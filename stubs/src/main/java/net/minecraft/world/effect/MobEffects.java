// Stand-in for Minecraft (not the real library): the vanilla status effects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", 0x33EBFF, 0);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", 0x8BAFE0, 0);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", 0xFFC700, 0);
    public static final Holder<MobEffect> HEAL = register("instant_health", 0xF82423, 4);
    public static final Holder<MobEffect> HARM = register("instant_damage", 0xA9656A, -6);
    public static final Holder<MobEffect> JUMP = register("jump_boost", 0xFDFF84, 0);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", 0xCD5CAB, 0);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", 0x9146F0, 0);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", 0xFF9900, 0);
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", 0x98DAC0, 0);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", 0xF6F6F6, 0);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", 0xC2FF66, 0);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", 0x484D48, 0);
    public static final Holder<MobEffect> POISON = register("poison", 0x87A363, 0);
    public static final Holder<MobEffect> GLOWING = register("glowing", 0x94A061, 0);
    public static final Holder<MobEffect> LEVITATION = register("levitation", 0xCEFFFF, 0);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", 0xF3CFB9, 0);

    private MobEffects() {}

    private static Holder<MobEffect> register(String name, int color, float instantHealth) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name),
                new MobEffect(color, instantHealth));
    }
}
