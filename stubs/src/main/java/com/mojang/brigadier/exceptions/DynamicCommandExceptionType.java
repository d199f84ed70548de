// Stand-in for Brigadier (not the real library): an error whose text depends on one value.
package com.mojang.brigadier.exceptions;

import java.util.function.Function;

public class DynamicCommandExceptionType {
    private final Function<Object, ?> function;

    public DynamicCommandExceptionType(Function<Object, ?> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(function.apply(arg));
    }
}
