// Stand-in for the host's net.minecraft.core.Holder, written from this project's calls.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Something that holds a value, usually a registry entry (a Reference with its key and tags).
 * Only value() is required; the rest defaults from unwrapKey() and tags().
 */
public interface Holder<T> {
    T value();

    default boolean isBound() {
        return true;
    }

    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    /** The entry's key, or null for a direct holder. */
    default ResourceKey<T> getKey() {
        return unwrapKey().orElse(null);
    }

    default boolean is(Identifier id) {
        return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    default boolean is(Predicate<ResourceKey<T>> predicate) {
        return unwrapKey().map(predicate::test).orElse(false);
    }

    default boolean is(TagKey<T> tag) {
        return tags().anyMatch(tag::equals);
    }

    default boolean is(Holder<T> other) {
        return other != null && (other == this || other.value() == value());
    }

    /** The tags this entry is in (bound by the registry). */
    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    default Kind kind() {
        return unwrapKey().isPresent() ? Kind.REFERENCE : Kind.DIRECT;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    /** A holder of a plain value with no registry key. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    /** A registry entry: key, value (bound once registered) and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        protected Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> of(ResourceKey<T> key, T value) {
            return new Reference<>(key, value);
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return value;
        }

        @Override
        public boolean isBound() {
            return value != null;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public ResourceKey<T> getKey() {
            return key;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        /** Host method: replaces the tags this entry is in. */
        public void bindTags(java.util.Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        /** Host method: adds one tag. */
        public void addTag(TagKey<T> tag) {
            tags.add(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
