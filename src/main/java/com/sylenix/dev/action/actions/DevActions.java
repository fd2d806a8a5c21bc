package com.sylenix.dev.action.actions;

import com.sylenix.dev.action.ActionRegistry;
import com.sylenix.dev.action.DevAction;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestLifecycle;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.QuestStateJumper;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.objective.BlockStampedObjective;
import com.sylenix.quest.objective.BreakObjective;
import com.sylenix.quest.objective.BreakWithToolObjective;
import com.sylenix.quest.objective.CraftObjective;
import com.sylenix.quest.objective.DeliverItemObjective;
import com.sylenix.quest.objective.DeliverToEntityObjective;
import com.sylenix.quest.objective.EquipCurioObjective;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.objective.PickupObjective;
import com.sylenix.quest.objective.PlaceObjective;
import com.sylenix.quest.objective.ProximityObjective;
import com.sylenix.quest.objective.RecipeCompletedObjective;
import com.sylenix.quest.objective.SendItemObjective;
import com.sylenix.quest.objective.SmeltObjective;
import com.sylenix.quest.objective.TimeBracketedPickupObjective;
import com.sylenix.quest.registry.QuestRegistry;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.RequiredResearch;
import com.sylenix.research.network.ResearchSync;
import com.sylenix.research.tree.ResearchNode;
import com.sylenix.research.tree.ResearchRegistry;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Registers every dev-action under the {@code sylenix:} namespace.
 *
 *  <p>Dev-actions either forward a vanilla command or mutate the
 *  Sylenix attachment data directly and push the matching sync
 *  packet so the UI updates immediately. */
public final class DevActions {
    /**
     * Static registration holder and never instantiated.
     */
    private DevActions() {}

    /** Registers all dev-actions with the {@link ActionRegistry}. */
    public static void registerAll() {
        // ── Bulk gives ────────────────────────────────────────────────
        ActionRegistry.register(id("give_t0_ingots"),         giveStacks(BulkGiveSets::t0Ingots,     "T0 ingots"));
        ActionRegistry.register(id("give_t1_ingots"),         giveStacks(BulkGiveSets::t1Ingots,     "T1 ingots"));
        ActionRegistry.register(id("give_t2_ingots"),         giveStacks(BulkGiveSets::t2Ingots,     "T2 ingots"));
        ActionRegistry.register(id("give_t1_toolkit"),        giveStacks(BulkGiveSets::t1Toolkit,    "T1 toolkit"));
        ActionRegistry.register(id("give_t2_instrumentation"),giveStacks(BulkGiveSets::t2Instrumentation, "T2 instrumentation"));
        ActionRegistry.register(id("give_t1_lighting"),  giveStacks(BulkGiveSets::t1Lighting,  "T1 lighting"));
        ActionRegistry.register(id("give_t2_lighting"),  giveStacks(BulkGiveSets::t2Lighting,  "T2 lighting"));
        ActionRegistry.register(id("give_chemistry_intro_set"), giveStacks(BulkGiveSets::chemistryIntroSet, "chemistry intro set"));

        // ── Vanilla shortcuts ─────────────────────────────────────────
        ActionRegistry.register(id("set_time_day"),     (p, a) -> runVanilla(p, "time set day"));
        ActionRegistry.register(id("set_time_noon"),    (p, a) -> runVanilla(p, "time set noon"));
        ActionRegistry.register(id("set_time_night"),   (p, a) -> runVanilla(p, "time set night"));
        ActionRegistry.register(id("set_time_midnight"),(p, a) -> runVanilla(p, "time set midnight"));
        ActionRegistry.register(id("set_weather_clear"),(p, a) -> runVanilla(p, "weather clear"));
        ActionRegistry.register(id("set_weather_rain"), (p, a) -> runVanilla(p, "weather rain"));
        ActionRegistry.register(id("set_weather_thunder"),(p, a) -> runVanilla(p, "weather thunder"));
        ActionRegistry.register(id("toggle_keep_inventory"),(p, a) -> toggleVanillaRule(p, "keepInventory"));
        ActionRegistry.register(id("toggle_mob_griefing"),(p, a) -> toggleVanillaRule(p, "mobGriefing"));

        // ── Research / multiblock cheats ──────────────────────────────
        // research_unlock_all / research_lock_all mutate
        // PlayerResearchProgress directly and re-sync.
        ActionRegistry.register(id("research_unlock_all"), DevActions::researchUnlockAll);
        ActionRegistry.register(id("research_lock_all"),   DevActions::researchLockAll);
        ActionRegistry.register(id("multiblock_force_form"), DevActions::multiblockForceForm);

        // ── Tier-keyed cheats — apply to both research and quests ─────
        // Tier index matches ResearchNode.tier() and the derived quest tier.
        for (int t = 0; t <= 2; t++) {
            // The lambdas below need an effectively final copy, because the loop counter changes
            // on each pass.
            final int tier = t;
            ActionRegistry.register(id("research_unlock_tier_" + tier),
                    (p, a) -> researchUnlockByTier(p, tier));
            ActionRegistry.register(id("quest_complete_tier_" + tier),
                    (p, a) -> questCompleteByTier(p, tier));
        }

        // ── Quest state jumper ────────────────────────────────────────
        // See {@link QuestStateJumper} for the semantics.
        ActionRegistry.register(id("quest_jump_to"), DevActions::questJumpTo);
    }

    // ── Handlers ──────────────────────────────────────────────────────

    /** Bulk-unlock every node currently in {@link ResearchRegistry}. */
    private static void researchUnlockAll(ServerPlayer player, CompoundTag args) {
        PlayerResearchProgress prog = SylenixAttachments.get(player);
        int changed = 0;
        for (Identifier id : ResearchRegistry.INSTANCE.ids()) {
            // Counts only the ids for which unlock reports a change, so repeat runs report 0.
            if (prog.unlock(id)) changed++;
        }
        // A sync is sent only when something changed.
        if (changed > 0) ResearchSync.sendTo(player);
        player.sendSystemMessage(Component.literal(
                "Unlocked " + changed + " research node(s) (total: "
                + ResearchRegistry.INSTANCE.size() + ").")
                .withStyle(ChatFormatting.GREEN));
    }

    /** Clear all research state from {@link PlayerResearchProgress}, leaving every node locked. */
    private static void researchLockAll(ServerPlayer player, CompoundTag args) {
        PlayerResearchProgress prog = SylenixAttachments.get(player);
        // The count is taken before clearing, because clearing empties the view.
        int before = prog.asView().size();
        prog.clear();
        // With nothing stored there is nothing to sync.
        if (before > 0) ResearchSync.sendTo(player);
        player.sendSystemMessage(Component.literal(
                "Cleared " + before + " research node state(s); all locked.")
                .withStyle(ChatFormatting.YELLOW));
    }

    /** Unlock every research node whose {@link ResearchNode#tier} equals
     *  the requested tier. Idempotent — already-unlocked nodes count as
     *  no-ops. Issues a single ResearchSync iff at least one node changed. */
    private static void researchUnlockByTier(ServerPlayer player, int tier) {
        PlayerResearchProgress prog = SylenixAttachments.get(player);
        ResearchRegistry reg = ResearchRegistry.INSTANCE;
        int total = 0;
        int changed = 0;
        for (Identifier id : reg.ids()) {
            // A registry id that resolves to no node is skipped and not counted in the total.
            ResearchNode node = reg.get(id).orElse(null);
            if (node == null) continue;
            if (node.tier() != tier) continue;
            total++;
            if (prog.unlock(id)) changed++;
        }
        if (changed > 0) ResearchSync.sendTo(player);
        // Gray means the tier has no nodes, yellow means all were already unlocked, and green
        // means at least one changed.
        ChatFormatting color = total == 0 ? ChatFormatting.GRAY
                : changed == 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        player.sendSystemMessage(Component.literal(
                "T" + tier + " research: unlocked " + changed
                + " of " + total + " node(s).")
                .withStyle(color));
    }

    /** Mark every quest whose derived tier matches the request COMPLETE,
     *  writing directly to {@link PlayerQuestProgress}. Re-runs
     *  {@link QuestLifecycle#scanAllLocked} once at the end so any quests
     *  whose prereqs are now satisfied activate normally. */
    private static void questCompleteByTier(ServerPlayer player, int tier) {
        ResearchRegistry rreg = ResearchRegistry.INSTANCE;
        PlayerQuestProgress qprog = QuestAttachments.get(player);
        int total = 0;
        int changed = 0;
        int unclassified = 0;
        // All quests completed in one call share a single game-time stamp for both advanced and
        // completed.
        long now = player.level().getGameTime();
        for (Quest quest : QuestRegistry.all()) {
            int qTier = deriveQuestTier(quest, rreg);
            // Unclassified quests are counted over the whole registry, not just the requested
            // tier. The reported skip count is therefore the same for every tier.
            if (qTier < 0) { unclassified++; continue; }
            if (qTier != tier) continue;
            total++;
            QuestState before = qprog.state(quest.id());
            // Quests that are already complete are left alone, so their stored timestamps are kept
            // and they are not counted as changed.
            if (before == QuestState.COMPLETE) continue;
            qprog.setState(quest.id(), QuestState.COMPLETE);
            qprog.markAdvanced(quest.id(), now);
            qprog.markCompleted(quest.id(), now);
            changed++;
        }
        if (changed > 0) {
            // Runs once after every write so the scan sees all completions from this call. It runs
            // before the sync so the packet carries whatever the scan changes.
            QuestLifecycle.scanAllLocked(player);
            QuestSync.sendTo(player);
        }
        ChatFormatting color = total == 0 ? ChatFormatting.GRAY
                : changed == 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        player.sendSystemMessage(Component.literal(
                "T" + tier + " quests: completed " + changed
                + " of " + total + " (skipped " + unclassified
                + " unclassified — no research-anchor in chain or objectives).")
                .withStyle(color));
    }

    /** Derive a quest's tier as the highest research tier found along its
     *  prerequisite chain: the research each quest in the chain requires,
     *  plus the research gating each quest's objectives (via
     *  {@link RequiredResearch}). Returns -1 if no anchor is found. */
    private static int deriveQuestTier(Quest quest, ResearchRegistry reg) {
        // Depth-first walk over the quest and its transitive prereq quests.
        Set<Identifier> seen = new HashSet<>();
        Deque<Identifier> stack = new ArrayDeque<>();
        stack.push(quest.id());
        // Stays -1 when no research node, direct or through objectives, is found anywhere in the
        // chain.
        int maxTier = -1;
        while (!stack.isEmpty()) {
            Identifier qid = stack.pop();
            // A quest already walked is skipped. This stops a prerequisite cycle from looping
            // forever, and a quest shared by two branches is counted only once.
            if (!seen.add(qid)) continue;
            // The root quest is taken from the argument, not looked up, so it is scored even when
            // the registry has no entry for it.
            Quest q = qid.equals(quest.id()) ? quest
                    : QuestRegistry.get(qid).orElse(null);
            // A prerequisite id with no registry entry adds nothing, and the walk does not go past
            // it.
            if (q == null) continue;
            // Tier candidates from this quest's prereqs.
            for (Identifier rid : q.prerequisites().researchUnlocked()) {
                ResearchNode node = reg.get(rid).orElse(null);
                if (node != null && node.tier() > maxTier) maxTier = node.tier();
            }
            // Tier candidates from this quest's objectives.
            for (Objective obj : q.objectives()) {
                int t = objectiveTier(obj, reg);
                if (t > maxTier) maxTier = t;
            }
            for (Identifier prereqQ : q.prerequisites().questsCompleted()) {
                // This check only avoids pushing the same id twice in most cases. Duplicates can
                // still reach the stack, and the seen-set above drops them.
                if (!seen.contains(prereqQ)) stack.push(prereqQ);
            }
        }
        return maxTier;
    }

    /** Highest tier among an objective's recipe / item / block gates.
     *  -1 if no gate. */
    private static int objectiveTier(Objective obj,
                              ResearchRegistry reg) {
        // RecipeCompletedObjective is gated by its recipe id; everything
        // else contributes its item/block id.
        if (obj instanceof RecipeCompletedObjective o) {
            // A recipe objective with no recipe id has no gate, so it returns -1.
            if (o.recipeId().isEmpty()) return -1;
            return tierFromGate(
                    RequiredResearch.get(o.recipeId().get()).orElse(null), reg);
        }
        // Pattern switch over the objective type. Any type not listed falls to default and
        // contributes no tier.
        Identifier candidate = switch (obj) {
            case BreakObjective o          -> o.block();
            case BreakWithToolObjective o  -> o.block();
            case PlaceObjective o          -> o.block();
            case PickupObjective o         -> o.item();
            case CraftObjective o          -> o.item();
            case SmeltObjective o          -> o.item();
            case ProximityObjective o      -> o.block();
            case DeliverItemObjective o    -> o.item();
            case EquipCurioObjective o     -> o.item();
            // A stamped-block objective without a block yields null, which becomes -1 below.
            case BlockStampedObjective o   -> o.block().orElse(null);
            case TimeBracketedPickupObjective o -> o.item();
            case SendItemObjective o       -> o.item();
            case DeliverToEntityObjective o-> o.item();
            default                        -> null;
        };
        if (candidate == null) return -1;
        return tierFromGate(RequiredResearch.gateFor(candidate), reg);
    }

    private static int tierFromGate(RequiredResearch gate, ResearchRegistry reg) {
        if (gate == null) return -1;
        int max = -1;
        // Gate nodes missing from the registry are ignored. A gate whose nodes are all unknown
        // gives -1.
        for (Identifier rid : gate.nodes()) {
            ResearchNode n = reg.get(rid).orElse(null);
            if (n != null && n.tier() > max) max = n.tier();
        }
        return max;
    }

    /** Forward to {@link QuestStateJumper#jumpTo}. Args carry a {@code quest_id}
     *  string with the target namespaced id; missing/invalid triggers a red chat
     *  message. Outcome reporting is per the {@link QuestStateJumper.Outcome}
     *  variant. */
    private static void questJumpTo(ServerPlayer player, CompoundTag args) {
        // A missing key and an empty value are treated the same.
        String raw = args.getString("quest_id").orElse("");
        if (raw.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "quest_jump_to: missing quest_id arg.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Identifier targetId;
        try {
            // Parse throws on malformed ids. The exception is caught and reported in chat instead
            // of failing the action.
            targetId = Identifier.parse(raw);
        } catch (Exception ex) {
            player.sendSystemMessage(Component.literal(
                    "quest_jump_to: invalid quest_id '" + raw + "'.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        QuestStateJumper.Outcome outcome = QuestStateJumper.jumpTo(player, targetId);
        // A pattern switch statement must cover every Outcome variant. A new variant needs a case
        // here, or the code will not compile.
        switch (outcome) {
            case QuestStateJumper.Outcome.LetterDelivered ld -> player.sendSystemMessage(
                    Component.literal("Set state to " + ld.targetId()
                            + " (" + ld.closureSize() + " prereq quests completed). "
                            + "Letter delivered to letterbox.")
                            .withStyle(ChatFormatting.GREEN));
            case QuestStateJumper.Outcome.QuestActivated qa -> player.sendSystemMessage(
                    Component.literal("Set state to " + qa.targetId()
                            + " (" + qa.closureSize() + " prereq quests completed). "
                            + "No letter — quest active.")
                            .withStyle(ChatFormatting.GREEN));
            case QuestStateJumper.Outcome.TargetMissing tm -> player.sendSystemMessage(
                    Component.literal("quest_jump_to: target '" + tm.targetId()
                            + "' not found in registry.")
                            .withStyle(ChatFormatting.RED));
            case QuestStateJumper.Outcome.CycleDetected cd -> player.sendSystemMessage(
                    Component.literal("quest_jump_to: prereq cycle detected: "
                            + cd.cycle())
                            .withStyle(ChatFormatting.RED));
        }
    }

    /** Raytrace forward up to 6 blocks; if the hit is a
     *  {@link AbstractMultiblockController}, invoke its
     *  {@code tryForm(level)}. */
    private static void multiblockForceForm(ServerPlayer player, CompoundTag args) {
        // Only runs on a server level and returns silently otherwise.
        if (!(player.level() instanceof ServerLevel level)) return;
        // Reach is 6 blocks with partial tick 0. Fluids are not targeted, so the ray passes
        // through water and lava.
        HitResult hit = player.pick(6.0D, 0.0F, false);
        // A miss still arrives as a BlockHitResult, so the hit type must be checked as well as the
        // class.
        if (!(hit instanceof BlockHitResult block) || hit.getType() == HitResult.Type.MISS) {
            player.sendSystemMessage(Component.literal("No block in sight.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        BlockEntity be = level.getBlockEntity(block.getBlockPos());
        if (be instanceof AbstractMultiblockController controller) {
            boolean ok = controller.tryForm(level);
            if (ok) {
                player.sendSystemMessage(Component.literal(
                        "Formed. " + controller.members().size() + " members, rotation="
                        + controller.rotation())
                        .withStyle(ChatFormatting.GREEN));
            } else {
                player.sendSystemMessage(Component.literal(
                        "Pattern " + controller.patternId()
                        + " did not match — check the layout.")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        player.sendSystemMessage(Component.literal(
                "Targeted block is not a multiblock controller.")
                .withStyle(ChatFormatting.RED));
    }

    private static void deferred() {
        // intentionally empty
    }

    // ── Helpers ───────────────────────────────────────────────────────

    /** Run a vanilla command using the server's own command source. Used by
     *  every shortcut action above. */
    private static void runVanilla(ServerPlayer player, String command) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // Uses the server's own source, so these commands do not depend on the invoking player's
        // permission level.
        CommandSourceStack source = server.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, command);
    }

    /** Common toggle: flip the locally tracked value for the gamerule and
     *  set it through the vanilla {@code gamerule} command. */
    private static void toggleVanillaRule(ServerPlayer player, String ruleName) {
        MinecraftServer server = player.level().getServer();
        // Returns before flipping the map, so the tracked value cannot drift when no command runs.
        if (server == null) return;
        // The default is false, so the first toggle after a restart always writes true, whatever
        // the world's real gamerule is. If keepInventory is already true, the first call changes
        // nothing and the second sets it to false. One map is shared by every player.
        boolean next = !TOGGLE_STATE.getOrDefault(ruleName, false);
        TOGGLE_STATE.put(ruleName, next);
        runVanilla(player, "gamerule " + ruleName + " " + next);
    }

    /** Per-rule toggle state. Survives within the JVM only; resets on
     *  restart. It is not read back from the actual gamerule value. */
    private static final Map<String, Boolean> TOGGLE_STATE = new HashMap<>();

    private static Identifier id(String path) {
        // Every action lives in the sylenix namespace. For example, "give_t0_ingots" becomes
        // sylenix:give_t0_ingots.
        return Identifier.parse("sylenix:" + path);
    }

    /** Build a {@link DevAction} that grants every stack from {@code
     *  factory} to the invoking player with a chat confirmation. */
    private static DevAction giveStacks(Supplier<List<ItemStack>> factory, String label) {
        return (player, args) -> {
            // The factory is called on every use, so each invocation builds its own list.
            List<ItemStack> stacks = factory.get();
            for (ItemStack s : stacks) {
                // The inventory add shrinks the stack it is given, so a copy keeps the factory's
                // stacks unchanged. Whatever could not fit stays in the copy and is dropped at the
                // player's feet.
                ItemStack copy = s.copy();
                if (!player.getInventory().add(copy)) {
                    player.drop(copy, false);
                }
            }
            player.sendSystemMessage(Component.literal(
                    "Gave " + label + " (" + stacks.size() + " stack(s)).")
            );
        };
    }
}
