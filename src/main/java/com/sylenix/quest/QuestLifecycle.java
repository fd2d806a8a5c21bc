package com.sylenix.quest;

import com.sylenix.Sylenix;
import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.LetterRegistry;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.block.LetterboxBlockEntity;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.attachment.ResearchPointsAttachment;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.registry.QuestRegistry;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side quest state transitions: activation, completion, reward delivery and the login-time
 * reconciliation scans.
 */
public final class QuestLifecycle {
	/**
	 * Static entry points only; no instances.
	 */
	private QuestLifecycle() {
	}

	/**
	 * Try to activate every LOCKED quest whose prerequisites are now satisfied, then sync the
	 * player's quest state.
	 */
	public static void scanAllLocked(ServerPlayer player) {
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// Activation can complete a quest through seedRetroactiveProgressAndComplete and
		// maybeComplete, which calls scanAllLocked again. A chain of quests whose objectives are
		// already met can therefore cascade within one call.
		for (Identifier id : QuestRegistry.INSTANCE.ids()) {
			if (progress.state(id) != QuestState.LOCKED) continue;
			checkActivation(player, id);
		}
		// Sent even when nothing changed, so callers can rely on one sync per scan.
		QuestSync.sendTo(player);
	}

	/**
	 * Activate one quest if it is still LOCKED and its prerequisites are satisfied. A quest with a
	 * paired activator letter waits until that letter has been received and read; if the letter is
	 * neither received, held sealed, nor already in inbound mail, it is enqueued and the quest stays
	 * LOCKED.
	 */
	public static boolean checkActivation(ServerPlayer player, Identifier questId) {
		// Returns true only when doActivate ran. Every gate and every letter enqueue returns
		// false.
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return false;

		Quest quest = maybeQuest.get();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// AVAILABLE, ACTIVE, READY_TO_SEND and COMPLETE quests are never re-activated here.
		if (progress.state(questId) != QuestState.LOCKED) return false;

		// Side recognition quests (auto-accept, no objectives) are activated only through autoAccept.
		if (!quest.chain().isMain() && quest.autoAccept() && quest.objectives().isEmpty()) return false;

		// Event-gated quests are never activated by the prerequisite poll.
		if (quest.eventOnly()) return false;

		if (!prereqsSatisfied(player, quest, progress)) return false;

		// A paired activator letter turns activation into two steps. This call only makes sure the
		// letter reaches the player, and opening it later goes through activateFromLetter.
		Optional<Identifier> activator = LetterRegistry.activatorFor(questId);
		if (activator.isPresent()) {
			Identifier letterId = activator.get();
			var corr = CorrespondenceAttachments.correspondence(player);
			if (!corr.receivedView().contains(letterId)) {
				// Don't enqueue a second copy if the letter is already held sealed or on its way.
				if (hasSealedLetterFor(player, letterId)) return false;
				var inMail = CorrespondenceAttachments.inboundMail(player);
				if (inMail.contains(letterId)) return false;
				// Main-chain activators and side-quest activators use different delivery paths in
				// LetterDelivery.
				if (quest.chain().isMain()) {
					LetterDelivery.enqueueImmediately(player, letterId);
				} else {
					LetterDelivery.enqueueSideQuestActivator(player, letterId);
				}
				// The quest stays LOCKED until the letter is both received and read.
				return false;
			}
			if (corr.isUnread(letterId)) return false; // received but unopened; activates on open
		}
		return doActivate(player, quest, progress);
	}

	/**
	 * Activate the quest a letter belongs to when the player opens it. Prerequisites and the other
	 * activation gates still apply. Syncs the player when the quest was activated.
	 */
	public static boolean activateFromLetter(ServerPlayer player, Identifier letterId) {
		// A letter may name its quest; otherwise the letter id is the quest id.
		Identifier questId = LetterRegistry.questFor(letterId).orElse(letterId);
		// These gates mirror checkActivation, except that the letter checks are skipped because
		// the letter is being opened.
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return false;
		Quest quest = maybeQuest.get();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		if (progress.state(questId) != QuestState.LOCKED) return false;
		if (!quest.chain().isMain() && quest.autoAccept() && quest.objectives().isEmpty()) return false;
		// Event-gated quests are activated only by their event.
		if (quest.eventOnly()) return false;
		if (!prereqsSatisfied(player, quest, progress)) return false;

		boolean activated = doActivate(player, quest, progress);
		// doActivate may already have synced through a nested maybeComplete. This sync also covers
		// a manual-accept side quest that only went AVAILABLE.
		if (activated) QuestSync.sendTo(player);
		return activated;
	}

	/**
	 * Whether a still-sealed copy of {@code letterId} is in the bound letterbox's inbound container
	 * or in the player's inventory.
	 */
	public static boolean hasSealedLetterFor(ServerPlayer player, Identifier letterId) {
		var corr = CorrespondenceAttachments.correspondence(player);
		// Only the bound letterbox is searched. A position that no longer holds a letterbox is
		// skipped here but not cleared, unlike in boundLetterbox.
		if (corr.letterboxPos().isPresent()) {
			BlockPos boxPos = corr.letterboxPos().get();
			if (corr.letterboxLevel(player).getBlockEntity(boxPos) instanceof LetterboxBlockEntity letterbox
					&& containerHasSealedLetterFor(letterbox.inboundContainer(), letterId)) {
				return true;
			}
		}
		// Every slot the inventory reports is scanned, not just the hotbar.
		net.minecraft.world.entity.player.Inventory inv = player.getInventory();
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack s = inv.getItem(i);
			if (matchesSealedLetter(s, letterId)) {
				return true;
			}
		}
		return false;
	}

	/** Whether any slot of {@code container} holds a sealed copy of {@code letterId}. */
	private static boolean containerHasSealedLetterFor(net.minecraft.world.SimpleContainer container, Identifier letterId) {
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (matchesSealedLetter(container.getItem(i), letterId)) return true;
		}
		return false;
	}

	/** Whether {@code stack} is a sealed copy of {@code letterId}. */
	private static boolean matchesSealedLetter(ItemStack stack, Identifier letterId) {
		if (!(stack.getItem() instanceof com.sylenix.correspondence.SealedLetterItem)) return false;
		// A sealed letter that carries no letter id never matches.
		return com.sylenix.correspondence.SealedLetterItem.letterIdOf(stack).map(letterId::equals).orElse(false);
	}

	/**
	 * All conditions must hold. An empty research list or quest list passes. A minPlayerLevel of 0
	 * passes any player with a non-negative level.
	 */
	private static boolean prereqsSatisfied(ServerPlayer player, Quest quest, PlayerQuestProgress progress) {
		if (quest.requiresFeature().isPresent() && !FeatureFlags.isPresent(quest.requiresFeature().get())) return false;
		PlayerResearchProgress research = SylenixAttachments.get(player);
		for (Identifier r : quest.prerequisites().researchUnlocked())
			if (!research.isUnlocked(r)) return false;
		for (Identifier q : quest.prerequisites().questsCompleted())
			if (progress.state(q) != QuestState.COMPLETE) return false;
		return player.experienceLevel >= quest.prerequisites().minPlayerLevel();
	}

	private static boolean doActivate(ServerPlayer player, Quest quest, PlayerQuestProgress progress) {
		Identifier questId = quest.id();
		// Main-chain quests and auto-accept side quests go straight to ACTIVE. Only manual-accept
		// side quests stop at AVAILABLE.
		if (!quest.chain().isMain() && !quest.autoAccept()) {
			// Manual-accept side quest: offered as AVAILABLE, the player accepts it later.
			progress.setState(questId, QuestState.AVAILABLE);
			sendActivationMessage(player, quest, false);
		} else {
			progress.setState(questId, QuestState.ACTIVE);
			// This records when the quest last changed state, using the level's game time in
			// ticks.
			progress.markAdvanced(questId, player.level().getGameTime());
			sendActivationMessage(player, quest, true);
			// Credit progress already earned and complete immediately if the objectives are met.
			seedRetroactiveProgressAndComplete(player, questId);
		}
		// Always true, because the callers have already applied every gate.
		return true;
	}

	/**
	 * For an ACTIVE quest, seed each objective counter with the player's already-earned progress
	 * ({@link com.sylenix.quest.objective.Objective#retroactiveProgress}) and complete the quest if
	 * every objective is then met.
	 */
	public static void seedRetroactiveProgressAndComplete(ServerPlayer player, Identifier questId) {
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return;
		Quest quest = maybeQuest.get();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// Only ACTIVE quests are seeded. A quest that went AVAILABLE waits for the player.
		if (progress.state(questId) != QuestState.ACTIVE) return;
		var objectives = quest.objectives();
		int n = objectives.size();
		for (int i = 0; i < n; i++) {
			var obj = objectives.get(i);
			int retro = obj.retroactiveProgress(player);
			// Only ever raise a counter, never lower a live tally.
			if (retro > progress.counter(questId, i)) {
				progress.setCounter(questId, i, retro, obj.targetCount(), n);
			}
		}
		// Runs even when no counter was raised, so an ACTIVE quest with no objectives completes
		// here.
		maybeComplete(player, questId);
	}

	/**
	 * Activate an auto-accept quest that is LOCKED or AVAILABLE. A quest without objectives is a
	 * recognition quest: it completes in the same pass, grants its rewards and lands its paired
	 * letter. Only quests with objectives get the activation chat line.
	 */
	public static void autoAccept(ServerPlayer player, Identifier questId) {
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return;
		Quest quest = maybeQuest.get();
		if (!quest.autoAccept()) return;
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// Prerequisites are not checked, so auto-accept bypasses every gate that checkActivation
		// applies.
		if (progress.state(questId) != QuestState.LOCKED && progress.state(questId) != QuestState.AVAILABLE)
			return;

		long now = player.level().getGameTime();
		boolean recognition = quest.objectives().isEmpty();

		// The quest passes through ACTIVE even when it completes in the same pass. The client is
		// synced at ACTIVE, then again by scanAllLocked after completion.
		progress.setState(questId, QuestState.ACTIVE);
		progress.markAdvanced(questId, now);
		if (!recognition) {
			sendActivationMessage(player, quest, true);
		}
		QuestSync.sendTo(player);

		if (recognition) {
			// Completes directly without maybeComplete, so there is no ready-to-send step and no
			// merchant-route notification. markCompleted still arms any repeat cooldown.
			progress.setState(questId, QuestState.COMPLETE);
			progress.markCompleted(questId, now);
			grantRewards(player, quest);
			sendRecognitionMessage(player, quest);
			enqueuePairedRecognitionLetter(player, questId);
			scanAllLocked(player);
		}
	}

	/**
	 * For each COMPLETE quest with a positive cooldown that has elapsed since its completion tick,
	 * clear its objective counters and return it to AVAILABLE. Syncs the player if anything changed.
	 */
	public static void scanRepeatableCooldowns(ServerPlayer player) {
		long now = player.level().getGameTime();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		boolean anyChanged = false;
		for (Identifier id : QuestRegistry.INSTANCE.ids()) {
			if (progress.state(id) != QuestState.COMPLETE) continue;
			Quest q = QuestRegistry.get(id).orElse(null);
			// A cooldown of 0 or less means the quest is not repeatable, so it stays COMPLETE.
			if (q == null || q.cooldownTicks() <= 0) continue;
			// For example, a quest completed at tick 1000 with a 24000-tick cooldown returns at
			// tick 25000 or later.
			if (now - progress.completionTick(id) >= q.cooldownTicks()) {
				// Counters are cleared before the state change, so the next attempt starts from
				// zero.
				progress.clearCounters(id);
				progress.setState(id, QuestState.AVAILABLE);
				anyChanged = true;
			}
		}
		if (anyChanged) QuestSync.sendTo(player);
	}

	/**
	 * Complete an ACTIVE quest whose objective counters all reach their targets. A quest using the
	 * ready-to-send flow moves to {@link QuestState#READY_TO_SEND} instead and waits for
	 * {@link #markCompleteFromSendPress}. Returns {@code true} on either transition.
	 */
	public static boolean maybeComplete(ServerPlayer player, Identifier questId) {
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return false;
		Quest quest = maybeQuest.get();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		if (progress.state(questId) != QuestState.ACTIVE) return false;
		// An empty objective list passes this loop, so such a quest is complete immediately.
		for (int i = 0; i < quest.objectives().size(); i++) {
			Objective obj = quest.objectives().get(i);
			if (progress.counter(questId, i) < obj.targetCount()) return false;
		}

		long now = player.level().getGameTime();
		// Rewards are not granted in this branch. They wait for markCompleteFromSendPress and
		// deliverRewardsFromCarrier.
		if (quest.usesReadyToSendFlow()) {
			progress.setState(questId, QuestState.READY_TO_SEND);
			progress.markAdvanced(questId, now);
			sendReadyToSendMessage(player, quest);
			QuestSync.sendTo(player);
			return true;
		}

		// The state is set to COMPLETE before rewards are granted. This matters because
		// grantRewards and scanAllLocked re-run activation checks that may list this quest as a
		// prerequisite.
		progress.setState(questId, QuestState.COMPLETE);
		progress.markAdvanced(questId, now);
		// Completion tick drives the repeatable cooldown in scanRepeatableCooldowns.
		progress.markCompleted(questId, now);
		grantRewards(player, quest);
		sendCompleteMessage(player, quest, quest.reward());
		// This rescan also performs the player sync for this path.
		scanAllLocked(player);
		com.sylenix.economy.merchant.MerchantRoutes.onQuestCompleted(player, questId);
		return true;
	}

	/**
	 * The player pressed send: complete a {@link QuestState#READY_TO_SEND} quest, grant its non-item
	 * rewards and send the completion message. Item rewards and reply letters follow in
	 * {@link #deliverRewardsFromCarrier}. No-op when the quest isn't READY_TO_SEND.
	 */
	public static boolean markCompleteFromSendPress(ServerPlayer player, Identifier questId) {
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return false;
		Quest quest = maybeQuest.get();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// Only a quest waiting in READY_TO_SEND can complete here.
		if (progress.state(questId) != QuestState.READY_TO_SEND) return false;

		long now = player.level().getGameTime();
		progress.setState(questId, QuestState.COMPLETE);
		progress.markAdvanced(questId, now);
		progress.markCompleted(questId, now); // arms the repeatable cooldown from this completion
		com.sylenix.economy.merchant.MerchantRoutes.onQuestCompleted(player, questId);
		// Item rewards, the research trigger and next-quest activation are deferred to
		// deliverRewardsFromCarrier. No sync or rescan happens in this method.
		grantNonItemRewards(player, quest, quest.reward());
		sendCompleteMessage(player, quest, quest.reward());
		return true;
	}

	/**
	 * Deliver a COMPLETE quest's item rewards and reply letters, fire its research trigger, try to
	 * activate its next quest, then rescan locked quests.
	 */
	public static boolean deliverRewardsFromCarrier(ServerPlayer player, Identifier questId) {
		Optional<Quest> maybeQuest = QuestRegistry.get(questId);
		if (maybeQuest.isEmpty()) return false;
		Quest quest = maybeQuest.get();
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// Requires the state that markCompleteFromSendPress leaves behind.
		if (progress.state(questId) != QuestState.COMPLETE) return false;

		deliverRewardItemsAndReplyLetter(player, quest);
		if (quest.reward().researchTrigger()) {
			ResearchTriggerDispatcher.INSTANCE.fireQuestComplete(player, quest.id());
		}
		// The next quest still goes through every activation gate.
		quest.reward().nextQuest().ifPresent(next -> checkActivation(player, next));

		scanAllLocked(player);
		return true;
	}

	/**
	 * Grant a completed quest's rewards: items (inventory first), non-item rewards, the research
	 * trigger, and activation of the next quest.
	 */
	private static void grantRewards(ServerPlayer player, Quest quest) {
		QuestReward reward = quest.reward();
		// Reward items try the inventory first and fall back to the letterbox.
		for (ItemStack stack : reward.resolveItems()) {
			deliverOrQueueReward(player, stack, false);
		}
		grantNonItemRewards(player, quest, reward);
		if (reward.researchTrigger()) {
			ResearchTriggerDispatcher.INSTANCE.fireQuestComplete(player, quest.id());
		}
		// This can recurse into maybeComplete and scanAllLocked.
		reward.nextQuest().ifPresent(next -> checkActivation(player, next));
	}

	/**
	 * Deliver one reward stack to the bound letterbox or the inventory, in the preferred order; if
	 * neither takes it, keep it as a pending reward for {@link #flushPendingRewards}.
	 */
	private static void deliverOrQueueReward(ServerPlayer player, ItemStack stack, boolean preferLetterbox) {
		// An empty stack is dropped silently and is not counted as picked up.
		if (stack.isEmpty()) return;
		// Reward items count as picked up for research triggers.
		com.sylenix.research.trigger.ResearchTriggerDispatcher.INSTANCE.onItemPickedUp(player, stack);
		LetterboxBlockEntity box = boundLetterbox(player);
		if (preferLetterbox) {
			if (box != null && box.tryEnqueueItem(stack)) return;
			// Inventory.add can take only part of a stack and shrink it. Only the remainder moves
			// on to the next target.
			if (player.getInventory().add(stack)) return;
		} else {
			if (player.getInventory().add(stack)) return;
			if (box != null && box.tryEnqueueItem(stack)) return;
		}
		// Whatever neither target accepted is kept for flushPendingRewards.
		CorrespondenceAttachments.correspondence(player).addPendingReward(stack);
	}

	/**
	 * Retry delivery of pending rewards, letterbox first, then inventory; anything still undelivered
	 * is kept pending.
	 */
	public static void flushPendingRewards(ServerPlayer player) {
		com.sylenix.correspondence.attachment.CorrespondenceState corr =
				com.sylenix.correspondence.attachment.CorrespondenceAttachments.correspondence(player);
		if (!corr.hasPendingRewards()) return;
		LetterboxBlockEntity box = boundLetterbox(player);
		// Pending rewards are drained before the loop, so stacks re-added as pending are not
		// revisited in the same pass.
		for (ItemStack stack : corr.drainPendingRewards()) {
			if (stack.isEmpty()) continue;
			// A stale letterbox binding was already cleared by boundLetterbox, so delivery falls
			// back to the inventory.
			boolean delivered = box != null && box.tryEnqueueItem(stack);
			if (!delivered) delivered = player.getInventory().add(stack);
			if (!delivered) corr.addPendingReward(stack);
		}
	}

	/**
	 * Deliver a quest's item rewards (letterbox preferred) and enqueue its send-item reply letters and
	 * extra letters.
	 */
	private static void deliverRewardItemsAndReplyLetter(ServerPlayer player, Quest quest) {
		QuestReward reward = quest.reward();
		// Here the letterbox comes first, the opposite order from grantRewards.
		for (ItemStack stack : reward.resolveItems()) deliverOrQueueReward(player, stack, true);
		// Every send-item objective with a reply letter enqueues it, so one quest can produce
		// several replies.
		for (var obj : quest.objectives()) {
			if (obj instanceof com.sylenix.quest.objective.SendItemObjective send) {
				send.replyLetter().ifPresent(reply -> LetterDelivery.enqueueImmediately(player, reply));
			}
		}
		for (Identifier letter : quest.extraLetters()) {
			LetterDelivery.enqueueImmediately(player, letter);
		}
	}

	/** Grant the non-item rewards: research points, followed by a points sync. */
	private static void grantNonItemRewards(ServerPlayer player, Quest quest, QuestReward reward) {
		// Zero or negative points grant nothing and skip the points sync.
		if (reward.researchPoints() > 0) {
			ResearchPointsAttachment bank = QuestAttachments.getPoints(player);
			bank.add(reward.researchPoints());
			com.sylenix.quest.network.QuestSync.sendPointsTo(player);
		}
	}

	/**
	 * Enqueue the paired activator letter of every COMPLETE quest whose letter was neither received
	 * nor is held sealed.
	 */
	public static void backfillCompletedQuestLetters(ServerPlayer player) {
		PlayerQuestProgress progress = QuestAttachments.get(player);
		var corr = CorrespondenceAttachments.correspondence(player);
		// Walks only quests with a stored state. Quests without an activator letter are skipped.
		for (var entry : progress.statesView().entrySet()) {
			if (entry.getValue() != QuestState.COMPLETE) continue;
			Identifier questId = entry.getKey();
			Optional<Identifier> activator = LetterRegistry.activatorFor(questId);
			if (activator.isEmpty()) continue;
			Identifier letterId = activator.get();
			if (corr.receivedView().contains(letterId)) continue;
			if (hasSealedLetterFor(player, letterId)) continue;
			LetterDelivery.enqueueImmediately(player, letterId);
		}
	}

	// --- Chat / sound ---

	private static void sendCompleteMessage(ServerPlayer player, Quest quest, QuestReward reward) {
		Component title = Component.translatable(quest.titleKey()).withStyle(ChatFormatting.GOLD);
		// The points variant passes the amount as the second translation argument.
		Component msg = reward.researchPoints() > 0
				? Component.translatable("sylenix.quest.complete_points", title, reward.researchPoints())
				: Component.translatable("sylenix.quest.complete", title);
		player.sendSystemMessage(msg.copy().withStyle(ChatFormatting.GRAY));
		// A sound failure is only logged at debug level, so the chat message and the rest of the
		// flow still go through.
		try {
			player.level().playSound(null, player.blockPosition(),
					SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
		} catch (Exception e) {
			Sylenix.LOGGER.debug("Quest-complete sound failed for {}: {}", quest.id(), e.getMessage());
		}
	}

	/**
	 * Chat line for a completed recognition quest: the title plus a reason from the locale key
	 * {@code sylenix.quest.<id-path>.reason}, and the research points if any.
	 */
	private static void sendRecognitionMessage(ServerPlayer player, Quest quest) {
		QuestReward reward = quest.reward();
		Component title = Component.translatable(quest.titleKey()).withStyle(ChatFormatting.GOLD);
		// Only the id's path is used, so for example an id with path first_forge reads
		// sylenix.quest.first_forge.reason whatever its namespace.
		Component reason = Component.translatable("sylenix.quest." + quest.id().getPath() + ".reason");
		Component msg = reward.researchPoints() > 0
				? Component.translatable("sylenix.quest.recognition_points", title, reason, reward.researchPoints())
				: Component.translatable("sylenix.quest.recognition", title, reason);
		player.sendSystemMessage(msg.copy().withStyle(ChatFormatting.GRAY));
		try {
			player.level().playSound(null, player.blockPosition(),
					SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
		} catch (Exception e) {
			Sylenix.LOGGER.debug("Recognition sound failed for {}: {}", quest.id(), e.getMessage());
		}
	}

	/**
	 * Enqueue a recognition quest's paired activator letter, unless it was already received or is
	 * held sealed.
	 */
	private static void enqueuePairedRecognitionLetter(ServerPlayer player, Identifier questId) {
		Optional<Identifier> activator = LetterRegistry.activatorFor(questId);
		if (activator.isEmpty()) return;
		Identifier letterId = activator.get();
		var corr = CorrespondenceAttachments.correspondence(player);
		if (corr.receivedView().contains(letterId)) return;
		if (hasSealedLetterFor(player, letterId)) return;
		LetterDelivery.enqueueImmediately(player, letterId);
	}

	private static void sendActivationMessage(ServerPlayer player, Quest quest, boolean main) {
		// "started" for quests that went ACTIVE, "available" for those offered as AVAILABLE.
		Component title = Component.translatable(quest.titleKey()).withStyle(ChatFormatting.AQUA);
		// doActivate passes true exactly when the quest went ACTIVE.
		String key = main ? "sylenix.quest.started" : "sylenix.quest.available";
		player.sendSystemMessage(Component.translatable(key, title).withStyle(ChatFormatting.GRAY));
	}

	/** Chat line and click sound when a quest becomes ready to send. */
	private static void sendReadyToSendMessage(ServerPlayer player, Quest quest) {
		Component title = Component.translatable(quest.titleKey()).withStyle(ChatFormatting.AQUA);
		player.sendSystemMessage(
				Component.translatable("sylenix.quest.ready_to_send", title).withStyle(ChatFormatting.GRAY));
		try {
			player.level().playSound(null, player.blockPosition(),
					net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6f, 1.4f);
		} catch (Exception e) {
			Sylenix.LOGGER.debug("Ready-to-send sound failed for {}: {}", quest.id(), e.getMessage());
		}
	}

	/** Resolve a live bound {@link LetterboxBlockEntity}, clearing a stale binding; {@code null} if none. */
	@org.jetbrains.annotations.Nullable
	private static LetterboxBlockEntity boundLetterbox(ServerPlayer player) {
		var corr = com.sylenix.correspondence.attachment.CorrespondenceAttachments.correspondence(player);
		if (corr.letterboxPos().isEmpty()) return null;
		net.minecraft.core.BlockPos pos = corr.letterboxPos().get();
		net.minecraft.world.level.block.entity.BlockEntity be = corr.letterboxLevel(player).getBlockEntity(pos);
		if (be instanceof LetterboxBlockEntity letterbox) return letterbox;
		// Anything other than a letterbox at the bound position drops the binding, so later
		// deliveries go to the inventory or to pending rewards.
		corr.clearLetterbox();
		return null;
	}

	/**
	 * Re-check every ACTIVE quest through {@link #maybeComplete}, so quests whose objectives are
	 * already met move on. Iterates a copy because completion changes the active set.
	 */
	public static void scanReadyToSendMigration(ServerPlayer player) {
		PlayerQuestProgress progress = QuestAttachments.get(player);
		// Only ACTIVE quests are re-checked. READY_TO_SEND and COMPLETE quests are left as they
		// are.
		for (Identifier id : List.copyOf(progress.activeView())) {
			maybeComplete(player, id);
		}
	}
}
