// Stand-in for Minecraft (not the real library): an entity with health, effects, attributes and hands.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    private int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).forEach((a, v) -> getAttribute(a).setBaseValue(v));
        health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        // Minecraft does the same removal in its death tick; this stub also skips it for players.
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player))
            remove(RemovalReason.KILLED);
    }

    // Health.

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying()) return false;
        // Only resistance lowers damage in this stub, at 20% per level as in Minecraft; armor,
        // absorption and hurt cooldowns, which Minecraft's hurt applies, are ignored.
        if (hasEffect(MobEffects.DAMAGE_RESISTANCE))
            amount *= Math.max(0, 1 - 0.2f * (getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1));
        setHealth(health - amount);
        return true;
    }

    public int getArmorValue() { return (int) getAttributeValue(Attributes.ARMOR); }

    public boolean isBaby() { return false; }

    /**
     * Always false here, unlike Minecraft, which reports true while a sleeping position is set.
     */
    public boolean isSleeping() { return false; }

    @Override
    public boolean isCurrentlyGlowing() { return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING); }

    // Effects.

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect().value());
        // A weaker or shorter effect is simply refused here, whereas Minecraft can keep a weaker
        // but longer one hidden under the stronger.
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) return false;
        effects.put(effect.getEffect().value(), new MobEffectInstance(effect.getEffect(), effect.getDuration(),
                effect.getAmplifier(), effect.isAmbient(), effect.isVisible()));
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    // Attributes.

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(a.getDefaultValue()));
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    // Hands.

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void stopUsingItem() {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health is saved in this stub; Minecraft also writes effects, attributes and other
        // state.
        tag.putDouble("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = (float) tag.getDouble("Health");
    }
}
