// Stand-in for the host's net.minecraft.client.resources.model.ModelDebugName, written from this project's calls.
package net.minecraft.client.resources.model;

/** A model's name for logs and errors. */
@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
