// Stand-in for the host's net.minecraft.core.HolderSet, written from this project's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** An ordered set of holders: a direct list, or the members of a tag (Named). */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    default boolean contains(Holder<T> holder) {
        return stream().anyMatch(h -> h == holder || h.value() == holder.value());
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(new ArrayList<>(holders));
    }

    static <T> HolderSet<T> empty() {
        return new Direct<>(List.of());
    }

    /** A plain list of holders. */
    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents.get(index);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }

    /** The members of a tag; the registry binds them. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Starts empty, so reading a tag that was never bound gives no members in this stub, while
         * the host's named set throws an IllegalStateException until the tag is bound.
         */
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        /** Host method: replaces the members. */
        public void bind(List<? extends Holder<T>> members) {
            this.contents = List.copyOf(members);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents.get(index);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
