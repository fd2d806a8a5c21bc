// Stand-in for NeoForge's transfer Resource, written from this project's calls.
package net.neoforged.neoforge.transfer.resource;

/** An immutable kind of thing a ResourceHandler holds (an item or a fluid, with its data). */
public interface Resource {
    boolean isEmpty();
}
