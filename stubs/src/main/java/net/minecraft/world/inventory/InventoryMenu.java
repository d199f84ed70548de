// Stand-in for Minecraft (not the real library): a player's inventory screen, here only its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu {
    private final ItemStack[] craft = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private final Container craftSlots = new Container() {
        public int getContainerSize() { return craft.length; }

        public ItemStack getItem(int slot) { return craft[slot]; }

        public ItemStack removeItem(int slot, int count) { return craft[slot].split(count); }

        public void setItem(int slot, ItemStack stack) { craft[slot] = stack; }

        public void setChanged() {}
    };

    public Container getCraftSlots() { return craftSlots; }
}
