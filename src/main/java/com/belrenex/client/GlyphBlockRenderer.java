/*
 * Renders a glyph block entity every frame. The world mask picks which grid segments to draw, and
 * each one becomes a flat textured quad at HEIGHT. A binding, if present, adds a flat item icon.
 * For 40 ticks after a cast, computed from the entity's last cast tick against the level's game
 * time, the color brightens toward white, the lines widen and the light is forced to full. iconFor
 * maps each binding kind to an item stack, falling back to an empty stack or a name tag when an id
 * does not resolve.
 */
package com.belrenex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.belrenex.BelreNex;
import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.circle.PotionBinding;
import com.belrenex.core.Binding;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Block;

/**
 * Draws a glyph as colored line segments lying flat on the floor, just above y=0, and, when the
 * glyph has a binding, a small icon of the bound thing.
 */
public class GlyphBlockRenderer implements BlockEntityRenderer<GlyphBlockEntity> {
    private static final ResourceLocation TEXTURE = BelreNex.id("textures/block/chalk_line.png");
    /**
     * Lines sit this far above the block floor. The binding icon is placed 0.01 higher so the two
     * never share a plane.
     */
    private static final float HEIGHT = 0.015f;
    private static final float WIDTH = 0.06f;       // ~1px line on the 16px tile
    /**
     * With grid coordinates 0 to 4, as on the draw screen's 5x5 grid, dots fall at 0.1 through
     * 0.9, which leaves an equal margin on both sides.
     */
    private static final float CELL = 0.2f;         // spacing of the grid dots in blocks
    // Chalk never drops below this block-light level.
    private static final int MIN_GLOW = 9;
    private static final float CAST_GLOW_TICKS = 40f;   // 2 seconds

    public GlyphBlockRenderer(BlockEntityRendererProvider.Context context) {}

    /** 1f right after a cast, fading to 0f over {@link #CAST_GLOW_TICKS}. */
    private static float castGlow(GlyphBlockEntity be, float partialTick) {
        // A last cast tick of 0 counts as no recorded cast. A block entity with no level also gets
        // no glow.
        if (be.lastCastTick() == 0L || be.getLevel() == null) return 0f;
        float age = (be.getLevel().getGameTime() - be.lastCastTick()) + partialTick;
        // A cast tick ahead of the game time gives a negative age and no glow. For example, age 10
        // gives 1 - 10/40 = 0.75.
        if (age < 0f || age > CAST_GLOW_TICKS) return 0f;
        return 1f - age / CAST_GLOW_TICKS;
    }

    @Override
    public void render(GlyphBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        GlyphMask mask = be.worldMask();
        // With an empty mask nothing is drawn, and that includes the binding icon.
        if (mask.isEmpty()) {
            return;
        }
        float glow = castGlow(be, partialTick);
        int rgb = be.color().rgb();
        int r = lerp(rgb >> 16 & 0xFF, glow);
        int g = lerp(rgb >> 8 & 0xFF, glow);
        int b = lerp(rgb & 0xFF, glow);
        // While glowing, the light is full bright. Otherwise block light is raised to at least
        // MIN_GLOW and sky light is kept as it was.
        int light = glow > 0f
                ? LightTexture.FULL_BRIGHT
                : LightTexture.pack(Math.max(LightTexture.block(packedLight), MIN_GLOW), LightTexture.sky(packedLight));
        // At full glow the width is 0.06 × 1.8 = 0.108.
        float width = WIDTH * (1f + glow * 0.8f);

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (int s = 0; s < GlyphGrid.SEGMENT_COUNT; s++) {
            if (!mask.has(s)) continue;
            int[] endpoints = GlyphGrid.endpoints(s);
            // The first grid dot sits 0.1 in from the block corner.
            float x1 = 0.1f + endpoints[0] * CELL;
            float z1 = 0.1f + endpoints[1] * CELL;
            float x2 = 0.1f + endpoints[2] * CELL;
            float z2 = 0.1f + endpoints[3] * CELL;
            float dx = x2 - x1, dz = z2 - z1;
            float len = (float) Math.sqrt(dx * dx + dz * dz);
            float nx = -dz / len * width / 2, nz = dx / len * width / 2;   // normal to the line, on the floor
            // Extend each end along the line by half the width so segments meeting at a dot overlap
            // instead of leaving a notch.
            float ex = dx / len * width / 2, ez = dz / len * width / 2;
            x1 -= ex; z1 -= ez; x2 += ex; z2 += ez;
            // u runs along the line, v across it.
            vertex(vc, pose, x1 + nx, z1 + nz, 0f, 0f, r, g, b, light);
            vertex(vc, pose, x2 + nx, z2 + nz, 1f, 0f, r, g, b, light);
            vertex(vc, pose, x2 - nx, z2 - nz, 1f, 1f, r, g, b, light);
            vertex(vc, pose, x1 - nx, z1 - nz, 0f, 1f, r, g, b, light);
        }

        // A glyph with a binding shows the bound thing as a small icon on the floor.
        if (be.binding() != null) {
            // The icon gets the same light as the lines, so it also lights up during a cast glow.
            renderBindingIcon(be, poseStack, buffers, light);
        }
    }

    /**
     * Moves a channel up to 70% of the way to 255. For example, 100 at glow 1 gives 100 + 155 ×
     * 0.7 = 208 after truncation, while glow 0 leaves the channel unchanged.
     */
    private static int lerp(int channel, float glow) {
        return (int) (channel + (255 - channel) * glow * 0.7f);
    }

    private static void renderBindingIcon(GlyphBlockEntity be, PoseStack pose, MultiBufferSource buffers, int light) {
        ItemStack icon = iconFor(be.binding());
        // An unresolved binding draws nothing. The push and pop pair keeps the icon's transform
        // out of the caller's pose stack.
        if (icon.isEmpty()) return;
        pose.pushPose();
        pose.translate(0.86, HEIGHT + 0.01, 0.86); // near the corner of the block
        pose.mulPose(Axis.XP.rotationDegrees(90f)); // lay the item flat on the floor
        pose.scale(0.24f, 0.24f, 0.24f);
        // The GUI display context draws the item as its flat inventory icon, which the rotation
        // above lays on the floor.
        Minecraft.getInstance().getItemRenderer().renderStatic(icon, ItemDisplayContext.GUI, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, be.getLevel(), 0);
        pose.popPose();
    }

    /** Custom potions become plain potions carrying their contents. */
    private static ItemStack customPotionIcon(String bindingId) {
        ClientLevel level = Minecraft.getInstance().level;
        PotionContents contents = level == null ? null
                : PotionBinding.contents(bindingId, level.registryAccess());
        // With no client level, or no contents returned for the id, the icon is a plain potion.
        if (contents == null) {
            return new ItemStack(Items.POTION);
        }
        ItemStack icon = new ItemStack(Items.POTION);
        icon.set(DataComponents.POTION_CONTENTS, contents);
        return icon;
    }

    static ItemStack iconFor(Binding binding) {
        // A leading '#' is stripped before parsing, but the original string is checked again
        // below, so only BLOCK treats the id as a tag. tryParse gives null for a malformed id.
        String raw = binding.id().startsWith("#") ? binding.id().substring(1) : binding.id();
        ResourceLocation id = ResourceLocation.tryParse(raw);
        return switch (binding.kind()) {
            case ITEM -> id == null ? ItemStack.EMPTY
                    : new ItemStack(BuiltInRegistries.ITEM.get(id));
            case BLOCK -> {
                if (id == null) yield ItemStack.EMPTY;
                // For a block tag, the tag's first block becomes the icon. An unknown or empty tag
                // gives null and therefore an empty stack.
                Block block = binding.id().startsWith("#")
                        ? BuiltInRegistries.BLOCK.getTag(TagKey.create(Registries.BLOCK, id))
                                .flatMap(tag -> tag.stream().findFirst()).map(Holder::value).orElse(null)
                        : BuiltInRegistries.BLOCK.get(id);
                yield block == null ? ItemStack.EMPTY : new ItemStack(block.asItem());
            }
            case ENTITY_TYPE -> {
                // Unregistered entity types, and types with no spawn egg, are shown as a name tag.
                if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    yield new ItemStack(Items.NAME_TAG);
                }
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
                SpawnEggItem egg = SpawnEggItem.byId(type);
                yield new ItemStack(egg != null ? egg : Items.NAME_TAG);
            }
            // An id starting with '{' is read as inline potion contents and skips the registry.
            // Otherwise the registered potion is used, and an unknown id gives an empty stack.
            case POTION -> binding.id().startsWith("{") ? customPotionIcon(binding.id())
                    : id == null ? ItemStack.EMPTY
                    : BuiltInRegistries.POTION.getHolder(id)
                            .map(holder -> PotionContents.createItemStack(Items.POTION, holder))
                            .orElse(ItemStack.EMPTY);
            // SCROLL and POSITION ignore the id and always show a fixed item.
            case SCROLL -> new ItemStack(ModItems.WRITTEN_SCROLL.get());
            case POSITION -> new ItemStack(Items.COMPASS);
        };
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float z, float u, float v,
                               int r, int g, int b, int light) {
        // Every vertex is opaque, and its normal points straight up because each quad lies flat on
        // the floor.
        vc.addVertex(pose, x, HEIGHT, z).setColor(r, g, b, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0f, 1f, 0f);
    }
}
