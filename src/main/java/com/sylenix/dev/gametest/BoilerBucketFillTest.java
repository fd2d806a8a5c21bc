/*
 * Regression game test for filling a brass boiler by bucket. It builds the full boiler column by
 * column around a controller, places the north-facing controller last and forms the structure by
 * calling tryForm directly. A mock survival player then right-clicks the controller while holding
 * a water bucket. Afterwards the test reads the tank level from the block entity and the item from
 * the player's hand.
 */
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

/**
 * Regression gate: using a water bucket on an assembled brass boiler's
 * controller fills its water tank with 1000 mB and leaves an empty bucket
 * in the player's main hand.
 */
public final class BoilerBucketFillTest extends GameTestInstance {

    public static final MapCodec<BoilerBucketFillTest> CODEC =
        TestData.CODEC.xmap(BoilerBucketFillTest::new, t -> t.info());

    public BoilerBucketFillTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Controller at (1,1,0) facing NORTH; a 3x3 footprint with fireboxes
        // below, casing around the controller, a casing ring above and steam
        // drums on top. The centre column (row 1, s 0) is air on both casing layers.
        Direction fwd = Direction.NORTH;
        // With fwd NORTH, back is SOUTH and right is EAST, since NORTH.getClockWise() is EAST.
        Direction back = fwd.getOpposite();
        Direction right = fwd.getClockWise();
        BlockPos ctrl = new BlockPos(1, 1, 0);

        var casing  = Tier2Steam.BRASS_BOILER_CASING.get().defaultBlockState();
        var firebox = Tier2Steam.FIREBOX.get().defaultBlockState();
        var drum    = Tier2Steam.STEAM_DRUM.get().defaultBlockState();

        // The loops cover nine columns. For row 2 and s -1, the controller (1,1,0) moved two south
        // and one west is (0,1,2). Each column gets a firebox at y 0, casing or air at y 1 and y
        // 2, and a drum at y 3, which gives the four layers that the 3x3x4 message refers to.
        for (int row = 0; row <= 2; row++) {
            for (int s = -1; s <= 1; s++) {
                BlockPos rel = ctrl.relative(back, row).relative(right, s);
                helper.setBlock(rel.below(1), firebox);
                helper.setBlock(rel.above(2), drum);
                // The controller's own cell is skipped here and set after the loop. The cell
                // behind it (row 1, s 0) is air on both casing layers, so the centre column is
                // hollow.
                boolean isController = (row == 0 && s == 0);
                boolean isControllerLayerAir = (row == 1 && s == 0);
                if (!isController) {
                    helper.setBlock(rel, isControllerLayerAir ? Blocks.AIR.defaultBlockState() : casing);
                }
                boolean isMidAir = (row == 1 && s == 0);
                helper.setBlock(rel.above(1), isMidAir ? Blocks.AIR.defaultBlockState() : casing);
            }
        }
        // FACING is set to the same direction the offsets were computed from, so the casing layout
        // lines up with the controller's front.
        helper.setBlock(ctrl,
            Tier2Steam.BRASS_BOILER_CONTROLLER.get().defaultBlockState()
                .setValue(BrassBoilerControllerBlock.FACING, fwd));

        BrassBoilerControllerBlockEntity boiler =
            helper.getBlockEntity(ctrl, BrassBoilerControllerBlockEntity.class);
        if (boiler == null) {
            helper.fail("no BrassBoilerControllerBlockEntity at controller pos", ctrl);
            return;
        }
        // Forming is triggered directly, so the whole test finishes within this one call without
        // waiting for ticks.
        if (!boiler.tryForm(helper.getLevel())) {
            helper.fail("boiler.tryForm returned false — check 3x3x4 placement vs brass_boiler.json", ctrl);
            return;
        }

        // Mock SURVIVAL player holding a full water bucket in the main hand.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player is in survival so the hand check means something: in vanilla, a creative
        // player's water bucket is not replaced by an empty one.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));

        // Right-click the controller with the bucket.
        helper.useBlock(ctrl, player);

        int water = boiler.waterMb();
        // Exactly 1000 mB is one bucket, so this also requires the freshly formed tank to start
        // empty.
        if (water != 1000) {
            helper.fail("water tank holds " + water + " mB after bucket use, expected 1000", ctrl);
            return;
        }
        ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        // is checks only the item type, not the stack count.
        if (!hand.is(Items.BUCKET)) {
            helper.fail("main hand holds " + hand + " after bucket use, expected empty bucket", ctrl);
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
        return SylenixGameTests.describe("boiler_bucket_fill");
    }
}
