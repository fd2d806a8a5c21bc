// Stand-in for the host's net.minecraft.util.context.ContextKeySet, written from this project's calls.
package net.minecraft.util.context;

import java.util.LinkedHashSet;
import java.util.Set;

/** The keys a kind of context has (required and optional). */
public final class ContextKeySet {
    private final Set<ContextKey<?>> required;
    private final Set<ContextKey<?>> allowed;

    ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
        this.required = Set.copyOf(required);
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> required() {
        return required;
    }

    public Set<ContextKey<?>> allowed() {
        return allowed;
    }

    /** Builds a key set. */
    public static final class Builder {
        private final Set<ContextKey<?>> required = new LinkedHashSet<>();
        private final Set<ContextKey<?>> allowed = new LinkedHashSet<>();

        public Builder required(ContextKey<?> key) {
            required.add(key);
            allowed.add(key);
            return this;
        }

        public Builder optional(ContextKey<?> key) {
            allowed.add(key);
            return this;
        }

        public ContextKeySet build() {
            return new ContextKeySet(required, allowed);
        }
    }
}
