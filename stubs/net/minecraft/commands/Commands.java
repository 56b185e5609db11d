// Stand-in for Minecraft's Commands (net.minecraft.commands): the builder helpers the mod calls, plus the server's dispatcher (host glue).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Host glue: a fresh command set with an empty dispatcher (commands come from RegisterCommandsEvent). */
    public Commands() {
    }

    /** Host glue: the dispatcher commands are registered in and run through. */
    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
