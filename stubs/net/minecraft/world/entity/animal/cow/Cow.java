// Stand-in for the host's net.minecraft.world.entity.animal.cow.Cow, written from this project's calls.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    /** One to three beef. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source,
            boolean recentlyHit) {
        // Beef only, dropped from code; Minecraft's cow drops beef and leather from its loot
        // table.
        if (!isBaby()) {
            spawnAtLocation(level, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BEEF,
                    1 + getRandom().nextInt(3)));
        }
    }

    @Override
    public boolean isFood(net.minecraft.world.item.ItemStack stack) {
        return stack.is(net.minecraft.world.item.Items.WHEAT);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return EntityType.COW.create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
