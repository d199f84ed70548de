// Stand-in for Minecraft (not the real library): a hopper's 5 slots, passing one item down every 8 ticks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    private int cooldown;

    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.HOPPER, pos, state, 5); }

    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) return;
        hopper.cooldown = 0;
        // Pushes only into a block entity directly below and never pulls items in, unlike
        // Minecraft's hopper, which pushes where it faces and also draws from above.
        if (!(level.getBlockEntity(pos.below()) instanceof Container below)) return;
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            ItemStack stack = hopper.getItem(i);
            if (stack.isEmpty()) continue;
            if (addItem(hopper, below, stack.copyWithCount(1), Direction.DOWN).isEmpty()) {
                stack.shrink(1);
                hopper.setChanged();
                hopper.cooldown = 8;
                return;
            }
        }
    }

    /** Fills free or matching slots of {@code to} in slot order; returns what did not fit. */
    public static ItemStack addItem(@Nullable Container from, Container to, ItemStack stack, @Nullable Direction side) {
        int before = stack.getCount();
        for (int i = 0; i < to.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack here = to.getItem(i);
            if (here.isEmpty()) {
                to.setItem(i, stack);
                stack = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(here, stack)) {
                int n = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(n);
                stack.shrink(n);
            }
        }
        if (stack.getCount() != before) to.setChanged();
        return stack;
    }
}
