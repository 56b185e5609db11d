// Brigadier replacement (com.mojang.brigadier), small but working: holds the command tree and runs typed commands through it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    /** Adds the command's tree under the root; a second tree with the same first word is merged into the first. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses input (without the leading slash) word by word through the nodes, then runs
     * the command of the node it ends on. Nothing runs unless the whole input parses.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<Word> words = split(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> end = parse(root, words, 0, arguments, input);
        if (end.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return end.getCommand().run(new CommandContext<>(source, arguments));
    }

    private record Word(String text, int start) {
    }

    private static List<Word> split(String input) {
        List<Word> words = new ArrayList<>();
        int i = 0;
        while (i < input.length()) {
            while (i < input.length() && input.charAt(i) == ' ') i++;
            int start = i;
            while (i < input.length() && input.charAt(i) != ' ') i++;
            if (i > start) words.add(new Word(input.substring(start, i), start));
        }
        return words;
    }

    /** The node the words lead to from node; a literal child is preferred over an argument child. */
    private CommandNode<S> parse(CommandNode<S> node, List<Word> words, int index,
            Map<String, Object> arguments, String input) throws CommandSyntaxException {
        if (index == words.size()) return node;
        Word word = words.get(index);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word.text())) {
                return parse(child, words, index + 1, arguments, input);
            }
        }
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) continue;
            Object value;
            try {
                value = child.getType().parse(word.text());
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = new CommandSyntaxException(e.getRawMessage(), input, word.start());
                continue;
            }
            Map<String, Object> tried = new HashMap<>(arguments);
            tried.put(child.getName(), value);
            try {
                CommandNode<S> end = parse(child, words, index + 1, tried, input);
                arguments.putAll(tried);
                return end;
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
            }
        }
        if (firstError != null) throw firstError;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, word.start());
    }
}
