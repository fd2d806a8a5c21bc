// Stand-in for the host's net.minecraft.world.item.component.ItemAttributeModifiers, written from this project's calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The attribute modifiers an item gives, each for a slot group. */
public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public boolean matches(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
            return this.attribute.equals(attribute) && modifier.id().equals(id);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The attribute's value from a base, with this item's modifiers for the slot applied. */
    public double compute(Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        double value = base;
        for (Entry e : modifiers) {
            if (e.slot().test(slot) && e.attribute().value() == attribute.value()
                    && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += e.modifier().amount();
            }
        }
        double result = value;
        for (Entry e : modifiers) {
            if (e.slot().test(slot) && e.attribute().value() == attribute.value()
                    && e.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                result += value * e.modifier().amount();
            }
        }
        for (Entry e : modifiers) {
            if (e.slot().test(slot) && e.attribute().value() == attribute.value()
                    && e.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                result *= 1.0 + e.modifier().amount();
            }
        }
        return result;
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
}
