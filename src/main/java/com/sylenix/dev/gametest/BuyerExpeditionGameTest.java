/*
 * Runs a Buyer expedition post end to end and checks that a coin budget turns into bronze ingots.
 * The test configures the post, saves it to a tag and loads that tag into a freshly placed post.
 * It then drives that post with explicit profession ticks from dispatch to return. Each stage
 * checks the post's observable state and fails with a message at the post's position. The shared
 * static risk settings are overridden for the duration of the run and reset in a finally block.
 */
package com.sylenix.dev.gametest;

import com.sylenix.economy.Coins;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.expedition.ExpeditionRisk;
import com.sylenix.npc.profession.expedition.ExpeditionState;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Coins → goods, end to end. A Buyer post on the temperate route with the <b>bronze ingot</b> as its
 * order, a {@code 30}-Sovereign budget in its sale cargo and a provisioned kit is placed, persists through
 * a save/load, is dispatched to AWAY and, on return, must have <b>bought {@code floor(30 / 14) = 2} bronze
 * ingots</b> with the leftover {@code 30 - 28 = 2} Sovereigns kept (loss forced to {@code 0.0} and mishaps
 * suppressed for determinism).
 */
public final class BuyerExpeditionGameTest extends GameTestInstance {
    /**
     * Maps the framework's test data to an instance and back through info(), so this test type can
     * be read from and written to test definitions; codec() hands this same codec back.
     */
    public static final MapCodec<BuyerExpeditionGameTest> CODEC =
            TestData.CODEC.xmap(BuyerExpeditionGameTest::new, test -> test.info());

    public BuyerExpeditionGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    /**
     * Registry ids under the sylenix namespace; BRONZE is compared against the post's order item
     * and is also used to look up the item counted in the output.
     */
    private static final Identifier TEMPERATE = Identifier.fromNamespaceAndPath("sylenix", "temperate");
    private static final Identifier BRONZE = Identifier.fromNamespaceAndPath("sylenix", "bronze_ingot");
    /**
     * Hard-coded expected price per ingot in coins; the assertions derive both the bought count
     * and the leftover from it, so a change to the Buyer's real price must be copied here.
     */
    private static final int BRONZE_BUY_PRICE = 14;
    private static final int BUDGET = 30;

    @Override
    public void run(GameTestHelper helper) {
        // These are static fields shared by every test in the same JVM, so they are set before any
        // setup and undone in the finally block below.
        ExpeditionRisk.FORCED_LOSS = 0.0;
        ExpeditionRisk.SUPPRESS_MISHAPS = true;
        try {
        ServerLevel level = helper.getLevel();
        HolderLookup.Provider registries = level.registryAccess();
        // Position relative to the test structure; the same value is reused for the re-placed
        // post, so abs points at both block entities in turn.
        BlockPos rel = new BlockPos(2, 2, 2);
        helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
        BlockPos abs = helper.absolutePos(rel);
        if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity be)) {
            helper.fail("Expedition Post BE missing", rel);
            return;
        }
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), rel.offset(1, 0, 0));

        // Configuration happens on the first block entity; none of it is checked until after the
        // save and reload below.
        be.tryAssign(worker);
        be.setSelectedRoute(TEMPERATE);
        be.setMode(Profession.BUYER);
        // Cycle the order forward until it is the bronze ingot.
        for (int i = 0; i < 12 && !BRONZE.equals(be.orderItem()); i++) be.cycleOrderItem();
        // The cycle loop above is capped at 12 steps, so an order list without the bronze ingot
        // ends here as a failure instead of looping forever.
        if (!BRONZE.equals(be.orderItem())) {
            helper.fail("could not select bronze_ingot as the Buyer order", rel);
            return;
        }
        // The coin budget lives in the sale cargo container, and the leftover is read back from
        // that same container after the trip.
        be.saleCargo().setItem(0, new ItemStack(Coins.sovereign(), BUDGET)); // the budget
        // Four provision slots filled: campfire, bedroll, tent and 8 bread; the dispatch check
        // below expects this kit to be enough to leave.
        be.provisions().setItem(0, new ItemStack(Items.CAMPFIRE));
        be.provisions().setItem(1, new ItemStack(NpcFacade.BEDROLL.get()));
        be.provisions().setItem(2, new ItemStack(NpcFacade.TENT.get()));
        be.provisions().setItem(3, new ItemStack(Items.BREAD, 8));

        // Replacing the block with air and then a new post creates a fresh block entity, so every
        // check after loadCustomOnly reads state that came through the tag rather than from the
        // old object.
        CompoundTag savedTag = be.saveCustomOnly(registries);
        helper.setBlock(rel, Blocks.AIR);
        helper.setBlock(rel, NpcFacade.EXPEDITION_POST.get());
        if (!(level.getBlockEntity(abs) instanceof ExpeditionPostBlockEntity reloaded)) {
            helper.fail("fresh Expedition Post BE missing after re-place", rel);
            return;
        }
        // Problems met while reading the tag are discarded, so a field that fails to load shows up
        // only through the persistence checks that follow.
        ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING, registries, savedTag);
        reloaded.loadCustomOnly(in);
        if (reloaded.mode() != Profession.BUYER) {
            helper.fail("Mode did not persist — got " + reloaded.mode(), rel);
            return;
        }
        if (!BRONZE.equals(reloaded.orderItem())) {
            helper.fail("Order item did not persist — got " + reloaded.orderItem(), rel);
            return;
        }
        if (!TEMPERATE.equals(reloaded.selectedRoute())) {
            helper.fail("Route did not persist — got " + reloaded.selectedRoute(), rel);
            return;
        }
        if (Coins.count(reloaded.saleCargo(), Coins.sovereign()) != BUDGET) {
            helper.fail("budget did not persist", rel);
            return;
        }

        // The first tick after arm() is expected to dispatch; all remaining steps run on the
        // reloaded post, not the original be.
        reloaded.arm();
        reloaded.tickProfession(level, worker);
        if (reloaded.state() != ExpeditionState.AWAY) {
            helper.fail("a provisioned Buyer post should dispatch to AWAY, got " + reloaded.state(), rel);
            return;
        }

        // Moves the return time to now so that one further tick is expected to complete the trip
        // and set RETURNED.
        reloaded.makeReturnDueNowForTest();
        reloaded.tickProfession(level, worker);
        if (reloaded.state() != ExpeditionState.RETURNED) {
            helper.fail("the Buyer post should be RETURNED after the trip, got " + reloaded.state(), rel);
            return;
        }
        // Bought goods are looked for in the output container, summed across every slot.
        int bought = countItem(reloaded.output(), BuiltInRegistries.ITEM.getValue(BRONZE));
        int expected = BUDGET / BRONZE_BUY_PRICE; // floor(30/14) = 2
        if (bought != expected) {
            helper.fail("expected " + expected + " bronze_ingot bought (" + BUDGET + " / "
                    + BRONZE_BUY_PRICE + ", loss 0), got " + bought, rel);
            return;
        }
        // Unspent coins are expected to stay in the sale cargo rather than move to the output.
        int leftover = Coins.count(reloaded.saleCargo(), Coins.sovereign());
        if (leftover != BUDGET - expected * BRONZE_BUY_PRICE) { // 30 - 28 = 2
            helper.fail("expected " + (BUDGET - expected * BRONZE_BUY_PRICE) + " coin leftover, got "
                    + leftover, rel);
            return;
        }

        worker.discard();
        helper.succeed();
        } finally {
            // Runs on every exit path, including early returns after a failure and thrown
            // exceptions.
            ExpeditionRisk.FORCED_LOSS = -1.0;
            ExpeditionRisk.SUPPRESS_MISHAPS = false;
        }
    }

    /**
     * Sums the counts of every slot holding the given item; an empty container or no match gives
     * 0.
     */
    private static int countItem(Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        // Display text for this test type comes from the shared helper keyed by the test's name.
        return SylenixGameTests.describe("buyer_expedition");
    }
}
