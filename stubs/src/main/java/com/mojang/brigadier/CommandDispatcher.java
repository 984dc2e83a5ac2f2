// Stand-in for Brigadier: CommandDispatcher; a plain recursive matcher over space-separated words.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Runs a typed command line (without the slash).
    public int execute(String input) throws CommandSyntaxException {
        return execute(root, input.split(" ", -1), 0, new HashMap<>());
    }

    private int execute(CommandNode<S> node, String[] words, int index, Map<String, Object> arguments)
            throws CommandSyntaxException {
        // A node runs its own command; a redirect is followed only when words remain, as in Brigadier.
        if (index == words.length) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
            return node.getCommand().run(new CommandContext<>(arguments));
        }
        CommandNode<S> target = node.getRedirect() != null ? node.getRedirect() : node;
        CommandNode<S> literal = target.getChild(words[index]);
        if (literal instanceof LiteralCommandNode) return execute(literal, words, index + 1, arguments);
        // Only the first argument child is tried, with no fallback if its parse or the rest fails,
        // unlike Brigadier, which tries each child and keeps the best parse.
        for (CommandNode<S> child : target.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                arguments.put(argument.getName(), argument.getType().parse(words[index]));
                return execute(argument, words, index + 1, arguments);
            }
        }
        throw new CommandSyntaxException("Incorrect argument for command");
    }
}
