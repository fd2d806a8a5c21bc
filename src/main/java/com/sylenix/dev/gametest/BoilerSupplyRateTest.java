package com.sylenix.dev.gametest;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Blocks;

/**
 * A formed brass boiler's {@code IFluidNode.produceTarget} steam supply doubles
 * (90 → 180 mB/tick) when forced draft (bellows boost) is enabled, and the
 * unboosted rate is 90.
 *
 * <p>Builds the boiler with {@code helper.setBlock}, forms it via
 * {@link BrassBoilerControllerBlockEntity#tryForm}, seeds 8000 mB water, 700 K
 * and 3000 millibar, then reads the produce target unboosted and boosted.</p>
 */
public final class BoilerSupplyRateTest extends GameTestInstance {

    public static final MapCodec<BoilerSupplyRateTest> CODEC =
            TestData.CODEC.xmap(BoilerSupplyRateTest::new, t -> t.info());

    public BoilerSupplyRateTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        Direction fwd = Direction.NORTH;
        Direction back = fwd.getOpposite();
        Direction right = fwd.getClockWise();
        BlockPos ctrl = new BlockPos(1, 1, 0);

        var casing  = Tier2Steam.BRASS_BOILER_CASING.get().defaultBlockState();
        var firebox = Tier2Steam.FIREBOX.get().defaultBlockState();
        var drum    = Tier2Steam.STEAM_DRUM.get().defaultBlockState();

        // 3 wide × 3 deep: fireboxes below the controller layer, steam drums
        // three layers above them.
        for (int row = 0; row <= 2; row++) {
            for (int s = -1; s <= 1; s++) {
                BlockPos rel = ctrl.relative(back, row).relative(right, s);
                helper.setBlock(rel.below(1), firebox);
                helper.setBlock(rel.above(2), drum);
                // controller layer: casing except the controller itself and AIR behind it
                boolean isController = (row == 0 && s == 0);
                boolean isControllerLayerAir = (row == 1 && s == 0);
                if (!isController) {
                    helper.setBlock(rel, isControllerLayerAir ? Blocks.AIR.defaultBlockState() : casing);
                }
                // upper layer: casing ring, AIR only at (row 1, s 0)
                boolean isMidAir = (row == 1 && s == 0);
                helper.setBlock(rel.above(1), isMidAir ? Blocks.AIR.defaultBlockState() : casing);
            }
        }
        // The controller is placed last with FACING = fwd. The ring above is laid out relative to
        // that facing.
        helper.setBlock(ctrl,
            Tier2Steam.BRASS_BOILER_CONTROLLER.get().defaultBlockState()
                .setValue(BrassBoilerControllerBlock.FACING, fwd));

        BrassBoilerControllerBlockEntity boiler =
            helper.getBlockEntity(ctrl, BrassBoilerControllerBlockEntity.class);
        if (boiler == null) {
            helper.fail("no BrassBoilerControllerBlockEntity at controller pos", ctrl);
            return;
        }
        // Formation must succeed before the setters below mean anything. An unformed boiler is a
        // layout failure, not a rate failure.
        if (!boiler.tryForm(helper.getLevel())) {
            helper.fail("boiler.tryForm returned false — check 3x3x4 placement vs brass_boiler.json", ctrl);
            return;
        }

        // Seed water, temperature and steam pressure so the supply rate is non-zero.
        boiler.setWaterMb(8000);
        boiler.setTemperatureK(700);
        boiler.setPressureMillibar(3000);

        // Make sure the boiler is on.
        if (!boiler.isOn()) {
            boiler.toggleOnOff();
        }

        // -1 marks an absent produce target, so it reads differently from a real rate of 0.
        int unboosted = boiler.produceTarget()
            .map(t -> t.mBPerNetworkTick()).orElse(-1);
        if (unboosted != 90) {
            helper.fail("unboosted steam supply = " + unboosted + " mB/tick, expected 90", ctrl);
            return;
        }

        // Boost is enabled on the same seeded boiler without reseeding, so the only change is
        // forced draft: 2 × 90 = 180.
        boiler.setBellowsBoosted(true);
        int boosted = boiler.produceTarget()
            .map(t -> t.mBPerNetworkTick()).orElse(-1);
        if (boosted != 180) {
            helper.fail("forced-draft steam supply = " + boosted + " mB/tick, expected 180", ctrl);
            return;
        }
        helper.succeed();
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("boiler_supply_rate");
    }
}
