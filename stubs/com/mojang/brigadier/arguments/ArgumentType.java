// Stand-in for Brigadier's ArgumentType: reads an argument from the rest of the typed line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Returns the value and how many characters of the remaining input it took.
     */
    Parsed<T> parse(String remaining) throws CommandSyntaxException;

    record Parsed<T>(T value, int length) {
    }
}
