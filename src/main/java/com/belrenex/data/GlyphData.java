package com.belrenex.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.belrenex.BelreNex;
import com.belrenex.core.ReferenceMap;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphRegistry;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Server-side holder for the current glyph registry and reference map, swapped
 * in whole on datapack reload.
 */
public final class GlyphData {

    /**
     * Both holders are replaced whole on reload, so readers get the old object or the new one,
     * never a half-built one.
     */
    private static volatile GlyphRegistry registry = new GlyphRegistry();
    private static volatile ReferenceMap references = new ReferenceMap();

    private GlyphData() {}

    public static GlyphRegistry registry() {
        return registry;
    }

    public static ReferenceMap references() {
        return references;
    }

    /**
     * The glyph id for a file: the bare path under the belrenex namespace, or
     * the full id for one from another namespace.
     */
    static String glyphId(ResourceLocation file) {
        // E.g. belrenex:fire → "fire", but othermod:fire → "othermod:fire".
        return file.getNamespace().equals("belrenex") ? file.getPath() : file.toString();
    }

    /** Loads data/<namespace>/glyphs/*.json into a fresh registry on each reload. */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        public Loader() {
            super(new Gson(), "glyphs");
        }

        @Override
        protected void apply(
                Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler
        ) {
            GlyphRegistry fresh = new GlyphRegistry();
            // The TreeMap sorts by resource location, so registration order is the same on every
            // reload whatever the incoming map's order.
            for (var e : new TreeMap<>(files).entrySet()) {
                try {
                    // A bad file is logged and skipped, and the remaining files still load.
                    fresh.register(GlyphDef.fromJson(glyphId(e.getKey()), e.getValue().getAsJsonObject()));
                } catch (RuntimeException ex) {
                    BelreNex.LOGGER.error("Skipping bad glyph file {}: {}", e.getKey(), ex.getMessage());
                }
            }
            // Published only after every file has been tried, so readers never see a partly filled
            // registry.
            registry = fresh;
            BelreNex.LOGGER.info("Loaded {} glyphs", fresh.all().size());
        }
    }

    /** Loads data/<namespace>/references/* into a fresh reference map on each reload. */
    public static final class ReferenceLoader extends SimpleJsonResourceReloadListener {
        public ReferenceLoader() {
            super(new Gson(), "references");
        }

        @Override
        protected void apply(
                Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler
        ) {
            ReferenceMap fresh = new ReferenceMap();
            // Sorted as with glyphs, so files are added in a stable order.
            for (var e : new TreeMap<>(files).entrySet()) {
                try {
                    fresh.addJson(e.getValue().getAsJsonObject());
                } catch (RuntimeException ex) {
                    BelreNex.LOGGER.error("Skipping bad reference file {}: {}", e.getKey(), ex.getMessage());
                }
            }
            // Swapped in after all files, like the registry.
            references = fresh;
        }
    }
}
