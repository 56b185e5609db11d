// Brigadier replacement (com.mojang.brigadier.exceptions): a typed command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** A failure with no position in a typed command (e.g. thrown by a command's own code). */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** A failure found while parsing input, at the character index cursor. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed, when the failure has a position, by the typed text up to it. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - 10);
        return rawMessage + " at position " + at + ": " + (from > 0 ? "..." : "") + input.substring(from, at) + "<--[HERE]";
    }

    /** The message alone. */
    public String getRawMessage() {
        return rawMessage;
    }
}
