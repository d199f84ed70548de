package com.belrenex.core.spell;

import java.util.List;

/**
 * Where a spell may take materials from. Each list below is the order one kind of use looks in.
 */
public enum MaterialSource {
    /** The casting circle itself. */
    CIRCLE,
    /** The caster's own inventory. */
    INVENTORY,
    /** Chests. */
    CHESTS;

    /**
     * Blocks come from the circle first, then the inventory, then chests.
     */
    public static final List<MaterialSource> PLACE_BLOCK = List.of(CIRCLE, INVENTORY, CHESTS);

    /** A summon looks in the caster's inventory first and the circle last. */
    public static final List<MaterialSource> SUMMON_ITEM = List.of(INVENTORY, CHESTS, CIRCLE);

    /** A liquid is drawn from the circle and from nowhere else. */
    public static final List<MaterialSource> CREATE_LIQUID = List.of(CIRCLE);

    /**
     * Items that are used never come from the circle.
     */
    public static final List<MaterialSource> USE_ITEM = List.of(INVENTORY, CHESTS);

    public static final List<MaterialSource> FETCH_ITEM = List.of(CHESTS);
}
