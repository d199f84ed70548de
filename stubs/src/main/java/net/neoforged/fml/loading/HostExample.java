// Stand-in for NeoForge (not the real library): the host example that loads the mod as NeoForge would (keeping the renderer and colour events it posted for the client), then runs its game tests or commands.
package net.neoforged.fml.loading;

import com.belrenex.BelreNex;
import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostExample {
    public static MinecraftServer server;
    public static ServerLevel level;
    public static ServerPlayer player;
    public static LocalPlayer localPlayer;
    /** The mod as loaded, with its configs: loading them again re-reads the server config file. */
    public static ModContainer container;
    /** The client's registrations, as the mod left them in the events it was posted. */
    public static EntityRenderersEvent.RegisterRenderers renderers;
    public static RegisterColorHandlersEvent.Block blockColors;
    public static RegisterColorHandlersEvent.Item itemColors;
    public static final List<Class<?>> gameTestHolders = new ArrayList<>();

    private HostExample() {}

    /** {@code gametest [name...]} or {@code command "<line>"...}. */
    public static void main(String[] args) {
        start();
        List<String> rest = Arrays.asList(args).subList(Math.min(1, args.length), args.length);
        switch (args.length == 0 ? "" : args[0]) {
            case "gametest" -> GameTestRunner.run(level, gameTestHolders, rest, System.out::println);
            case "command" -> rest.forEach(line -> {
                CommandSourceStack source = player.createCommandSourceStack().withPermission(4);
                server.getCommands().performPrefixedCommand(source, line);
                System.out.println("> " + line);
                for (Component m : source.getMessages()) System.out.println("  " + m.getString());
            });
            default -> System.out.println("usage: gametest [name...] | command \"<line>\"...");
        }
    }

    /** The one start (later calls do nothing): the mod loaded, a server with its overworld and the player "Dev", joined on the client. */
    public static synchronized void start() {
        if (server != null) return;
        List<String> mixinPackages = HostMixinService.apply();
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(BelreNex.MODID);
        new BelreNex(modBus, container);
        for (Class<?> c : modClasses(mixinPackages)) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s != null) (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            if (c.isAnnotationPresent(GameTestHolder.class)) gameTestHolders.add(c);
        }
        RegisterEvent.postAll(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterTicketControllersEvent());
        modBus.post(renderers = new EntityRenderersEvent.RegisterRenderers());
        modBus.post(blockColors = new RegisterColorHandlersEvent.Block());
        modBus.post(itemColors = new RegisterColorHandlersEvent.Item());
        container.loadConfigs(ModConfig.Type.SERVER);

        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        player = new ServerPlayer(server, level, profile);
        level.addFreshEntity(player);
        server.getPlayerList().add(player);
        ClientLevel clientLevel = new ClientLevel(level);
        localPlayer = new LocalPlayer(clientLevel, profile);
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().setPlayer(localPlayer, player);
    }

    /** Every class in the mod's package but its mixins, as the loader's scan finds them (not initialised). */
    private static List<Class<?>> modClasses(List<String> mixinPackages) {
        List<Class<?>> out = new ArrayList<>();
        try {
            Path root = Path.of(BelreNex.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve(BelreNex.class.getPackageName().replace('.', '/')))) {
                for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(f).toString().replace('\\', '/').replace('/', '.');
                    if (mixinPackages.stream().anyMatch(p -> name.startsWith(p + "."))) continue;
                    out.add(Class.forName(name.substring(0, name.length() - 6), false, BelreNex.class.getClassLoader()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        return out;
    }
}
