// Stand-in for the host's net.minecraft.world.phys.shapes.CollisionContext, written from this project's calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a collision shape; the stand-in's context carries nothing. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
