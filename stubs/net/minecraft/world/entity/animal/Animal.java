// Stand-in for the host's net.minecraft.world.entity.animal.Animal, written from this project's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A breedable animal with love mode. */
public abstract class Animal extends AgeableMob {
    private int inLove;
    private java.util.UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return createMobAttributes().add(Attributes.TEMPT_RANGE, 10.0);
    }

    /** Two animals in love within 8 blocks make a baby and stop being in love. */
    private void tryBreed(net.minecraft.server.level.ServerLevel level) {
        if (!isInLove() || isBaby()) {
            return;
        }
        for (Animal mate : level.getEntitiesOfClass(Animal.class, getBoundingBox().inflate(8.0))) {
            if (mate != this && mate.isInLove() && canMate(mate) && mate.canMate(this)) {
                spawnChildFromBreeding(level, mate);
                return;
            }
        }
    }

    public void spawnChildFromBreeding(net.minecraft.server.level.ServerLevel level, Animal mate) {
        net.minecraft.world.entity.AgeableMob child = getBreedOffspring(level, mate);
        resetLove();
        mate.resetLove();
        setAge(6000);
        mate.setAge(6000);
        if (child != null) {
            child.setBaby(true);
            child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
            level.addFreshEntity(child);
        }
    }

    /**
     * Always false here; in Minecraft, Animal declares it abstract and each animal names its own
     * food.
     */
    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    @Override
    public boolean canBreed() {
        return !isBaby();
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void setInLove(net.minecraft.world.entity.player.Player player) {
        this.inLove = 600;
        this.loveCause = player == null ? null : player.getUUID();
    }

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    public void resetLove() {
        this.inLove = 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Love is cleared while the age is not 0 (a baby, or a parent that has just bred).
        if (getAge() != 0) {
            inLove = 0;
        }
        if (inLove > 0) {
            inLove--;
            if (level() instanceof net.minecraft.server.level.ServerLevel server) {
                // This stub breeds straight from aiStep; in Minecraft a breed goal or brain
                // behaviour finds the mate and calls spawnChildFromBreeding.
                tryBreed(server);
            }
        }
    }
}
