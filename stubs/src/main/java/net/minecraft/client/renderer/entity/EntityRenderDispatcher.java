// Stand-in for Minecraft (not the real library): the camera that entity renderers face.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf camera = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return camera;
    }
}
