// Stand-in for NeoForge (not the real library): config kinds.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type { SERVER }
}
