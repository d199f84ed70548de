// Stand-in for NeoForge (not the real library): mod-bus event posted once per registry to fill it.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        Registry<?> r = BuiltInRegistries.byKey(registryKey);
        if (r == null && registryKey.equals(NeoForgeRegistries.Keys.ATTACHMENT_TYPES)) r = NeoForgeRegistries.ATTACHMENT_TYPES;
        if (r == null) throw new IllegalStateException("No registry " + registryKey.location());
        return r;
    }

    /** The host's part: fills the registries in dependency order (blocks before items and block entities), then any other registry a DeferredRegister named. */
    public static void postAll(IEventBus modBus) {
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>(List.of(Registries.BLOCK,
                Registries.DATA_COMPONENT_TYPE, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.ENTITY_TYPE));
        keys.addAll(DeferredRegister.KEYS);
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
    }
}
