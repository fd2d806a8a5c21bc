// Stand-in for NeoForge's EntityCapability, written for the host's entity lookups.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A capability entities can give; providers come from RegisterCapabilitiesEvent. */
public final class EntityCapability<T, C> extends BaseCapability<T, C> {
    private static final Map<Identifier, EntityCapability<?, ?>> ALL = new ConcurrentHashMap<>();

    private final Map<EntityType<?>, List<ICapabilityProvider<Entity, C, T>>> byType = new ConcurrentHashMap<>();

    private EntityCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        super(name, typeClass, contextClass);
    }

    @SuppressWarnings("unchecked")
    public static <T, C> EntityCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        return (EntityCapability<T, C>) ALL.computeIfAbsent(name, n -> new EntityCapability<>(n, typeClass, contextClass));
    }

    public static <T> EntityCapability<T, Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public static <T> EntityCapability<T, Void> createVoid(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    @SuppressWarnings("unchecked")
    <E extends Entity> void addProvider(EntityType<E> type, ICapabilityProvider<? super E, C, T> provider) {
        byType.computeIfAbsent(type, t -> new ArrayList<>())
                .add((ICapabilityProvider<Entity, C, T>) (ICapabilityProvider<?, C, T>) provider);
    }

    /** Asks the providers registered for the entity's type; null when none answers. */
    public T getCapability(Entity entity, C context) {
        if (entity == null) {
            return null;
        }
        List<ICapabilityProvider<Entity, C, T>> providers = byType.get(entity.getType());
        if (providers == null) {
            return null;
        }
        for (ICapabilityProvider<Entity, C, T> provider : providers) {
            T found = provider.getCapability(entity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
