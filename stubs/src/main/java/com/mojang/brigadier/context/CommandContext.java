// Stand-in for Brigadier: CommandContext.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        // A missing name gives null here; Brigadier throws IllegalArgumentException.
        return clazz.cast(arguments.get(name));
    }
}
