// Stand-in for Blaze3D (not the real library): takes vertices and drops them.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Each method ignores its arguments and returns this, whereas Minecraft's consumers record every
 * vertex.
 */
public interface VertexConsumer {
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return this; }

    default VertexConsumer setColor(int argb) { return this; }

    default VertexConsumer setColor(int r, int g, int b, int a) { return this; }

    default VertexConsumer setUv(float u, float v) { return this; }

    default VertexConsumer setOverlay(int overlay) { return this; }

    default VertexConsumer setLight(int light) { return this; }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
