// Stand-in for the host's net.minecraft.core.MappedRegistry, written from this project's calls.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * The host's registry: entries in registration order, looked up by id, by key, by value and by
 * numeric id; tags bound by the host (bindTag). A defaulted registry (defaultId set) answers
 * unknown ids with its default entry and unregistered values with the default id, as the host's
 * item, block, fluid and entity-type registries do.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byNumber = new ArrayList<>();
    private final Map<T, Integer> numbers = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: unknown ids give the entry registered under defaultId. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    // ---- host methods -------------------------------------------------------------------------

    /** Host method: registers value under id; a second entry with the same id is an error. */
    public synchronized Holder.Reference<T> register(Identifier id, T value) {
        if (value == null) {
            throw new NullPointerException("Null value registered for " + id + " in " + key);
        }
        if (frozen) {
            throw new IllegalStateException("Registry " + key + " is frozen; cannot register " + id);
        }
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key + ": " + id + " and "
                    + byValue.get(value).key().identifier());
        }
        Holder.Reference<T> ref = Holder.Reference.of(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        numbers.put(value, byNumber.size());
        byNumber.add(ref);
        return ref;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        return register(entryKey.identifier(), value);
    }

    /** Host method: no more registrations after this. */
    public void freeze() {
        // Only sets the flag, unlike the host's freeze, which also checks the registry for entries
        // or tags left unbound and throws if any remain.
        frozen = true;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public Identifier getDefaultKey() {
        return defaultId;
    }

    /** Host method: the tag's members become exactly these holders (each Reference learns the tag). */
    public synchronized void bindTag(TagKey<T> tag, Collection<? extends Holder<T>> members) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (Holder<T> old : set) {
            if (old instanceof Holder.Reference<T> ref) {
                List<TagKey<T>> kept = new ArrayList<>(ref.tags().filter(t -> !t.equals(tag)).toList());
                ref.bindTags(kept);
            }
        }
        List<Holder<T>> list = new ArrayList<>(members);
        set.bind(list);
        for (Holder<T> h : list) {
            if (h instanceof Holder.Reference<T> ref) {
                ref.addTag(tag);
            }
        }
    }

    /** Host method: binds a tag from entry ids; ids not registered are skipped. */
    public void bindTagByIds(TagKey<T> tag, Collection<Identifier> ids) {
        List<Holder<T>> members = new ArrayList<>();
        for (Identifier id : ids) {
            Holder.Reference<T> ref = byId.get(id);
            if (ref != null && !members.contains(ref)) {
                members.add(ref);
            }
        }
        bindTag(tag, members);
    }

    // ---- Registry -----------------------------------------------------------------------------

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) {
            ref = byId.get(defaultId);
        }
        return ref == null ? null : ref.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? getValue((Identifier) null) : getValue(entryKey.identifier());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return entryKey != null && byId.containsKey(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return entryKey == null ? Optional.empty() : get(entryKey.identifier());
    }

    @Override
    public synchronized Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return new ArrayList<>(byNumber).stream();
    }

    @Override
    public synchronized Stream<HolderSet.Named<T>> listTags() {
        return new ArrayList<>(tags.values()).stream();
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        Set<ResourceKey<T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byNumber) {
            out.add(ref.key());
        }
        return Collections.unmodifiableSet(out);
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byNumber) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        }
        return Collections.unmodifiableSet(out);
    }

    @Override
    public int size() {
        return byNumber.size();
    }

    @Override
    public int getId(T value) {
        Integer number = numbers.get(value);
        // An unregistered value gives -1 even when defaultId is set, unlike the host's defaulted
        // registry, which answers with the default entry's id.
        return number == null ? -1 : number;
    }

    @Override
    public T byId(int id) {
        // An out-of-range id gives null even when defaultId is set, unlike the host's defaulted
        // registry, which answers with its default entry.
        return id >= 0 && id < byNumber.size() ? byNumber.get(id).value() : null;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Codec<T> byNameCodec() {
        // Encoding goes through getKey, which for an unregistered value gives defaultId, or null
        // when there is none; the host's codec returns an error result for an unregistered value
        // instead.
        return Identifier.CODEC.comapFlatMap(
                id -> containsKey(id)
                        ? DataResult.success(byId.get(id).value())
                        : DataResult.error(() -> "Unknown registry key in " + key + ": " + id),
                this::getKey);
    }

    @Override
    public Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> containsKey(id)
                        ? DataResult.success((Holder<T>) byId.get(id))
                        : DataResult.error(() -> "Unknown registry key in " + key + ": " + id),
                holder -> holder.unwrapKey().map(ResourceKey::identifier).orElseGet(() -> getKey(holder.value())));
    }

    @Override
    public Iterator<T> iterator() {
        return listElements().map(Holder::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + " (" + size() + ")]";
    }
}
