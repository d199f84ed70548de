package com.belrenex.core.spell;

/** Not an error. Unwinds a cast that stops early out of nested bodies through ordinary call frames. */
final class HaltSignal extends RuntimeException {

    /**
     * One shared instance is thrown every time, since it carries no state.
     */
    static final HaltSignal INSTANCE = new HaltSignal();

    // No stack trace built for it: it's control flow, not a bug.
    private HaltSignal() {
        super(null, null, false, false);
    }
}
