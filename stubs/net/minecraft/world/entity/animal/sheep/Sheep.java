// Stand-in for the host's net.minecraft.world.entity.animal.sheep.Sheep, written from this project's calls.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    private boolean sheared;

    public boolean isSheared() {
        return sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    public boolean readyForShearing() {
        return isAlive() && !isSheared() && !isBaby();
    }

    /** Drops one to three white wool and leaves the sheep sheared. */
    public void shear(ServerLevel level, net.minecraft.sounds.SoundSource source, net.minecraft.world.item.ItemStack shears) {
        // Colour, sound, source and shears are ignored; Minecraft's sheep drops wool of its own
        // colour.
        setSheared(true);
        int count = 1 + getRandom().nextInt(3);
        for (int i = 0; i < count; i++) {
            spawnAtLocation(level, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WHITE_WOOL), 1.0F);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source,
            boolean recentlyHit) {
        if (!isSheared()) {
            // White wool only and no mutton; Minecraft's sheep drops mutton and wool of its
            // colour.
            spawnAtLocation(level, net.minecraft.world.item.Items.WHITE_WOOL);
        }
    }

    @Override
    public boolean isFood(net.minecraft.world.item.ItemStack stack) {
        return stack.is(net.minecraft.world.item.Items.WHEAT);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return EntityType.SHEEP.create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
