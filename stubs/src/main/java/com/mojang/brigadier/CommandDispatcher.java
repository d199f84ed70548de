// Stand-in for Brigadier (not the real library): holds the command tree, parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole line and runs the command of the node it ends on; returns that command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(root, reader, input.length(), source, args);
        if (node.getCommand() == null) throw reader.error("Unknown command or missing arguments");
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** Completions for the last (possibly empty) word of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Parses the raw string; Brigadier's getCompletionSuggestions takes a ParseResults from
        // parse instead of a string.
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(root, new StringReader(input), Math.max(0, start - 1), source, args);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        CommandContext<S> context = new CommandContext<>(source, args);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) child.listSuggestions(context, builder);
        }
        return builder.buildFuture();
    }

    /**
     * Keeps the first usable child that parses the rest of the line; Brigadier parses each
     * relevant child and keeps the best result.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, int end, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (reader.getCursor() >= end) return node;
        if (node != root) reader.expect(' ');
        if (!reader.canRead() || reader.peek() == ' ') throw reader.error("Expected an argument");
        int start = reader.getCursor();
        CommandSyntaxException first = null;
        for (CommandNode<S> child : node.relevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected a space after the argument");
                CommandNode<S> found = walk(child, reader, end, source, childArgs);
                args.putAll(childArgs);
                return found;
            } catch (CommandSyntaxException e) {
                if (first == null) first = e;
            }
        }
        if (first != null) throw first;
        throw reader.error("Unknown command or missing arguments");
    }
}
