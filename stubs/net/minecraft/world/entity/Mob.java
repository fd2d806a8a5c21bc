// Stand-in for the host's net.minecraft.world.entity.Mob, written from this project's calls.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A living entity with navigation, a target, leash and despawn rules. */
public abstract class Mob extends LivingEntity {
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean noAi;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData groupData) {
        // The game also picks the mob's handedness at random and adds a random follow-range bonus
        // here; this stub returns the group data untouched.
        return groupData;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean canBeLeashed() {
        return true;
    }

    /** Player right-click: mob-specific handling first. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Runs the brain and steps the navigation. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (noAi) {
            return;
        }
        if (level() instanceof net.minecraft.server.level.ServerLevel server) {
            serverAiStep(server);
        }
        navigation.tick();
    }

    @SuppressWarnings("unchecked")
    protected void serverAiStep(net.minecraft.server.level.ServerLevel level) {
        getBrain().tick(level, this);
    }

    @Override
    public void saveWithoutId(ValueOutput output) {
        super.saveWithoutId(output);
        // Only persistence is saved here; the game also stores NoAI, loot pickup, leash and drop
        // chances.
        output.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void load(ValueInput input) {
        super.load(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", persistenceRequired);
    }
}
