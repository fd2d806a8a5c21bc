/*
 * Checks that the Coke Kiln controller hands out its coal tar through a bucket. A lone controller
 * block is placed, its tar tank is set directly to 1000 mB, and a survival mock player uses an
 * empty bucket on it. The held item must then be a coal tar bucket and the tank must read 0.
 */
package com.sylenix.dev.gametest;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.CokeKilnControllerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

/**
 * Coke Kiln bucket extraction. With 1000 mB of coal tar in the controller's tank, right-clicking the
 * controller with an <b>empty bucket</b> must turn it into a coal tar bucket and empty the tank.
 */
public final class CokeKilnBucketExtractTest extends GameTestInstance {
    /**
     * Converts test data to an instance and back via info(); codec() returns it.
     */
    public static final MapCodec<CokeKilnBucketExtractTest> CODEC =
            TestData.CODEC.xmap(CokeKilnBucketExtractTest::new, t -> t.info());

    public CokeKilnBucketExtractTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        // Only the controller block is placed, so the test relies on bucket extraction working
        // without any other kiln blocks around it.
        helper.setBlock(pos, Tier1Mechanical.COKE_KILN_CONTROLLER.get().defaultBlockState());
        CokeKilnControllerBlockEntity kiln = helper.getBlockEntity(pos, CokeKilnControllerBlockEntity.class);
        if (kiln == null) {
            helper.fail("no CokeKilnControllerBlockEntity at controller pos", pos);
            return;
        }
        // Set straight on the block entity, skipping any coking; 1000 mB is one bucket, so a full
        // extract must leave exactly 0.
        kiln.setCoalTarMb(1000);

        // Right-click the controller with an empty bucket.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Survival mode means the hand stack is expected to be swapped for the filled bucket
        // rather than kept as creative play allows.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        helper.useBlock(pos, player);

        ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The hand is checked first, so a kiln that drains the tank without handing out a filled
        // bucket fails here.
        if (!hand.is(SylenixFluids.COAL_TAR_BUCKET.get())) {
            helper.fail("main hand holds " + hand + " after bucket use, expected coal tar bucket", pos);
            return;
        }
        int tar = kiln.coalTarMb();
        if (tar != 0) {
            helper.fail("tar tank holds " + tar + " mB after extract, expected 0", pos);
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
        // Display text keyed by this test's name.
        return SylenixGameTests.describe("coke_kiln_bucket_extract");
    }
}
