/*
 * Starts the host world, draws one blue "add" glyph on a stone floor, and checks three things: the
 * block-entity renderer, the ring tint and the creative tab. The renderer is found through the
 * mod's registration for the glyph block-entity type and run into a fake vertex consumer that
 * collects colours. The ring tint and the tab contents are then read straight from the client
 * registries.
 */
package com.belrenex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.data.GlyphData;
import com.belrenex.drawing.GlyphDrawing;
import com.belrenex.item.DiamondGunpowderItem;
import com.belrenex.registry.ModBlockEntities;
import com.belrenex.registry.ModBlocks;
import com.belrenex.registry.ModCreativeTabs;
import com.belrenex.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

class ClientRegistrationsTest {
    @Test
    void theModsRendererTintAndTabReachTheClient() {
        // Sets up the host level and players that every HostExample field below relies on.
        HostExample.start();
        BlockPos floor = new BlockPos(20, 0, 20), target = floor.above();
        // The stone below gives the chalk a sturdy top face, which ChalkBlock requires.
        HostExample.level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        HostExample.player.setPos(20.5, 1, 22.5);
        HostExample.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.chalk(ChalkColor.BLUE).get()));
        // Draws the registered "add" glyph's mask at the target; the test fails here if drawing is
        // refused.
        assertTrue(GlyphDrawing.tryDraw(HostExample.player, target,
                GlyphData.registry().byId("add").orElseThrow().mask(), InteractionHand.MAIN_HAND));
        GlyphBlockEntity glyph = assertInstanceOf(GlyphBlockEntity.class, HostExample.level.getBlockEntity(target));

        // The glyph drawn through the renderer the mod registered for its block-entity type.
        Set<Integer> colours = new HashSet<>();
        // Only setColor is overridden, and it packs each colour as 0xRRGGBB with alpha dropped;
        // for example r=0x12, g=0x34, b=0x56 gives 0x123456.
        VertexConsumer sink = new VertexConsumer() {
            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                colours.add(r << 16 | g << 8 | b);
                return this;
            }
        };
        // The buffer source maps every render type to the same sink, so each vertex colour lands
        // in colours.
        HostExample.renderers.blockEntityRenderer(ModBlockEntities.GLYPH.get())
                .create(new BlockEntityRendererProvider.Context())
                .render(glyph, 0f, new PoseStack(), type -> sink, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        // Set equality means blue is the only colour present, with nothing else mixed in.
        assertEquals(Set.of(ChalkColor.BLUE.rgb()), colours);

        // The ring's tint is its colour.
        assertEquals(ChalkColor.RED.rgb(), HostExample.blockColors.get(ModBlocks.CHALK_RING.get())
                .getColor(ModBlocks.CHALK_RING.get().withColor(ChalkColor.RED), HostExample.level, floor, 0));

        // The tab lists the nine chalks, the journal, both scrolls and both diamond gunpowders.
        List<ItemStack> items = ModCreativeTabs.MAIN.get().getDisplayItems();
        // Nine colours plus five other items gives 14 stacks.
        assertEquals(ChalkColor.values().length + 5, items.size());
        // At least one diamond gunpowder stack must carry 25 charges.
        assertTrue(items.stream().anyMatch(s -> s.getItem() instanceof DiamondGunpowderItem
                && DiamondGunpowderItem.charges(s) == 25));
    }
}
