// Brigadier replacement (com.mojang.brigadier.context): the source and the parsed arguments of the command being run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No argument named '" + name + "' in this command");
        }
        Object value = arguments.get(name);
        // Unlike Brigadier, which maps a primitive class such as int.class to its wrapper, this
        // stub rejects it.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getSimpleName() + ", not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
