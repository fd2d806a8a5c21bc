// Stand-in for the host's net.minecraft.gametest.framework.GameTestSequence, written from this project's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps of a test spread over ticks: idle for some ticks, then run something. */
public class GameTestSequence {
    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();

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

    private record Step(int idle, Runnable action) {}
}
