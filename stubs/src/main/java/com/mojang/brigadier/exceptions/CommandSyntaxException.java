// Stand-in for Brigadier (not the real library): a command that failed to parse or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Object message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Object message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Object message, String input, int cursor) {
        super(null, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message instanceof Message m ? m.getString() : String.valueOf(message);
        if (input == null) return text;
        // Quotes the whole input; Brigadier shows up to ten characters before the cursor followed
        // by <--[HERE].
        return text + " at position " + cursor + " of '" + input + "'";
    }
}
