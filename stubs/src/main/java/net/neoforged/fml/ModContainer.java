// Stand-in for NeoForge (not the real library): a loaded mod and its configs.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Map<ModConfigSpec, ModConfig.Type> configs = new LinkedHashMap<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(spec, type);
    }

    /** The host's part: loads every config of this type with its defaults. */
    public void loadConfigs(ModConfig.Type type) {
        configs.forEach((spec, t) -> {
            if (t == type) spec.loadDefaults();
        });
    }
}
