package com.sylenix.npc.entity;

import com.sylenix.Sylenix;
import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.economy.merchant.MerchantRoutes;
import com.sylenix.quest.QuestLifecycle;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Merchant NPC. Trading itself is inherited from AbstractVillager; this class
 * disables breeding, trade generation, trade XP and despawning.
 */
public class FactorEntity extends AbstractVillager {
    public FactorEntity(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
        // Persistent so the factor never despawns.
        setPersistenceRequired();
    }

    /**
     * Movement speed 0.4 and follow range 24 are added on top of the base mob attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVillager.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.4)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Narrows the return type so callers get Brain<FactorEntity> without casting.
     */
    @Override
    public Brain<FactorEntity> getBrain() {
        return (Brain<FactorEntity>) super.getBrain();
    }

    /** Wire brain construction through FactorBrain's custom Provider. */
    @Override
    protected Brain<FactorEntity> makeBrain(Brain.Packed packed) {
        return FactorBrain.makeBrain(this, packed);
    }

    // No breeding.
    public boolean canBreed() { return false; }
    @Nullable
    @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    @Override
    protected void updateTrades(ServerLevel level) {
        // Trades are not generated here.
    }

    // No trade XP.
    @Override protected void rewardTradeXp(MerchantOffer offer) { /* no-op */ }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Factor never despawns.
        return false;
    }

    /**
     * Server side: records the meeting, delivers the first-contact letter if it
     * hasn't been received yet, greets the player and fires the interact trigger.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success; meeting, letter, greeting and trigger all run on the
        // server.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // The returned flag picks the greeting: true selects the "new" translation key.
            boolean firstHere = MerchantRoutes.onMeetFactor(sp, blockPosition());
            // Deliver the first-contact letter if the player doesn't have it yet, neither opened
            // nor held sealed.
            if (!CorrespondenceAttachments.correspondence(sp).receivedView()
                    .contains(MerchantRoutes.FIRST_CONTACT_LETTER)
                    && !QuestLifecycle.hasSealedLetterFor(sp, MerchantRoutes.FIRST_CONTACT_LETTER)) {
                LetterDelivery.enqueueImmediately(
                        sp, MerchantRoutes.FIRST_CONTACT_LETTER);
            }
            sp.sendSystemMessage(Component.translatable(firstHere
                    ? "sylenix.factor.greeting.new"
                    : "sylenix.factor.greeting"));
            // The research trigger is keyed by this entity's registry id, not by the class.
            ResearchTriggerDispatcher.INSTANCE
                    .fireInteractEntity(sp, BuiltInRegistries
                            .ENTITY_TYPE.getKey(getType()));
        }
        // The server always consumes the interaction and never calls the superclass handler.
        return InteractionResult.CONSUME;
    }

    /** Custom name if set, else translated fallback. */
    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : Component.translatable("entity.sylenix.factor");
    }

    // Logs a stack trace when a factor is discarded on the server, since a
    // discarded merchant does not persist across reload.
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only DISCARDED removals on the server are logged; deaths and chunk unloads pass
        // silently.
        if (reason == Entity.RemovalReason.DISCARDED && level() instanceof ServerLevel) {
            Sylenix.LOGGER.warn(
                    "[Factor] DISCARDED at {} — merchant will NOT persist across reload. "
                    + "Call site:", blockPosition(), new Throwable("Factor discard trace"));
        }
        super.remove(reason);
    }
}
