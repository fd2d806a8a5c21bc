// Stand-in for the host's net.minecraft.world.entity.InterpolationHandler, written from this project's calls.
package net.minecraft.world.entity;


/** Client-side smoothing of position updates; here a new position is taken at once. */
public class InterpolationHandler {
    private final Entity entity;
    private final int steps;

    public InterpolationHandler(Entity entity) {
        this(entity, 3);
    }

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public boolean hasActiveInterpolation() {
        return false;
    }

    public void interpolate() {
    }

    public void cancel() {
    }
}
