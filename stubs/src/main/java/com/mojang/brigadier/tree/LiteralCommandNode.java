// Stand-in for Brigadier: LiteralCommandNode (matches its literal exactly, case-sensitive).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    /**
     * Brigadier's constructor also takes requirement, modifier and forks.
     */
    public LiteralCommandNode(String literal, Command<S> command, CommandNode<S> redirect) {
        super(command, redirect);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }
}
