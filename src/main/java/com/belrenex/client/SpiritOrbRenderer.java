/*
 * Renders an entity as stacked camera-facing sprites under the eyes render type: two pulsing halo
 * layers, a steady core and, optionally, WISPS small sprites circling the center. Size, wisps,
 * vertical lift and both colors are fixed for each renderer instance. All motion comes from the
 * entity's tick count plus the partial tick, offset by a per-entity phase so that nearby spirits
 * do not move in step. Every sprite pushes its own pose, turns to face the camera and pops,
 * leaving the caller's pose stack as it was.
 */
package com.belrenex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.belrenex.BelreNex;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Draws a spirit as camera-facing glow sprites: a pulsing halo, an inner corona, a bright core,
 * and optionally wisps circling it.
 */
public class SpiritOrbRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = BelreNex.id("textures/entity/spirit_orb.png");

    /** Halo and core colors: teal is the default, amber an alternative palette. */
    public static final int TEAL_HALO = 0x7FE8DA, TEAL_CORE = 0xE6FFFA;
    public static final int AMBER_HALO = 0xF0A040, AMBER_CORE = 0xFFF1D6;
    private static final int WISPS = 3;

    private final float size;
    private final boolean wisps;
    private final float lift;
    private final int halo, core;

    public SpiritOrbRenderer(EntityRendererProvider.Context context, float size, boolean wisps, float lift) {
        this(context, size, wisps, lift, TEAL_HALO, TEAL_CORE);
    }

    public SpiritOrbRenderer(EntityRendererProvider.Context context, float size, boolean wisps, float lift,
                             int halo, int core) {
        super(context);
        this.halo = halo;
        this.core = core;
        this.size = size;
        this.wisps = wisps;
        this.lift = lift;
        // No shadow is drawn under the orb.
        this.shadowRadius = 0f;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float t = entity.tickCount + partialTick;
        // Entity ids give 17 possible phase offsets. For example, id 20 gives 20 % 17 = 3, and 3 ×
        // 0.37 = 1.11.
        float phase = (entity.getId() % 17) * 0.37f;
        // The two sine terms keep the pulse between 0.88 and 1.12.
        float pulse = 1f + 0.08f * Mth.sin(t * 0.25f + phase) + 0.04f * Mth.sin(t * 0.9f + phase);
        VertexConsumer vc = buffers.getBuffer(RenderType.eyes(TEXTURE));

        pose.pushPose();
        // Only orbs with wisps bob up and down, by up to 0.08 blocks.
        pose.translate(0, lift + (wisps ? Mth.sin(t * 0.08f + phase) * 0.08f : 0f), 0);
        sprite(pose, vc, 0, 0, 0, size * 1.6f * pulse, halo, 0.55f);   // outer halo
        sprite(pose, vc, 0, 0, 0, size * 0.75f * pulse, halo, 0.9f);   // inner corona
        sprite(pose, vc, 0, 0, 0, size * 0.38f, core, 1f);             // core, does not pulse

        if (wisps) {
            for (int i = 0; i < WISPS; i++) {
                // Three wisps are spaced 2π/3 apart on a circle of radius 0.85 × size. Each one
                // bobs by up to 0.3 × size, with its own offset of i × 2.1.
                float angle = t * 0.12f + phase + i * Mth.TWO_PI / WISPS;
                float radius = size * 0.85f;
                float y = Mth.sin(t * 0.2f + i * 2.1f) * size * 0.3f;
                sprite(pose, vc, Mth.cos(angle) * radius, y, Mth.sin(angle) * radius,
                        size * 0.28f, core, 0.8f);
            }
        }
        pose.popPose();
        // The base renderer runs after the pop, so its own drawing uses the unlifted pose.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /** One camera-facing quad; color is pre-scaled because the eyes pipeline ignores vertex light. */
    private void sprite(PoseStack pose, VertexConsumer vc, float x, float y, float z,
                        float diameter, int rgb, float brightness) {
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        pose.scale(diameter, diameter, diameter);
        PoseStack.Pose p = pose.last();
        // Brightness scales each channel. For example, a halo red of 0x7F at 0.55 gives 69.
        int r = (int) ((rgb >> 16 & 0xFF) * brightness);
        int g = (int) ((rgb >> 8 & 0xFF) * brightness);
        int b = (int) ((rgb & 0xFF) * brightness);
        // The unit quad spans -0.5 to 0.5 before the diameter scale. v is 1 at the bottom so the
        // texture stays upright.
        vertex(vc, p, -0.5f, -0.5f, 0f, 1f, r, g, b);
        vertex(vc, p, 0.5f, -0.5f, 1f, 1f, r, g, b);
        vertex(vc, p, 0.5f, 0.5f, 1f, 0f, r, g, b);
        vertex(vc, p, -0.5f, 0.5f, 0f, 0f, r, g, b);
        pose.popPose();
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float u, float v,
                               int r, int g, int b) {
        // Every vertex is opaque and full bright.
        vc.addVertex(p, x, y, 0f).setColor(r, g, b, 0xFF).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(p, 0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
