package com.belrenex.scroll;

import com.belrenex.core.circle.Fuel;
import com.belrenex.item.DiamondGunpowderItem;
import com.belrenex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A player's loose gunpowder and diamond gunpowder charges, as one pool a spell can spend
 * from. The diamond gunpowder slots are collected once, when this is created.
 */
final class InventoryFuel {
    private final Player player;
    private final Inventory inventory;
    /**
     * Holds the inventory indices of the diamond gunpowder stacks. charges() reports in this
     * order, and spend() matches draw.charges() to it by position.
     */
    private final List<Integer> diamondSlots = new ArrayList<>();

    InventoryFuel(Player player) {
        this.player = player;
        this.inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            // Empty diamond gunpowder is left out, so it never takes part in a spend.
            if (s.is(ModItems.DIAMOND_GUNPOWDER.get()) && DiamondGunpowderItem.charges(s) > 0) {
                diamondSlots.add(i);
            }
        }
    }

    private int plain() {
        return inventory.countItem(Items.GUNPOWDER);
    }

    /**
     * Charges are read from the slots on every call. Fuel sees them in the same order as
     * diamondSlots.
     */
    private List<Integer> charges() {
        return diamondSlots.stream()
                .map(i -> DiamondGunpowderItem.charges(inventory.getItem(i)))
                .toList();
    }

    int available() {
        return Fuel.available(plain(), charges());
    }

    /** Take {@code amount} units from plain gunpowder and diamond charges; false if the pool can't cover it. */
    boolean spend(int amount) {
        // Fuel.spend decides how much comes from plain gunpowder and how much from each diamond
        // slot. On null nothing is taken.
        var draw = Fuel.spend(plain(), charges(), amount);
        if (draw == null) return false;
        if (draw.plain() > 0) {
            inventory.clearOrCountMatchingItems(
                    s -> s.is(Items.GUNPOWDER), draw.plain(), player.inventoryMenu.getCraftSlots());
        }
        for (int i = 0; i < diamondSlots.size(); i++) {
            int take = draw.charges().get(i);
            if (take > 0) {
                // The stack is changed on a copy and written back with setItem, so the change goes
                // through the inventory.
                var s = inventory.getItem(diamondSlots.get(i)).copy();
                DiamondGunpowderItem.setCharges(s, DiamondGunpowderItem.charges(s) - take);
                inventory.setItem(diamondSlots.get(i), s);
            }
        }
        return true;
    }
}
