package com.belrenex.core;

/** A failure reason with optional detail. */
public record Fizzle(FizzleReason reason, String detail) {

    /**
     * An empty detail means none, and FizzleException leaves it out of its message.
     */
    public static Fizzle of(FizzleReason reason) {
        return new Fizzle(reason, "");
    }

}
