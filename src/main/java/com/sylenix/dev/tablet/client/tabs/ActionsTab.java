package com.sylenix.dev.tablet.client.tabs;

import com.sylenix.dev.tablet.client.InspectorTabletScreen;
import com.sylenix.quest.Quest;
import com.sylenix.quest.client.ClientQuestState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Actions tab. Two groups of buttons over the dev-tools action registry:
 *
 * <ul>
 *   <li><b>Research actions:</b> unlock-all, lock-all, unlock-tier-N,
 *       complete-quests-tier-N, plus a multiblock force-form.</li>
 *   <li><b>Quest tree walker:</b> a chain picker (&lt; label &gt;) cycles
 *       through quest chains, a quest picker cycles through quests WITHIN the
 *       selected chain in prereq-topological order, and an Apply button jumps
 *       the player to that exact quest (two-click safety gate).</li>
 * </ul>
 *
 * <p>Below the buttons a list of still-deferred actions is rendered.</p>
 */
public final class ActionsTab implements TabletTab {

    /**
     * Each button is 20 px tall, so 22 px rows leave a 2 px gap. render places the deferred list
     * five of these rows below the top.
     */
    private static final int ROW_H = 22;
    private static final int COL_GAP = 4;

    /** The second Apply click must land within this many milliseconds of the
     *  first one to fire the jump. */
    private static final long CONFIRM_WINDOW_MS = 5_000L;

    private int x;
    private int y;
    private int w;

    // ─── Quest tree chain-walker state ─────────────────────────────────────
    /** Known chain names; {@link #chainIdx} indexes into this list. */
    private List<String> chains = List.of();
    private int chainIdx = 0;
    /** Quests within the selected chain, in topological (prereq-respecting)
     *  order. Rebuilt whenever the chain selection changes. */
    private List<Quest> currentChainQuests = List.of();
    private int questIdx = 0;
    private Button applyBtn;
    private Button chainLabelBtn;
    private Button questLabelBtn;
    /** Wall-clock timestamp of the first click in the two-click confirmation
     *  window. 0 = inactive. Reset on layout rebuild, selection change and
     *  successful apply. The second click within {@link #CONFIRM_WINDOW_MS} of
     *  this value fires the real action. */
    private long confirmArmedAt = 0L;

    @Override
    public String id() { return "actions"; }

    @Override
    public Component label() {
        return Component.translatable("sylenix.dev.tablet.tab.actions");
    }

    @Override
    public void init(int cx, int cy, int cw, int ch, InspectorTabletScreen screen) {
        this.x = cx;
        this.y = cy;
        this.w = cw;
        this.confirmArmedAt = 0L;
        // Two-column rows for the all-research buttons; three-column rows for
        // the per-tier buttons.
        int colW2 = (cw - COL_GAP) / 2;
        int colW3 = (cw - COL_GAP * 2) / 3;
        int x0 = cx;
        int x1 = cx + colW2 + COL_GAP;

        // Section: research nav
        int rowY = cy;
        addBtn(screen, x0, rowY, colW2, "Unlock all research", "research_unlock_all");
        addBtn(screen, x1, rowY, colW2, "Lock all research",   "research_lock_all");
        rowY += ROW_H;
        for (int t = 0; t <= 2; t++) {
            // Button t sits at x0 + t * (colW3 + COL_GAP), which is 0, 68 and 136 px in for cw =
            // 200.
            addBtn(screen, x0 + (colW3 + COL_GAP) * t, rowY, colW3,
                "Unlock T" + t + " research", "research_unlock_tier_" + t);
        }
        rowY += ROW_H;
        for (int t = 0; t <= 2; t++) {
            addBtn(screen, x0 + (colW3 + COL_GAP) * t, rowY, colW3,
                "Complete T" + t + " quests", "quest_complete_tier_" + t);
        }
        rowY += ROW_H;
        addBtn(screen, x0, rowY, cw, "Multiblock force-form (look-pos)", "multiblock_force_form");
        rowY += ROW_H;

        // ─── Quest tree chain-walker ───────────────────────────────────────
        // Three nav widgets in a row: [< chain label >]  [< quest label >]
        // [Apply]. All share rowY. The quest column takes the remaining width.
        int chainW = 90;
        int applyW = 60;
        int questW = cw - chainW - applyW - COL_GAP * 2;
        int stepBtnW = 14; // small < / > caps on the picker pairs

        // enumerateChains always includes "main", so chains is never empty from here on and
        // chainIdx 0 is valid. Both indices are reset because a re-init may see different chain or
        // quest lists.
        this.chains = enumerateChains();
        this.chainIdx = 0;
        this.questIdx = 0;
        // Must run after chainIdx is set and before the label buttons are built, because
        // currentQuestLabel reads currentChainQuests.
        rebuildChainQuests();

        // Chain picker: < [label] >
        Button chainPrevBtn = Button.builder(Component.literal("<"),
            b -> stepChain(-1)).bounds(x0, rowY, stepBtnW, 20).build();
        this.chainLabelBtn = Button.builder(Component.literal(currentChainLabel()),
            b -> { /* center label, no action */ })
            .bounds(x0 + stepBtnW, rowY, chainW - 2 * stepBtnW, 20).build();
        // Inactive, so the label only shows the selection. The arrow buttons do the stepping.
        this.chainLabelBtn.active = false;
        Button chainNextBtn = Button.builder(Component.literal(">"),
            b -> stepChain(+1)).bounds(x0 + chainW - stepBtnW, rowY, stepBtnW, 20).build();
        screen.mountWidget(chainPrevBtn);
        screen.mountWidget(this.chainLabelBtn);
        screen.mountWidget(chainNextBtn);

        // Quest picker: < [label] >
        int qx0 = x0 + chainW + COL_GAP;
        Button questPrevBtn = Button.builder(Component.literal("<"),
            b -> stepQuest(-1)).bounds(qx0, rowY, stepBtnW, 20).build();
        this.questLabelBtn = Button.builder(Component.literal(currentQuestLabel()),
            b -> { /* center label, no action */ })
            .bounds(qx0 + stepBtnW, rowY, questW - 2 * stepBtnW, 20).build();
        this.questLabelBtn.active = false;
        Button questNextBtn = Button.builder(Component.literal(">"),
            b -> stepQuest(+1)).bounds(qx0 + questW - stepBtnW, rowY, stepBtnW, 20).build();
        screen.mountWidget(questPrevBtn);
        screen.mountWidget(this.questLabelBtn);
        screen.mountWidget(questNextBtn);

        // Apply button with two-click confirmation guard.
        int ax0 = qx0 + questW + COL_GAP;
        this.applyBtn = Button.builder(Component.literal("Apply"),
            b -> onApplyClick()).bounds(ax0, rowY, applyW, 20).build();
        screen.mountWidget(applyBtn);
    }

    private void stepChain(int dir) {
        if (chains.isEmpty()) return;
        // Adding size before the modulo keeps the result non-negative when stepping back from 0,
        // e.g. (0 - 1 + 3) % 3 = 2. This holds only for |dir| ≤ size, which the ±1 callers meet.
        chainIdx = (chainIdx + dir + chains.size()) % chains.size();
        // Rebuild before resetting questIdx and refreshing labels, so index 0 and the quest label
        // refer to the new chain's list.
        rebuildChainQuests();
        questIdx = 0;
        // Reset confirmation window on selection change so a stale armed state
        // can't jump-fire after the user navigates elsewhere.
        confirmArmedAt = 0L;
        chainLabelBtn.setMessage(Component.literal(currentChainLabel()));
        questLabelBtn.setMessage(Component.literal(currentQuestLabel()));
        applyBtn.setMessage(Component.literal("Apply"));
    }

    private void stepQuest(int dir) {
        if (currentChainQuests.isEmpty()) return;
        questIdx = (questIdx + dir + currentChainQuests.size()) % currentChainQuests.size();
        confirmArmedAt = 0L;
        questLabelBtn.setMessage(Component.literal(currentQuestLabel()));
        applyBtn.setMessage(Component.literal("Apply"));
    }

    private void rebuildChainQuests() {
        if (chains.isEmpty()) {
            currentChainQuests = List.of();
            return;
        }
        currentChainQuests = questsInChainOrdered(chains.get(chainIdx));
    }

    private String currentChainLabel() {
        if (chains.isEmpty()) return "(none)";
        return chains.get(chainIdx);
    }

    private String currentQuestLabel() {
        if (currentChainQuests.isEmpty()) return "(empty chain)";
        // questIdx stays in range because every list rebuild is followed by a reset to 0 and
        // stepQuest wraps it.
        Quest q = currentChainQuests.get(questIdx);
        // Prefix with the 1-based ordinal so the user sees position-in-chain.
        return String.format("%02d. %s", questIdx + 1, q.id().getPath());
    }

    private void onApplyClick() {
        // With an empty chain there is nothing to jump to, and the confirmation is not armed.
        if (currentChainQuests.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Arms on the first click, or when the previous arm is more than CONFIRM_WINDOW_MS old. A
        // second click exactly 5000 ms later still fires.
        if (confirmArmedAt == 0L || now - confirmArmedAt > CONFIRM_WINDOW_MS) {
            confirmArmedAt = now;
            applyBtn.setMessage(Component.literal("Confirm? (clears all)"));
            return;
        }
        // Second click within window → fire.
        Quest target = currentChainQuests.get(questIdx);
        net.minecraft.nbt.CompoundTag args = new net.minecraft.nbt.CompoundTag();
        // Sends the full namespace:path form of the id, not just the path shown in the label.
        args.putString("quest_id", target.id().toString());
        InspectorTabletScreen.runAction(
            net.minecraft.resources.Identifier.parse("sylenix:quest_jump_to"), args);
        // Disarm after firing, so a third click starts a new confirmation instead of firing again.
        confirmArmedAt = 0L;
        applyBtn.setMessage(Component.literal("Apply"));
    }

    /** Distinct quest-chain names known to {@link ClientQuestState}, with "main"
     *  pinned first. */
    private static List<String> enumerateChains() {
        // LinkedHashSet drops duplicate names but keeps first-seen order. "main" therefore stays
        // at index 0 even when no quest belongs to it, and then it shows as an empty chain.
        Set<String> chains = new LinkedHashSet<>();
        chains.add("main");
        for (Quest q : ClientQuestState.allQuests()) {
            chains.add(q.chain().name());
        }
        return new ArrayList<>(chains);
    }

    /**
     * Returns quests in {@code chainName}, in prerequisite-respecting topological
     * order (each quest's in-chain prereqs are earlier entries). Works even if
     * the prereq graph has branches.
     */
    private static List<Quest> questsInChainOrdered(String chainName) {
        List<Quest> chainQuests = new ArrayList<>();
        for (Quest q : ClientQuestState.allQuests()) {
            if (q.chain().name().equals(chainName)) chainQuests.add(q);
        }
        // Sort by id as the secondary tiebreak so quests with no intra-chain
        // prereqs come out deterministically.
        chainQuests.sort(Comparator.comparing(q -> q.id().toString()));

        Map<Identifier, Quest> byId = new HashMap<>();
        for (Quest q : chainQuests) byId.put(q.id(), q);

        // Kahn's topological sort, but seeded with chain-internal prereqs only
        // (prereqs from outside the chain are treated as already-satisfied).
        Map<Identifier, Integer> indegree = new HashMap<>();
        // Only prerequisites that are themselves in this chain count toward indegree.
        for (Quest q : chainQuests) indegree.put(q.id(), 0);
        for (Quest q : chainQuests) {
            for (Identifier prereq : q.prerequisites().questsCompleted()) {
                if (byId.containsKey(prereq)) {
                    indegree.merge(q.id(), 1, Integer::sum);
                }
            }
        }
        Deque<Identifier> queue = new ArrayDeque<>();
        // The queue is seeded in id order and drained FIFO. The output therefore comes out layer
        // by layer, with ties broken by id.
        for (Quest q : chainQuests) if (indegree.get(q.id()) == 0) queue.add(q.id());

        List<Quest> ordered = new ArrayList<>();
        while (!queue.isEmpty()) {
            Identifier id = queue.poll();
            ordered.add(byId.get(id));
            // Every chain quest is scanned for each dequeued id, so the ordering is quadratic in
            // chain size.
            for (Quest q : chainQuests) {
                if (q.prerequisites().questsCompleted().contains(id)) {
                    // Quests on a prerequisite cycle inside the chain never reach indegree 0 and
                    // are left out of the result.
                    int newDeg = indegree.merge(q.id(), -1, Integer::sum);
                    if (newDeg == 0) queue.add(q.id());
                }
            }
        }
        return ordered;
    }

    private static void addBtn(InspectorTabletScreen screen, int xPos, int yPos, int wPx,
                               String text, String idPath) {
        // Parsed once when the button is built, then captured by the click handler. idPath must be
        // a valid identifier path, or parse throws.
        Identifier actionId = Identifier.parse("sylenix:" + idPath);
        Button btn = Button.builder(Component.literal(text),
            b -> InspectorTabletScreen.runAction(actionId))
            .bounds(xPos, yPos, wPx, 20).build();
        screen.mountWidget(btn);
    }

    @Override
    public void render(GuiGraphicsExtractor gfx, int mx, int my, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // The notes start 8 px below the fifth row (two research-button rows, the tier-quest row,
        // multiblock, quest walker). Note lines are spaced 9 px apart.
        int noteY = y + 5 * ROW_H + 8;
        gfx.text(font, Component.literal("Deferred (need API spelunking):").withStyle(ChatFormatting.GRAY),
            x, noteY, 0xFF808080, false);
        String[] deferred = {
            "  • su_generator_spawn",
            "  • steam_stub_spawn",
            "  • blueprint_reveal_nearest",
            "  • quest_complete_tracked",
            "  • worker_hire",
            "  • disaster_fire",
            "  • per-node unlock UI (use /sylenix research unlock <id>)",
        };
        for (int i = 0; i < deferred.length; i++) {
            gfx.text(font, Component.literal(deferred[i]), x, noteY + 10 + i * 9,
                0xFF606060, false);
        }
    }

    @Override public boolean mouseClicked(double mx, double my, int button) { return false; }
    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) { return false; }
    @Override public void onDeactivate() {}
}
