// Stand-in for Brigadier: ArgumentCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    /**
     * Takes no requirement, modifier, forks or suggestions, unlike Brigadier's constructor.
     */
    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, CommandNode<S> redirect) {
        super(command, redirect);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public ArgumentType<T> getType() {
        return type;
    }
}
