// Stand-in for NeoForge's EntityAttributeCreationEvent, written from this project's calls.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

/**
 * Posted on the mod bus: new EntityAttributeCreationEvent(). Each put is kept in a host-wide
 * table the entity code reads through {@link #getAttributes(EntityType)}
 * (standin.Joined "entity attributes").
 */
public class EntityAttributeCreationEvent extends Event {
    private static final Map<EntityType<?>, AttributeSupplier> ALL = new LinkedHashMap<>();

    public EntityAttributeCreationEvent() {
    }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        synchronized (ALL) {
            if (ALL.putIfAbsent(entity, map) != null) {
                throw new IllegalStateException("Duplicate attributes for " + entity);
            }
        }
        Object id = BuiltInRegistries.ENTITY_TYPE.getKey(entity);
        standin.Joined.add("entity attributes", id != null ? id : entity);
    }

    /** Host method: the attributes registered for a type, or null. */
    public static AttributeSupplier getAttributes(EntityType<?> type) {
        synchronized (ALL) {
            return ALL.get(type);
        }
    }

    /** Host method: every type that has attributes. */
    public static Map<EntityType<?>, AttributeSupplier> getAll() {
        synchronized (ALL) {
            return Map.copyOf(ALL);
        }
    }
}
