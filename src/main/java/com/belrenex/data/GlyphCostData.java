/*
 * Holds the single gunpowder cost table in a static field that the reload listener replaces and
 * readers fetch through costs(). Until the first reload, or whenever the file is absent, the table
 * is GlyphCosts.NONE; a file that fails to parse leaves the previous table in place.
 */
package com.belrenex.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.belrenex.BelreNex;
import com.belrenex.core.spell.GlyphCosts;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * The gunpowder balance table, read from data/belrenex/balance/glyph_costs.json
 * and exposed as one {@link GlyphCosts}. A server reload swaps it in like any
 * other resource.
 */
public final class GlyphCostData {

    static final ResourceLocation FILE = BelreNex.id("glyph_costs");

    /**
     * Volatile so a table assigned in apply is seen by threads reading costs() without locking.
     */
    private static volatile GlyphCosts costs = GlyphCosts.NONE;

    private GlyphCostData() {}

    public static GlyphCosts costs() {
        return costs;
    }

    public static final class Loader extends SimpleJsonResourceReloadListener {
        public Loader() {
            // This reads every JSON file under the balance directory of all namespaces, but apply
            // only looks at the one whose id equals FILE.
            super(new Gson(), "balance");
        }

        @Override
        protected void apply(
                Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler
        ) {
            JsonElement json = files.get(FILE);
            if (json == null) {
                BelreNex.LOGGER.error("No balance file at data/belrenex/balance/glyph_costs.json; every glyph is free");
                costs = GlyphCosts.NONE;
                return;
            }
            try {
                costs = GlyphCosts.fromJson(json.getAsJsonObject());
                BelreNex.LOGGER.info("Loaded gunpowder costs for {} glyphs", costs.ids().size());
            } catch (RuntimeException e) {
                // Keep the last good table.
                BelreNex.LOGGER.error("The balance file has a mistake, keeping the costs from before: {}", e.getMessage());
            }
        }
    }
}
