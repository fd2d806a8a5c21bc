// Stand-in for NeoForge's PartEntity, written from this project's calls.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/** One hitbox part of a multipart entity; it lives in its parent's level and is never saved. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
