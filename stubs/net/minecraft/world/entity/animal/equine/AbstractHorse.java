// Stand-in for the host's net.minecraft.world.entity.animal.equine.AbstractHorse, written from this project's calls.
package net.minecraft.world.entity.animal.equine;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** A rideable, tameable horse-like animal. */
public abstract class AbstractHorse extends Animal {
    private boolean tamed;
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return createAnimalAttributes().add(Attributes.JUMP_STRENGTH, 0.7).add(Attributes.MAX_HEALTH, 53.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Any living first passenger steers here; Minecraft's horse needs a saddle and a player
        // rider.
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }
}
