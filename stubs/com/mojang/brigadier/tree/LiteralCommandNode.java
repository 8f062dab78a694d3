// Stand-in for com.mojang.brigadier.tree.LiteralCommandNode of Brigadier
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command, List<CommandNode<S>> children) {
        // The null type is what marks a literal for the dispatcher here; Brigadier's literal node
        // matches its own word.
        super(literal, null, requirement, command, children);
    }
}
