/*
 * Unchecked exception that carries a Fizzle out of running code; it is built without a stack trace
 * or suppression.
 */
package com.belrenex.core;

/**
 * Carries a {@link Fizzle} out of execution.
 */
public class FizzleException extends RuntimeException {

    private final Fizzle fizzle;

    public FizzleException(FizzleReason reason, String detail) {
        // The detail must not be null, and an empty detail leaves only the reason name as the
        // message.
        super(reason + (detail.isEmpty() ? "" : ": " + detail), null, false, false);
        this.fizzle = new Fizzle(reason, detail);
    }

    public FizzleException(FizzleReason reason) {
        this(reason, "");
    }

    public Fizzle fizzle() {
        return fizzle;
    }

}
