// Brigadier replacement (com.mojang.brigadier.builder): the fluent part shared by literal and argument builders.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected Command<S> getCommand() {
        return command;
    }

    /** The node with its children built below it. */
    public CommandNode<S> build() {
        CommandNode<S> node = createNode();
        for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
        return node;
    }

    protected abstract CommandNode<S> createNode();
}
