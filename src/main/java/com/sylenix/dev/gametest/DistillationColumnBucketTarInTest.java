/*
 * Checks that the Distillation Column controller accepts coal tar from a bucket. A lone controller
 * block is placed with its tanks left as created, and a survival mock player uses a coal tar
 * bucket on it. The input tank must then hold exactly 1000 mB and the hand must hold an empty
 * bucket.
 */
package com.sylenix.dev.gametest;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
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
 * Distillation Column bucket-in. With an empty tank, right-clicking the controller with a coal tar
 * bucket must fill the input tank with 1000 mB and leave an empty bucket in the player's hand.
 */
public final class DistillationColumnBucketTarInTest extends GameTestInstance {
    /**
     * Round-trips between test data and an instance through info(); codec() returns it.
     */
    public static final MapCodec<DistillationColumnBucketTarInTest> CODEC =
            TestData.CODEC.xmap(DistillationColumnBucketTarInTest::new, t -> t.info());

    public DistillationColumnBucketTarInTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        // Only the controller block is placed, and no fluid is set beforehand, so the test relies
        // on a new controller's input tank starting at 0 mB.
        helper.setBlock(pos, Tier2Steam.DISTILLATION_COLUMN_CONTROLLER.get().defaultBlockState());
        DistillationColumnControllerBlockEntity column =
                helper.getBlockEntity(pos, DistillationColumnControllerBlockEntity.class);
        if (column == null) {
            helper.fail("no DistillationColumnControllerBlockEntity at controller pos", pos);
            return;
        }

        // Survival mode, so the coal tar bucket in hand is expected to become an empty bucket
        // rather than stay as it was.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(
                InteractionHand.MAIN_HAND, new ItemStack(SylenixFluids.COAL_TAR_BUCKET.get()));
        helper.useBlock(pos, player);

        int in = column.fluidInMb();
        // Exactly 1000 mB, one bucket, is required, so a partial fill and a fill on top of
        // existing fluid both fail.
        if (in != 1000) {
            helper.fail("input tank holds " + in + " mB after bucket use, expected 1000", pos);
            return;
        }

        ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The hand is checked after the tank, so a controller that takes the fluid but leaves the
        // bucket full still fails here.
        if (!hand.is(Items.BUCKET)) {
            helper.fail("main hand holds " + hand + " after bucket use, expected empty bucket",
                    pos);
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
        return SylenixGameTests.describe("distillation_column_bucket_tar_in");
    }
}
