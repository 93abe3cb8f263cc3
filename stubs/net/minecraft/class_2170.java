// Stand-in for Minecraft's CommandManager (class_2170): Brigadier builders for command sources.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class class_2170 {
    private class_2170() {
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // Stand-in for RegistrationEnvironment (class_5364).
    public enum class_5364 {
        /**
         * Only DEDICATED, where Minecraft's enum also has ALL and INTEGRATED.
         */
        DEDICATED
    }
}
