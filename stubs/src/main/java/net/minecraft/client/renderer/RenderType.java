// Stand-in for Minecraft (not the real library): a kind of geometry to draw; carries nothing here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    public static RenderType gui() {
        return new RenderType();
    }

    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType();
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType();
    }
}
