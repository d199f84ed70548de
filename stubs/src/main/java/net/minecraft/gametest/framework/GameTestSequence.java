// Stand-in for Minecraft (not the real library): a chain of waits and actions in a game test, advanced each tick.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private record Step(int delay, Runnable action, boolean waitUntil) {}

    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();
    private int index;
    private long readyAt = -1;

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
    }

    /** Retried each tick until it throws nothing. */
    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(new Step(0, condition, true));
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        return thenExecuteAfter(0, action);
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(new Step(ticks, action, false));
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        return thenExecuteAfter(ticks, () -> {});
    }

    public void thenSucceed() {
        steps.add(new Step(0, helper::succeed, false));
    }

    /** Runs every step that is due this tick; a failing action throws, a failing wait stays put and is remembered. */
    void tick(long now) {
        while (index < steps.size()) {
            Step step = steps.get(index);
            if (readyAt < 0) readyAt = now + step.delay();
            if (now < readyAt) return;
            if (step.waitUntil()) {
                try {
                    step.action().run();
                } catch (RuntimeException notYet) {
                    helper.lastFailure = notYet;
                    return;
                }
            } else {
                step.action().run();
            }
            index++;
            readyAt = -1;
        }
    }
}
