package com.belrenex.core.circle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Where a spell's gunpowder comes from: plain fuel plus charges held in slots, in one ledger. Planned before anything
 * is touched so a cast that cannot afford its whole cost spends nothing.
 */
public final class Fuel {

    public static final int DIAMOND_CHARGES = 25;

    /** What the plan takes, for the caster to write back into their real slots. */
    public record Draw(int plain, List<Integer> charges) {
        public Draw {
            // Copied so that later changes to the caller's list do not alter the plan.
            charges = List.copyOf(charges);
        }
    }

    private Fuel() {
    }

    public static int available(int plain, List<Integer> charges) {
        return plain + charges.stream().mapToInt(Integer::intValue).sum();
    }

    /** Plan spending exactly {@code amount}, or null if that is not possible. */
    public static Draw spend(int plain, List<Integer> charges, int amount) {
        // Checking first guarantees the charges cover whatever plain fuel cannot, so an
        // unaffordable cast spends nothing.
        if (available(plain, charges) < amount) {
            return null;
        }
        // Plain fuel goes first. For example, plain 3, charges [10, 4] and amount 9: 3 comes from
        // plain, then 4 from the emptier slot and 2 from the other, giving [2, 4].
        int fromPlain = Math.min(plain, amount);
        return new Draw(fromPlain, fromCharges(charges, amount - fromPlain));
    }

    /** What a fizzle takes: all plain fuel, and charges up to the rest of the cost. */
    public static Draw fizzle(int plain, List<Integer> charges, int cost) {
        // A fizzle takes all plain fuel, even beyond the cost. Charges pay only the shortfall and
        // may fall short without failing.
        return new Draw(plain, fromCharges(charges, Math.max(0, cost - plain)));
    }

    private static List<Integer> fromCharges(List<Integer> charges, int amount) {
        // Indexed like charges, with zero for slots left untouched.
        List<Integer> taken = new ArrayList<>(charges.stream().map(c -> 0).toList());
        // Drain the emptiest slot first.
        List<Integer> order = IntStream.range(0, charges.size())
            .boxed()
            .sorted(Comparator.comparingInt(charges::get))
            .toList();
        // The sort is stable, so slots with equal charge drain in index order.
        for (int i : order) {
            if (amount <= 0) {
                break;
            }
            int take = Math.min(amount, charges.get(i));
            taken.set(i, take);
            amount -= take;
        }
        return taken;
    }
}
