// Stand-in for GeckoLib's com.geckolib.animation.RawAnimation, written from this project's calls.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A queue of named animation stages (each played once, looped, or held). */
public final class RawAnimation {
    /** How a stage plays. */
    public enum LoopType {
        LOOP
    }

    /** One stage: the animation name and how it plays. */
    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, LoopType.LOOP));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation other && stages.equals(other.stages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stages);
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
