// Stand-in for the host's net.minecraft.world.phys.HitResult, written from this project's calls.
package net.minecraft.world.phys;

/** What a look or a ray met: a block, an entity, or nothing (MISS). */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
