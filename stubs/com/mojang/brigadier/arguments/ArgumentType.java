// Brigadier replacement (com.mojang.brigadier.arguments): the kind of value an argument node accepts.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The value of one typed word; a word that is not such a value throws. */
    T parse(String word) throws CommandSyntaxException;
}
