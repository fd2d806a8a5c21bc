// Stand-in for the host's net.minecraft.util.context.ContextKey, written from this project's calls.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** A typed key of a ContextMap. */
public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    public static <T> ContextKey<T> vanilla(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }

    public Identifier name() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
