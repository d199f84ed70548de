/*
 * Runs the mod inside the example host's server to check what passes between host and mod: a
 * sneaking player's chalk use, a server config file, a backfiring circle and the reload command.
 * Each test calls HostExample.start first. The config and backfire tests build in areas from
 * area(), away from the game tests, and their finally blocks discard the area's non-player
 * entities. tickUntil advances the server one tick at a time, up to 100 ticks, until its condition
 * holds.
 */
package com.belrenex.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrenex.block.ChalkRingBlock;
import com.belrenex.core.circle.Facing;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphRegistry;
import com.belrenex.data.GlyphData;
import com.belrenex.registry.ModItems;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

/** What the host hands on to the mod and back: a player's input and messages, explosions, reloads, the config file. */
class ServerJobsTest {
    @Test
    void sneakingWithChalkLaysRingSegmentsThatJoin() {
        HostExample.start();
        ServerPlayer player = HostExample.player;
        BlockPos a = new BlockPos(0, 0, -1000), b = a.east();
        HostExample.level.setBlockAndUpdate(a, Blocks.STONE.defaultBlockState());
        HostExample.level.setBlockAndUpdate(b, Blocks.STONE.defaultBlockState());
        // Stands the player close to both floor blocks so each is within reach.
        player.setPos(1, 1, -998);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.chalk(ChalkColor.WHITE).get()));
        // The finally resets sneaking so later tests start with a standing player.
        player.setShiftKeyDown(true);
        try {
            // Chalk goes on the top face of a, then of its east neighbour b, so the second segment
            // lands next to the first.
            for (BlockPos floor : List.of(a, b)) player.gameMode.useItemOn(player, HostExample.level, player.getMainHandItem(),
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        } finally {
            player.setShiftKeyDown(false);
        }
        BlockState first = HostExample.level.getBlockState(a.above()), second = HostExample.level.getBlockState(b.above());
        // Neighbouring segments join: the western one opens east and the eastern one opens west.
        assertTrue(first.getValue(ChalkRingBlock.EAST) && second.getValue(ChalkRingBlock.WEST), first + " " + second);
    }

    @Test
    void aServerConfigFileSetsWhatACircleNeedsAndThePlayerIsTold() throws IOException {
        HostExample.start();
        Path file = Path.of("serverconfig", "belrenex-server.toml");
        boolean hadDir = Files.isDirectory(file.getParent());
        // The existing file and whether its folder existed are recorded first so the finally can
        // put both back.
        byte[] own = Files.exists(file) ? Files.readAllBytes(file) : null;  // a config of the developer's own comes back
        Files.createDirectories(file.getParent());
        // A minimum of 40 is far above the 3 gunpowder thrown in below.
        Files.writeString(file, "[cost]\nminimumGunpowder = 40\n");
        GameTestHelper h = area(1);
        try {
            // Reloading the server config here makes the minimum of 40 apply before the circle is
            // built.
            HostExample.container.loadConfigs(ModConfig.Type.SERVER);
            BelreNexGameTests.levitateCircle(h);
            ItemEntity powder = BelreNexGameTests.gunpowder(h, 2.5, 5.5, 3);
            // With the player as thrower, the player is the one told why the circle will not run.
            powder.setThrower(HostExample.player);
            tickUntil(() -> !HostExample.player.getMessages().isEmpty());
            // The circle refuses, so all 3 gunpowder stay on the ground.
            assertEquals(3, powder.getItem().getCount());
            assertEquals("The circle needs 40 gunpowder; it has 3.", HostExample.player.getMessages().getLast().getString());
        } finally {
            if (own != null) Files.write(file, own);
            else Files.delete(file);
            if (!hadDir) Files.delete(file.getParent());
            // Loads the restored config so later tests do not see the minimum of 40.
            HostExample.container.loadConfigs(ModConfig.Type.SERVER);
            clear(h);
        }
    }

    @Test
    void aBackfireHurtsAndPushesThoseNearby() {
        HostExample.start();
        GameTestHelper h = area(2);
        try {
            BelreNexGameTests.floor(h);
            BelreNexGameTests.ring(h, ChalkColor.WHITE, false);
            BelreNexGameTests.glyph(h, 3, 3, "start", Facing.NORTH);
            // A raw pattern sits between start and end instead of a named glyph; the cast is
            // expected to backfire.
            BelreNexGameTests.rawGlyph(h, 4, 3, ChalkColor.WHITE, GlyphGrid.parse("0-1", "23-24"), Facing.NORTH);
            BelreNexGameTests.glyph(h, 3, 4, "end", Facing.NORTH);
            Pig pig = BelreNexGameTests.pig(h, 5.5, 4.5);
            // The pig's x before the backfire, to tell whether it was pushed.
            double x = pig.getX();
            BelreNexGameTests.gunpowder(h, 2.5, 5.5, 32);
            // Waits until the pig has taken damage.
            tickUntil(() -> pig.getHealth() < pig.getMaxHealth());
            // East is away from the centre here, so a push shows as positive x speed or a larger
            // x.
            assertTrue(pig.getDeltaMovement().x > 0 || pig.getX() > x, "pushed away from the centre");
        } finally {
            clear(h);
        }
    }

    @Test
    void reloadReadsTheDataAfreshPastAFileThatDoesNotParse() {
        HostExample.start();
        GlyphRegistry before = GlyphData.registry();
        // Permission level 4 lets the player's source run reload.
        CommandSourceStack source = HostExample.player.createCommandSourceStack().withPermission(4);
        HostExample.server.getCommands().performPrefixedCommand(source, "reload");
        // The source receives nothing but Reloading!, so the file that fails to parse does not
        // surface here.
        assertEquals(List.of("Reloading!"), source.getMessages().stream().map(Component::getString).toList());
        // A new registry object shows the data was read again, and an equal glyph count shows none
        // were lost.
        assertNotSame(before, GlyphData.registry());
        assertEquals(before.all().size(), GlyphData.registry().all().size());
    }

    /** An empty 9x9x9 area of its own, away from the game tests' areas. */
    private static GameTestHelper area(int n) {
        // Origin z is -2000 * n, so area 1 and area 2 lie 2000 blocks apart and clear of the chalk
        // test at z -1000.
        return new GameTestHelper(HostExample.level, new BlockPos(0, 0, -2000 * n), new BlockPos(9, 9, 9));
    }

    private static void tickUntil(BooleanSupplier done) {
        // The condition is checked before each tick, so one that already holds costs no tick.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) HostExample.server.tickServer();
        assertTrue(done.getAsBoolean(), "within 100 ticks");
    }

    private static void clear(GameTestHelper h) {
        // Players are kept, so HostExample.player stays valid for later tests.
        HostExample.level.getEntitiesOfClass(Entity.class, h.getBounds(), e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
    }
}
