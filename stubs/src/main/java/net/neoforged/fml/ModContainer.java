// Stand-in for NeoForge (not the real library): a loaded mod and its configs, read from the server config file.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfigSpec, ModConfig.Type> configs = new LinkedHashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(spec, type);
    }

    /**
     * The host's part: loads every config of this type from {@code serverconfig/<modid>-server.toml} under the working
     * directory, where that file is there; each value is read at its path, and one the file lacks takes its default.
     */
    public void loadConfigs(ModConfig.Type type) {
        Path file = Path.of("serverconfig", modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        UnmodifiableConfig toml = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
        configs.forEach((spec, t) -> {
            if (t == type) spec.load(toml::get);
        });
    }
}
