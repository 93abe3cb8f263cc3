// Stand-in for Brigadier's CommandDispatcher: registers command trees and runs a typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * As in Brigadier, a literal that matches the next word is the only candidate; otherwise the
     * arguments are tried in order. Nodes whose requirement the source fails are skipped.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        String remaining = input;
        while (!remaining.isEmpty()) {
            String word = remaining.split(" ", 2)[0];
            CommandNode<S> literal = node.getChildren().get(word);
            List<CommandNode<S>> candidates = new ArrayList<>();
            if (literal != null && literal.getType() == null) {
                candidates.add(literal);
            } else {
                node.getChildren().values().stream().filter(child -> child.getType() != null).forEach(candidates::add);
            }
            CommandNode<S> next = null;
            int length = 0;
            // Unlike Brigadier, which parses every relevant node and keeps the best result, this
            // stub stops at the first candidate whose requirement the source meets and never goes
            // on to a later argument node.
            for (CommandNode<S> candidate : candidates) {
                if (!candidate.canUse(source)) {
                    continue;
                }
                if (candidate.getType() == null) {
                    next = candidate;
                    length = word.length();
                } else {
                    ArgumentType.Parsed<?> parsed = candidate.getType().parse(remaining);
                    arguments.put(candidate.getName(), parsed.value());
                    next = candidate;
                    length = parsed.length();
                }
                break;
            }
            if (next == null) {
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            }
            node = next;
            remaining = remaining.substring(length);
            if (!remaining.isEmpty()) {
                if (remaining.charAt(0) != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                remaining = remaining.substring(1);
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
