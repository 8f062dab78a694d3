// Stand-in for com.mojang.brigadier.CommandDispatcher of Brigadier
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    /**
     * Appends each registration as a separate root, so a repeated literal keeps the first one
     * registered in front; Brigadier merges same-named nodes into one tree.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        roots.add(node);
        return node;
    }

    /** Walks the tree word by word; nodes whose requirement fails are not seen at all. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<S>> level = roots;
        CommandNode<S> node = null;
        while (reader.canRead()) {
            // Skips any run of whitespace, where Brigadier expects exactly one space between
            // words; a trailing space leaves an empty word that nothing accepts.
            reader.skipWhitespace();
            CommandNode<S> next = null;
            // Children are tried in registration order, and the first argument node passing its
            // requirement takes the word; Brigadier prefers a matching literal and tries other
            // arguments when one fails.
            for (CommandNode<S> child : level) {
                if (!child.requirement.test(source)) continue;
                if (child.type == null) {
                    int start = reader.getCursor();
                    if (reader.readUnquotedString().equals(child.name)) {
                        next = child;
                        break;
                    }
                    reader.setCursor(start);
                } else {
                    // A parse error propagates at once, with the cursor not reset.
                    arguments.put(child.name, child.type.parse(reader));
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command");
            node = next;
            level = node.children;
        }
        // Empty input, or a path ending on a node without executes, fails here; 'foo true' matches
        // literal foo, skips the space, parses true, then runs that node's command.
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
