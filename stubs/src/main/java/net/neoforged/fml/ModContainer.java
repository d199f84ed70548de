// Stand-in for NeoForge (not the real library): a loaded mod and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfigSpec> specs = new ArrayList<>();
    private final List<ModConfig.Type> types = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        types.add(type);
        specs.add(spec);
    }

    /** The host's part: loads every config of this type with its defaults. */
    public void loadConfigs(ModConfig.Type type) {
        for (int i = 0; i < specs.size(); i++) if (types.get(i) == type) specs.get(i).loadDefaults();
    }
}
