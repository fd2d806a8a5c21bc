// Stand-in for the host's net.minecraft.world.entity.ai.attributes.DefaultAttributes, written from this project's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * The attribute supplier of each living entity type. The host fills it from
 * EntityAttributeCreationEvent (put); living entities read it when made.
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    public static synchronized void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The registered supplier, or the plain mob attributes for a type nobody registered. */
    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent.getAttributes(type);
        if (supplier == null) {
            supplier = SUPPLIERS.get(type);
        }
        if (supplier == null) {
            supplier = vanilla(type);
        }
        if (supplier == null) {
            supplier = Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE).build();
        }
        return supplier;
    }

    private static AttributeSupplier vanilla(EntityType<?> type) {
        if (type == EntityType.PLAYER) {
            return net.minecraft.world.entity.player.Player.createAttributes().build();
        }
        if (type == EntityType.ZOMBIE) {
            return net.minecraft.world.entity.monster.zombie.Zombie.createAttributes().build();
        }
        if (type == EntityType.HORSE) {
            return net.minecraft.world.entity.animal.equine.AbstractHorse.createBaseHorseAttributes().build();
        }
        if (type == EntityType.COW || type == EntityType.PIG || type == EntityType.SHEEP
                || type == EntityType.CHICKEN || type == EntityType.GOAT) {
            return net.minecraft.world.entity.animal.Animal.createAnimalAttributes()
                    .add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.2).build();
        }
        return null;
    }
}
