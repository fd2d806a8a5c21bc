// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeMap, written from this project's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The live attribute instances of one entity, made from its type's supplier. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((attr, base) -> instances.put(attr, new AttributeInstance(attr, base)));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    /**
     * A missing attribute gives its default here; Minecraft's map falls back to the supplier,
     * which throws for an attribute it lacks.
     */
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.getValue() : attribute.value().getDefaultValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.getBaseValue() : attribute.value().getDefaultValue();
    }
}
