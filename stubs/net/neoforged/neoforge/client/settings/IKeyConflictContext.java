// Stand-in for the host's net.neoforged.neoforge.client.settings.IKeyConflictContext, written from this project's calls.
package net.neoforged.neoforge.client.settings;

/** When a key mapping is active, and which other contexts it conflicts with. */
public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
