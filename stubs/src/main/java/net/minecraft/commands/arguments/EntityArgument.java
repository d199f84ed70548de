// Stand-in for Minecraft (not the real library): a player argument: @s, @a, @p or a player name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final DynamicCommandExceptionType NO_PLAYER =
            new DynamicCommandExceptionType(s -> Component.literal("No player was found for " + s));

    /** A parsed selector, resolved against the source when the command runs. */
    public record Selector(String text) {
        /**
         * Nothing here checks permission, while in Minecraft using a selector needs permission
         * level 2 and a source without it gets an error.
         */
        public List<ServerPlayer> findPlayers(CommandSourceStack source) {
            List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
            return switch (text) {
                case "@s" -> source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
                case "@a" -> List.copyOf(all);
                case "@p" -> all.stream()
                        .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
                default -> {
                    ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                    yield p == null ? List.of() : List.of(p);
                }
            };
        }
    }

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        String text;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            text = "@" + reader.readUnquotedString();
            if (!List.of("@s", "@a", "@p").contains(text)) throw reader.error("Unknown selector " + text);
        } else {
            text = reader.readUnquotedString();
            if (text.isEmpty()) throw reader.error("Expected a player");
        }
        if (single && text.equals("@a")) throw reader.error("Only one player is allowed, but the selector allows more");
        return new Selector(text);
    }

    public static List<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        Selector s = ctx.getArgument(name, Selector.class);
        List<ServerPlayer> found = s.findPlayers(ctx.getSource());
        if (found.isEmpty()) throw NO_PLAYER.create(s.text());
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        return getPlayers(ctx, name).get(0);
    }
}
