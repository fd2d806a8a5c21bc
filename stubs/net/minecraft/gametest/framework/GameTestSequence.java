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

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(new Step(ticks, action));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(0, helper::succeed));
    }

    /** Host method: runs the steps now, ticking the helper's level for every idle tick. */
    public void runNow() {
        for (Step s : steps) {
            for (int i = 0; i < s.idle; i++) {
                helper.getLevel().getServer().tick();
            }
            if (s.action != null) s.action.run();
        }
    }

    private record Step(int idle, Runnable action) {}
}
