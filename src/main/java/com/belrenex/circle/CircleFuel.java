package com.belrenex.circle;

import com.belrenex.core.circle.Fuel;
import com.belrenex.item.DiamondGunpowderItem;
import com.belrenex.registry.ModItems;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;

/**
 * The fuel lying in a ring: plain gunpowder, burnt by count, and diamond
 * gunpowder, drawn on by charge.
 */
final class CircleFuel {
    /** Tag on diamond gunpowder that has already been drawn on. */
    static final String SPENT = "belrenex_spent";

    /**
     * Both lists are snapshots taken at construction, so items that arrive later are neither
     * counted nor spent.
     */
    private final java.util.List<ItemEntity> plain;
    private final java.util.List<ItemEntity> diamond;

    CircleFuel(final McCastWorld circle, final boolean includeSpent, final boolean includeDiamond) {
        final var items = circle.itemsInCircle();
        this.plain = items.stream().filter(i -> i.getItem().is(Items.GUNPOWDER)).toList();
        // Diamond gunpowder with charges left, only when allowed, and spent ones
        // only when asked for.
        this.diamond = !includeDiamond ? java.util.List.of()
                : items.stream()
                        .filter(i -> isDiamondGunpowder(i.getItem()) && DiamondGunpowderItem.charges(i.getItem()) > 0
                                && (includeSpent || !i.getTags().contains(SPENT)))
                        .toList();
    }

    static boolean isDiamondGunpowder(final net.minecraft.world.item.ItemStack stack) {
        return stack.is(ModItems.DIAMOND_GUNPOWDER.get());
    }

    static boolean isFuel(final net.minecraft.world.item.ItemStack stack) {
        return stack.is(Items.GUNPOWDER) || isDiamondGunpowder(stack);
    }

    /** Plain gunpowder, by count. */
    int plainCount() {
        return plain.stream().mapToInt(i -> i.getItem().getCount()).sum();
    }

    /** Remaining charges, one entry per diamond gunpowder item. */
    private java.util.List<Integer> charges() {
        return diamond.stream().map(i -> DiamondGunpowderItem.charges(i.getItem())).toList();
    }

    int available() {
        return Fuel.available(plainCount(), charges());
    }

    /** @return true iff the fuel was there to spend. */
    boolean spend(final int amount, final boolean markSpent) {
        // A null draw means the amount is not covered; in that case nothing is shrunk or tagged.
        final var draw = Fuel.spend(plainCount(), charges(), amount);
        if (draw == null)
            return false;
        apply(draw, markSpent);
        return true;
    }

    /**
     * A fizzle still burns fuel.
     *
     * @return the plain gunpowder burnt
     */
    int fizzle(final int cost, final boolean markSpent) {
        // Unlike spend, a fizzle always produces a draw, even when the fuel is short of the cost.
        final var draw = Fuel.fizzle(plainCount(), charges(), cost);
        apply(draw, markSpent);
        return draw.plain();
    }

    private void apply(final Fuel.Draw draw, final boolean markSpent) {
        // Plain gunpowder is taken in list order, and any entity emptied this way is discarded.
        int plainLeft = draw.plain();
        for (final var e : plain) {
            if (plainLeft <= 0)
                break;
            final int take = Math.min(plainLeft, e.getItem().getCount());
            e.getItem().shrink(take);
            plainLeft -= take;
            if (e.getItem().isEmpty())
                e.discard();
        }
        for (int i = 0; i < diamond.size(); i++) {
            // The draw's charges match the diamond list index for index, because charges() walks
            // that same list in order.
            final int take = draw.charges().get(i);
            if (take <= 0)
                continue;
            final var e = diamond.get(i);
            // A fresh copy is passed to setItem instead of editing the stack in place, so the
            // change goes through the entity's synced data.
            final var stack = e.getItem().copy();
            DiamondGunpowderItem.setCharges(stack, DiamondGunpowderItem.charges(stack) - take);
            e.setItem(stack);
            // Diamond gunpowder that was drawn on is marked as spent.
            if (markSpent)
                e.addTag(SPENT);
        }
    }
}
