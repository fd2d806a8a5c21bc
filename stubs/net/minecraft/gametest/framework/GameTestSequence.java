// Stand-in for the host's net.minecraft.gametest.framework.GameTestSequence, written from this project's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps of a test spread over ticks: idle for some ticks, then run something. */
public class GameTestSequence {
    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();
    private int waited;

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
    }

    public GameTestSequence thenIdle(int ticks) {
        steps.add(new Step(ticks, null));
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(new Step(0, action));
        return this;
    }

    /** One tick: a step runs once the ticks since the previous step reach its idle count. */
    void tick() {
        waited++;
        while (!steps.isEmpty() && waited >= steps.get(0).idle()) {
            Step step = steps.remove(0);
            waited -= step.idle();
            if (step.action() != null) {
                step.action().run();
            }
        }
    }

    private record Step(int idle, Runnable action) {}
}
