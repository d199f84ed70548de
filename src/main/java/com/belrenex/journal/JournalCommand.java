/*
 * Registers an operator-only command tree under "belrenex journal" that grants or revokes glyphs
 * for chosen players through GlyphJournal and reports one player's progress. The unlock and lock
 * branches come from the same builder, change, differing only in the grant flag, and both finish
 * in apply, which adds up the per-player counts returned by record or forget. The list branch only
 * reads the known set. Glyph ids are taken from the data registry each time a command runs, so
 * suggestions and "all" follow whatever glyphs are currently loaded.
 */
package com.belrenex.journal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.data.GlyphData;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /belrenex journal}: unlock one glyph (or all of them) for players, lock them again,
 * or list how many glyphs a player knows. Unlocks and locks are broadcast to operators.
 */
public final class JournalCommand {

    /**
     * Raised when a single-glyph unlock or lock names an id the registry does not hold; the id is
     * passed into the translated message.
     */
    private static final DynamicCommandExceptionType UNKNOWN_GLYPH =
            new DynamicCommandExceptionType(id -> Component.translatable("commands.belrenex.journal.unknown", id));

    private JournalCommand() {
    }

    /**
     * The permission check sits on the root literal, so every subcommand needs gamemaster level;
     * the resulting forms are unlock or lock with players then "all" or a glyph id, and list with
     * one player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("belrenex")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("journal")
                        .then(change("unlock", true))
                        .then(change("lock", false))
                        .then(Commands.literal("list")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(JournalCommand::list)))));
    }

    /**
     * Builds the "name players (all | glyph)" branch; grant selects record when true and forget
     * when false inside apply.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> change(String name, boolean grant) {
        return Commands.literal(name)
                .then(Commands.argument("players", EntityArgument.players())
                        .then(Commands.literal("all").executes(c -> apply(c, allIds(), grant)))
                        .then(Commands.argument("glyph", StringArgumentType.string())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(allIds(), b))
                                .executes(c -> {
                                    String id = StringArgumentType.getString(c, "glyph");
                                    // Only the single-id form is validated here, since "all" is
                                    // built from the registry itself.
                                    if (GlyphData.registry().byId(id).isEmpty()) {
                                        throw UNKNOWN_GLYPH.create(id);
                                    }
                                    return apply(c, List.of(id), grant);
                                })));
    }

    private static List<String> allIds() {
        return GlyphData.registry().all().stream().map(GlyphDef::id).sorted().toList();
    }

    private static int apply(CommandContext<CommandSourceStack> ctx, List<String> ids, boolean grant)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        int changed = 0;
        for (ServerPlayer p : players) {
            // record counts only ids not already known, so starters and already-discovered glyphs
            // add zero, while forget counts only entries actually removed; unlocking one new glyph
            // for three players gives 3.
            changed += grant ? GlyphJournal.record(p, ids) : GlyphJournal.forget(p, ids);
        }
        // Copied into a local that never changes because the message lambda below cannot capture
        // changed, which the loop reassigns.
        int total = changed;
        String key = "commands.belrenex.journal." + (grant ? "unlocked" : "locked");
        // A single target is named by display name; otherwise the message says e.g. "4 players".
        Component who = players.size() == 1
                ? players.iterator().next().getDisplayName()
                : Component.literal(players.size() + " players");
        // Passing true lets the success message also go to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(key, total, who), true);
        return total;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
        Set<String> known = GlyphJournal.known(p);
        // found counts known ids that still exist in the registry, starters included, so stale
        // discovered ids drop out; total counts every non-hidden glyph plus hidden ones the player
        // knows, and found becomes the command result.
        int found = (int) known.stream().filter(id -> GlyphData.registry().byId(id).isPresent()).count();
        int total = (int) GlyphData.registry().all().stream()
                .filter(d -> !d.hidden() || known.contains(d.id())).count();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "commands.belrenex.journal.list", p.getDisplayName(), found, total), false);
        return found;
    }
}
