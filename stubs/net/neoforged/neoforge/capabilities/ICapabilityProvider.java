// Stand-in for NeoForge's ICapabilityProvider, written from this project's calls.
package net.neoforged.neoforge.capabilities;

/** Gives a capability for an object (block entity, item stack, entity), or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
