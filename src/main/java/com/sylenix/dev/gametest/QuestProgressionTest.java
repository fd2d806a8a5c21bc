package com.sylenix.dev.gametest;

import com.sylenix.quest.QuestState;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Live dispatcher round-trip: activate a quest, walk the dispatcher's
 * objective holders with a recipe-completed match, verify the counter
 * advances.
 *
 * <p>Uses {@link net.neoforged.neoforge.common.util.FakePlayerFactory} to
 * get a player instance inside the test environment, activates
 * {@code sylenix:first_coke} so {@code objectives[1]} starts accepting
 * increments, calls
 * {@link com.sylenix.quest.event.QuestEventDispatcher#forEachObjectiveHolder}
 * to walk the player's active objectives, and asserts the index-1 count
 * rose to 1 while the index-0 count (multiblock_formed, which doesn't
 * match this event) stayed at 0.</p>
 *
 * <p><b>Headless skip:</b> fake players don't have a real network
 * connection, so syncing progress after {@code incrementObjective} can
 * NPE on the network side. Such failures are recognised by a class-name
 * sniff of the stack and ignored; the server-side counter is still
 * checked.</p>
 */
public final class QuestProgressionTest extends GameTestInstance {

    /**
     * Maps TestData both ways so the test can be built from and written back to its registry data;
     * info is the only state the instance carries.
     */
    public static final MapCodec<QuestProgressionTest> CODEC = TestData.CODEC
            .xmap(QuestProgressionTest::new, QuestProgressionTest::info);

    private static final Identifier QUEST_ID = Identifier.fromNamespaceAndPath("sylenix", "first_coke");
    private static final String RECIPE_TYPE = "coking_recipe";
    private static final Identifier RECIPE_ID = Identifier.fromNamespaceAndPath("sylenix", "coal_to_coke");
    /**
     * Recipe objective of first_coke; index 0 is the multiblock_formed objective, which must not
     * react to a coking event.
     */
    private static final int RECIPE_OBJECTIVE_INDEX = 1;
    /**
     * A fixed UUID gives every run the same fake player profile.
     */
    private static final UUID FAKE_PLAYER_UUID =
            UUID.fromString("f0a0b0c0-0000-0000-0000-0000000c0ce0");

    public QuestProgressionTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        GameProfile profile = new GameProfile(FAKE_PLAYER_UUID, "sylenix_quest_test");
        FakePlayer player = FakePlayerFactory.get(level, profile);
        PlayerQuestProgress progress = QuestAttachments.get(player);
        // Clear first, because attached progress may survive from an earlier run on the same fake
        // player; a leftover count would fail the start-at-0 check.
        progress.clear();
        progress.setState(QUEST_ID, QuestState.ACTIVE);

        // Sanity: counter starts at 0.
        int before = progress.counter(QUEST_ID, RECIPE_OBJECTIVE_INDEX);
        if (before != 0) {
            helper.fail("expected counter to start at 0 after clear, got " + before);
            return;
        }

        // Walk the dispatcher's path inline: forEachObjectiveHolder →
        // for each Objective: matchRecipeCompleted → incrementObjective.
        try {
            // The counter checks after the catch read server-side progress, so an increment
            // recorded before a sync NPE still counts.
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                List<Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    int delta = objs.get(i).matchRecipeCompleted(RECIPE_TYPE, RECIPE_ID, player);
                    // Only positive deltas are applied, so an objective returning 0 (index 0 here)
                    // keeps its counter unchanged.
                    if (delta > 0) {
                        holder.incrementObjective(i, delta);
                    }
                }
            });
        } catch (NullPointerException npe) {
            // Fake-player headless quirk: network-side NPEs are ignored,
            // anything else is rethrown.
            if (!looksLikeFakePlayerSyncFailure(npe)) {
                // Any NPE that is not network-side is rethrown unchanged, so it fails the test.
                throw npe;
            }
        }

        // Exactly 1, because one recipe event matched by one objective gives one increment.
        int after = progress.counter(QUEST_ID, RECIPE_OBJECTIVE_INDEX);
        if (after != 1) {
            helper.fail("expected counter[" + RECIPE_OBJECTIVE_INDEX + "] to advance to 1 after dispatcher fire, got " + after);
            return;
        }

        // Verify objective 0 did not accidentally tick on a coking event.
        int unrelated = progress.counter(QUEST_ID, 0);
        if (unrelated != 0) {
            helper.fail("expected counter[0] (multiblock_formed) to stay at 0, got " + unrelated);
            return;
        }

        helper.succeed();
    }

    /**
     * Walks the throwable's cause chain looking for stack frames that
     * suggest the NPE came from a network-side failure (packet
     * distribution, connection or quest sync classes).
     */
    private static boolean looksLikeFakePlayerSyncFailure(Throwable t) {
        // Walks the cause chain because the network NPE may be wrapped; matching is by substring,
        // so any class name containing e.g. "Connection" is accepted.
        for (Throwable cur = t; cur != null; cur = cur.getCause()) {
            for (StackTraceElement el : cur.getStackTrace()) {
                String cn = el.getClassName();
                if (cn.contains("PacketDistributor")
                        || cn.contains("Connection")
                        || cn.contains("ServerGamePacketListenerImpl")
                        || cn.contains("QuestSync")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("quest_progression");
    }
}
