// Brigadier replacement (com.mojang.brigadier.tree): one node of the command tree, a literal word or a typed argument.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** type null makes a literal node, matched by its name. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child with a name already present is merged into it (a later command and children are added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }
}
