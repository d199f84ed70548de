// Stand-in for Minecraft (not the real library): a player, holding items in an inventory, with the messages it was shown.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final List<Component> messages = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override
    public Component getName() { return Component.literal(profile.getName()); }

    @Override
    public double getEyeY() { return getY() + 1.62; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Within reach of the block (4.5 blocks from the eyes, plus the margin). */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        double dx = Math.max(0, Math.max(pos.getX() - getX(), getX() - pos.getX() - 1));
        double dy = Math.max(0, Math.max(pos.getY() - getEyeY(), getEyeY() - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - getZ(), getZ() - pos.getZ() - 1));
        double reach = 4.5 + margin;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /** Throws the stack from the eyes along the look; the thrower can't pick it up for two seconds. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        Vec3 look = getLookAngle().scale(0.3);
        item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        item.setPickUpDelay(40);
        item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    /** Shows the message on this player's screen, over the hotbar or in chat; what it was shown stays readable. */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Everything this player was shown, action bar and chat alike, oldest first. */
    public List<Component> getMessages() { return messages; }
}
