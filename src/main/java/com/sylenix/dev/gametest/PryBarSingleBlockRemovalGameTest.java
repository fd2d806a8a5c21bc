/*
 * Drives a mock survival player through four pry-bar right-clicks: a pipe, an assembled Trip
 * Hammer, a two-block pressure vessel and a Pantry, each rebuilt in turn at the same base
 * position. rightClick replays the NeoForge event and the block and item callbacks in order, and
 * each click must return exactly CONSUME. After each click the test checks which positions became
 * air and counts the dropped items within two blocks of the base. It then discards those drops so
 * the next case counts from zero. One pry-bar stack is held throughout.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlockEntity;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Checks that a pry-bar right-click removes the clicked block and drops exactly one pickup for it.
 */
public final class PryBarSingleBlockRemovalGameTest extends GameTestInstance {
    /**
     * Maps TestData to an instance and back through info(); codec() returns it so the framework
     * can serialize this test.
     */
    public static final MapCodec<PryBarSingleBlockRemovalGameTest> CODEC = TestData.CODEC
            .xmap(PryBarSingleBlockRemovalGameTest::new, t -> t.info());

    public PryBarSingleBlockRemovalGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    /**
     * Every case builds at or above this position, and dropRegion is centred on it, so drops from
     * blocks up to two above it are still counted.
     */
    private static final BlockPos BASE = new BlockPos(0, 1, 0);

    @Override
    public void run(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The same stack object is held in the main hand and passed to rightClick, so the
        // callbacks see exactly the item the player holds.
        ItemStack pryBar = new ItemStack(EngineersToolkit.IRON_PRY_BAR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pryBar);

        // Case A — standalone Brass Pipe.
        helper.setBlock(BASE, Tier2Steam.BRASS_PIPE.get().defaultBlockState());
        // Case A is the simplest case: the pipe must turn to air and leave exactly one pipe item.
        expectConsume(helper, rightClick(helper, player, pryBar, BASE), "brass pipe", BASE);
        helper.assertBlockPresent(Blocks.AIR, BASE);
        expectDrops(helper, Tier2Steam.BRASS_PIPE.get().asItem(), 1, "brass pipe");
        discardDrops(helper);

        // Case B — assembled Trip Hammer. Rig the multiblock at origin, right-click the base anvil.
        BlockPos pivotPos = BASE.above();
        BlockPos camPos = BASE.above(2);
        // Anvil at the base, pivot beam one above, cam shaft two above; the stack counts as
        // assembled only once tryForm on the anvil's block entity succeeds.
        helper.setBlock(BASE, Tier1Mechanical.TRIP_HAMMER_ANVIL.get());
        helper.setBlock(pivotPos, Tier1Mechanical.TRIP_HAMMER_PIVOT_BEAM.get());
        helper.setBlock(camPos, Tier1Mechanical.TRIP_HAMMER_CAM_SHAFT.get());
        TripHammerAnvilBlockEntity controller = helper.getBlockEntity(BASE, TripHammerAnvilBlockEntity.class);
        // If the block entity is missing or tryForm rejects the layout, the following checks would
        // only test an unformed stack, so the test fails and stops here.
        if (controller == null || !controller.tryForm(helper.getLevel())) {
            helper.fail("Trip Hammer failed to assemble — can't exercise the single-block-removal contract", BASE);
            return;
        }
        expectConsume(helper, rightClick(helper, player, pryBar, BASE), "assembled Trip Hammer anvil", BASE);
        helper.assertBlockPresent(Blocks.AIR, BASE);
        helper.assertBlockPresent(Tier1Mechanical.TRIP_HAMMER_PIVOT_BEAM.get(), pivotPos);
        helper.assertBlockPresent(Tier1Mechanical.TRIP_HAMMER_CAM_SHAFT.get(), camPos);
        // The pry bar removes one block only: exactly one anvil pickup; pivot beam and cam shaft stay in place
        // and drop nothing.
        expectDrops(helper, Tier1Mechanical.TRIP_HAMMER_ANVIL.get().asItem(), 1, "anvil");
        expectDrops(helper, Tier1Mechanical.TRIP_HAMMER_PIVOT_BEAM.get().asItem(), 0, "pivot beam");
        expectDrops(helper, Tier1Mechanical.TRIP_HAMMER_CAM_SHAFT.get().asItem(), 0, "cam shaft");
        // Pivot and cam are cleared by hand because pivotPos is the same spot as the vessel's
        // upper half in case C; discardDrops runs afterwards so the region is empty before the
        // next count.
        helper.setBlock(pivotPos, Blocks.AIR.defaultBlockState());
        helper.setBlock(camPos, Blocks.AIR.defaultBlockState());
        discardDrops(helper);

        // Case C — two-block structure (pressure vessel). Right-click on the UPPER half must
        // remove both halves and yield exactly one vessel pickup.
        BlockPos vesselUpper = BASE.above();
        // Both halves are placed with explicit HALF values. The click targets the upper one, so
        // the lower half must be removed through the vessel's own pairing, and the single item
        // must stand for both halves.
        helper.setBlock(BASE, Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.LOWER));
        helper.setBlock(vesselUpper, Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get().defaultBlockState()
                .setValue(BrassPressureVesselBlock.HALF, DoubleBlockHalf.UPPER));
        expectConsume(helper, rightClick(helper, player, pryBar, vesselUpper), "insulated pressure vessel (upper half)", vesselUpper);
        helper.assertBlockPresent(Blocks.AIR, BASE);
        helper.assertBlockPresent(Blocks.AIR, vesselUpper);
        expectDrops(helper, Tier2Steam.BRASS_PRESSURE_VESSEL_INSULATED.get().asItem(), 1, "insulated vessel");
        discardDrops(helper);

        // Case D — interactive machine whose screen opens on right-click. The pry bar has to win: one pickup and no GUI.
        helper.setBlock(BASE, NpcFacade.PANTRY.get().defaultBlockState());
        expectConsume(helper, rightClick(helper, player, pryBar, BASE), "pantry", BASE);
        helper.assertBlockPresent(Blocks.AIR, BASE);
        expectDrops(helper, NpcFacade.PANTRY.get().asItem(), 1, "pantry");
        // Reached only after all four cases pass; a failed Trip Hammer assembly returns before
        // this point.
        helper.succeed();
    }

    /**
     * Fires the interaction callbacks a real right-click would: {@link CommonHooks#onRightClickBlock} →
     * {@link BlockState#useItemOn} → (on try-empty) {@link BlockState#useWithoutItem}, then the held item's
     * {@code useOn} as fallback.
     */
    private static InteractionResult rightClick(GameTestHelper helper, Player player, ItemStack stack, BlockPos pos) {
        BlockPos abs = helper.absolutePos(pos);
        // The hit aims at the block's centre on its top face with inside set to false; the same
        // hit feeds the event, both block callbacks and the UseOnContext.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false);
        PlayerInteractEvent.RightClickBlock event =
                CommonHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND, abs, hit);
        // A listener that cancels the event decides the result outright, and neither block nor
        // item callbacks run.
        if (event.isCanceled()) return event.getCancellationResult();
        BlockState state = helper.getLevel().getBlockState(abs);
        // Only an explicit FALSE skips the block; DEFAULT and TRUE both let the block react to the
        // item.
        if (event.getUseBlock() != TriState.FALSE) {
            InteractionResult blockResult = state.useItemOn(stack, helper.getLevel(), player, InteractionHand.MAIN_HAND, hit);
            if (blockResult.consumesAction()) return blockResult;
            // TryEmptyHandInteraction means the block declined the item but offers its empty-hand
            // behaviour, such as a machine opening its screen. Any other result that does not
            // consume the click skips this step.
            if (blockResult instanceof InteractionResult.TryEmptyHandInteraction) {
                InteractionResult emptyHand = state.useWithoutItem(helper.getLevel(), player, hit);
                if (emptyHand.consumesAction()) return emptyHand;
            }
        }
        // The held item's useOn is reached only when no block path consumed the click, unless the
        // event denied item use.
        if (event.getUseItem() == TriState.FALSE) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private static void expectConsume(GameTestHelper helper, InteractionResult result, String label, BlockPos pos) {
        // The check compares against CONSUME itself, so SUCCESS or any other consuming result also
        // fails the case.
        if (result != InteractionResult.CONSUME) {
            helper.fail("Pry bar right-click on " + label + " returned " + result
                    + " instead of CONSUME — a GUI or other interaction swallowed the click", pos);
        }
    }

    private static AABB dropRegion(GameTestHelper helper) {
        // new AABB(BlockPos) covers that one block, and inflate(2.0) grows it to five blocks on
        // each side. For example, the relative y range runs from -1 to 4, which covers the base,
        // the two blocks above it and scatter up to two blocks sideways.
        return new AABB(helper.absolutePos(BASE)).inflate(2.0);
    }

    private static void expectDrops(GameTestHelper helper, Item item, int want, String label) {
        // Sums stack counts rather than entities, so one entity holding two items and two entities
        // holding one item each both count as 2.
        int got = helper.getLevel().getEntitiesOfClass(ItemEntity.class, dropRegion(helper),
                        e -> e.getItem().getItem() == item)
                .stream()
                .mapToInt(e -> e.getItem().getCount())
                .sum();
        if (got != want) {
            // On a mismatch, every item entity in the region is listed as item, count and
            // position, to show what actually dropped.
            String inventory = helper.getLevel().getEntitiesOfClass(ItemEntity.class, dropRegion(helper), e -> true)
                    .stream()
                    .map(e -> e.getItem().getItem() + "x" + e.getItem().getCount() + "@" + e.blockPosition())
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("(none)");
            helper.fail("Expected exactly " + want + " dropped " + label + " item(s); got "
                    + got + ". Region contents: " + inventory, BASE);
        }
    }

    private static void discardDrops(GameTestHelper helper) {
        // Called after each case so its drops do not add to the next case's counts; the last case
        // skips it because the test ends there.
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, dropRegion(helper), e -> true)
                .forEach(Entity::discard);
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("pry_bar_single_block_removal");
    }
}
