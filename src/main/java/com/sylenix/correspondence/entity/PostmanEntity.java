/*
 * Defines a villager-based messenger NPC that carries one course of mail. A spawner calls
 * initFromManifest with the load, the letterbox position and the spawn position. On the server,
 * each aiStep then hands control to PostmanBrain.update, which reads and writes the timers, drain
 * flag and stuck-tracking fields through the accessors here. The entity's look comes from a synced
 * variant id chosen in finalizeSpawn, along with a hidden name from that variant's name pool.
 * Trading, breeding, right-click and all damage are switched off, and removal before markDrained
 * reports to PostmanService.
 */
package com.sylenix.correspondence.entity;

import com.sylenix.correspondence.PostmanService;
import com.sylenix.npc.entity.WorkerSex;
import com.sylenix.npc.registry.NameListRegistry;
import com.sylenix.npc.registry.WorkerVariantRegistry;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The messenger NPC. An abstract villager driven by a custom brain
 * ({@link PostmanBrain}); vanilla trading and breeding are suppressed.
 */
public class PostmanEntity extends AbstractVillager {

    /**
     * Synced to clients as plain text; variantId parses it back into an Identifier, so it must
     * always hold a string that Identifier.parse accepts.
     */
    private static final EntityDataAccessor<String> DATA_VARIANT =
        SynchedEntityData.defineId(PostmanEntity.class, EntityDataSerializers.STRING);

    // Server-side course context, kept on the entity itself.
    @Nullable private PostmanManifest manifest = null;
    /**
     * Together with the manifest, these stay null until initFromManifest runs, so a postman
     * spawned any other way returns null from all three accessors.
     */
    @Nullable private BlockPos letterboxPos = null;
    @Nullable private BlockPos spawnPos = null;

    /**
     * -1 means the safety timer has not been started. initFromManifest puts it back to -1, and
     * only setSafetyTimer changes it here, so the counting itself is done by the caller.
     */
    private int safetyTimer = -1;
    private int deliverTicksLeft = 0;
    /**
     * Stays false until markDrained; remove() reads it to decide whether PostmanService must be
     * told about the removal.
     */
    private boolean drained = false;       // set once items have been handed off

    // Stuck-detection state.
    private double stuckLastX = Double.NaN;
    /**
     * NaN means no reference position has been recorded yet; any arithmetic comparison with NaN is
     * false, so callers must test for it before measuring movement.
     */
    private double stuckLastZ = Double.NaN;
    private int stuckWindowCounter = 0;

    public PostmanEntity(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // This variant applies until finalizeSpawn replaces it; if no postman variant is found for
        // the rolled sex, it stays in place.
        builder.define(DATA_VARIANT, "sylenix:postman/m_01");
    }

    public Identifier variantId() {
        // The stored string only ever comes from the default or from setVariantId's toString, so
        // it parses back to the same Identifier.
        return Identifier.parse(entityData.get(DATA_VARIANT));
    }

    public void setVariantId(Identifier id) {
        entityData.set(DATA_VARIANT, id.toString());
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Variant and name are picked only on the server; the variant reaches clients through the
        // synced data field.
        if (!level.getLevel().isClientSide()) {
            RandomSource rng = level.getRandom();
            // Sex is a fair coin flip, and it is passed to the registry so the chosen variant
            // matches it.
            WorkerSex sex = rng.nextBoolean() ? WorkerSex.MALE : WorkerSex.FEMALE;
            // Each registry pick gets its own java.util.Random seeded from the level's
            // RandomSource, because the registries take a Random. If nothing matches, the default
            // variant is kept and no custom name is set.
            WorkerVariantRegistry.pickForPostman(new Random(rng.nextLong()), sex).ifPresent(v -> {
                setVariantId(v.id());
                // The variant's name pool supplies the custom name, hidden by default.
                NameListRegistry.get(v.namePool()).ifPresent(pool -> {
                    setCustomName(net.minecraft.network.chat.Component.literal(pool.pick(new Random(rng.nextLong()))));
                    // Keeps the nametag from always rendering above the postman, while getName
                    // still returns the picked name.
                    setCustomNameVisible(false);
                });
            });
        }
        return data;
    }

    /**
     * A movement speed of 0.5 and a follow range of 48 blocks bound how fast and how far the
     * brain's pathing can take it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVillager.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, 0.5D)
            .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    // -------------------------------------------------------------------------
    // Course context
    // -------------------------------------------------------------------------

    public void initFromManifest(PostmanManifest manifest, BlockPos letterboxPos, BlockPos spawnPos) {
        // Every per-course field is reset here, so a reused entity starts its new course without a
        // running timer, a stale drain flag or old stuck history.
        this.manifest = manifest;
        this.letterboxPos = letterboxPos;
        this.spawnPos = spawnPos;
        this.safetyTimer = -1;
        this.deliverTicksLeft = 0;
        this.drained = false;
        resetStuckTracking();
    }

    @Nullable public PostmanManifest manifest() { return manifest; }
    @Nullable public BlockPos letterboxPos() { return letterboxPos; }
    @Nullable public BlockPos spawnPos() { return spawnPos; }

    // -------------------------------------------------------------------------
    // Safety timer
    // -------------------------------------------------------------------------

    public int safetyTimer() { return safetyTimer; }
    public void setSafetyTimer(int t) { this.safetyTimer = t; }

    // -------------------------------------------------------------------------
    // Per-node delivery timer
    // -------------------------------------------------------------------------

    public int deliverTicksLeft() { return deliverTicksLeft; }
    public void setDeliverTicksLeft(int t) { this.deliverTicksLeft = t; }

    // -------------------------------------------------------------------------
    // Drain flag
    // -------------------------------------------------------------------------

    public boolean drained() { return drained; }
    public void markDrained() { this.drained = true; }

    // -------------------------------------------------------------------------
    // Stuck-detection state
    // -------------------------------------------------------------------------

    public double stuckLastX() { return stuckLastX; }
    public double stuckLastZ() { return stuckLastZ; }
    public void setStuckLast(double x, double z) { this.stuckLastX = x; this.stuckLastZ = z; }
    public int stuckWindowCounter() { return stuckWindowCounter; }
    public void setStuckWindowCounter(int c) { this.stuckWindowCounter = c; }
    /**
     * Puts stuck detection back into its "no sample yet" state, with NaN positions and a zero
     * counter, matching the field defaults.
     */
    public void resetStuckTracking() {
        this.stuckLastX = Double.NaN;
        this.stuckLastZ = Double.NaN;
        this.stuckWindowCounter = 0;
    }

    // -------------------------------------------------------------------------
    // Brain (custom; vanilla villager brain not used)
    // -------------------------------------------------------------------------

    @Override
    public Brain<PostmanEntity> getBrain() {
        // The cast holds because makeBrain always builds the brain through PostmanBrain.makeBrain
        // for this entity type.
        return (Brain<PostmanEntity>) super.getBrain();
    }

    @Override
    protected Brain<PostmanEntity> makeBrain(Brain.Packed packed) {
        return PostmanBrain.makeBrain(this, packed);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The brain update runs only on the server, and only after super.aiStep has done the
        // normal mob tick for this step.
        if (level() instanceof ServerLevel) {
            PostmanBrain.update(this);
        }
    }

    // -------------------------------------------------------------------------
    // Vanilla trading / breeding suppression
    // -------------------------------------------------------------------------

    @Override
    public boolean canBreed() {
        return false;
    }

    @Override
    protected void updateTrades(ServerLevel level) {
        // No vanilla trade pools.
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // no-op
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Right-click does nothing, so no vanilla trading screen opens.
        return InteractionResult.PASS;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        // Postman doesn't breed.
        return null;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Every damage source is refused, so the postman can only leave the world through
        // remove().
        return true;
    }

    /**
     * Notifies {@link PostmanService} on any removal reason, unless the postman
     * has already been drained.
     */
    @Override
    public void remove(RemovalReason reason) {
        // A postman that has handed off its items is removed without notice. Any other removal on
        // the server, for any reason, reports to PostmanService while the course's context is
        // still on the entity.
        if (level() instanceof ServerLevel sl && !drained) {
            PostmanService.INSTANCE.onPostmanDespawn(this, sl);
        }
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only superclass data is written; the manifest, positions, timers and flags are not saved
        // here, so an entity loaded from disk has them at their initial values.
        super.addAdditionalSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        // Falls back to the translated generic name when finalizeSpawn set no custom name.
        return custom != null ? custom : Component.translatable("entity.sylenix.postman");
    }
}
