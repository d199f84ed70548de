// Stand-in for Minecraft (not the real library): something that reloads from the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void onReload(ResourceManager manager);
}
