/*
 * Places a Bakery, a Pantry and a Brass Pipe in the test area and reads a survival mock player's
 * break speed on each while different tools are held. Only getDestroySpeed is queried, so no block
 * is ever broken, and the same pipe can be checked first with the pry bar and then with the
 * wrench. Instant breaking is read as a speed of at least 1e9. The bare-hand Pantry reading must
 * fall between 0.35 and 0.65.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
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
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Checks that the Iron Pry Bar instant-breaks the Bakery, Pantry and Brass Pipe, that the Brass Wrench
 * instant-breaks the Brass Pipe, and that bare-hand break speed on the Pantry is about 0.5.
 */
public final class PryBarOneClickGameTest extends GameTestInstance {
    /**
     * Builds an instance from TestData and serializes it back through info(), so the test can be
     * defined as data; codec() returns this same codec.
     */
    public static final MapCodec<PryBarOneClickGameTest> CODEC = TestData.CODEC
            .xmap(PryBarOneClickGameTest::new, t -> t.info());

    public PryBarOneClickGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        // Iron Pry Bar one-click removal
        BlockPos bakeryPos = new BlockPos(0, 1, 0);
        BlockPos pantryPos = new BlockPos(2, 1, 0);

        helper.setBlock(bakeryPos, Tier2Steam.BAKERY.get().defaultBlockState());
        helper.setBlock(pantryPos, NpcFacade.PANTRY.get().defaultBlockState());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Vanilla divides a player's break speed by five when they are not on the ground, so
        // without this the bare-hand reading would come out near 0.1 instead of 0.5.
        player.setOnGround(true);

        BlockPos pipePos = new BlockPos(4, 1, 0);
        helper.setBlock(pipePos, Tier2Steam.BRASS_PIPE.get().defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(EngineersToolkit.IRON_PRY_BAR.get()));

        assertInstantBreak(helper, player, bakeryPos, "Bakery");
        assertInstantBreak(helper, player, pantryPos, "Pantry");
        // Each call checks the block currently at that position with whatever is in the main hand,
        // so swapping the held stack before the next call changes the tool being tested.
        assertInstantBreak(helper, player, pipePos, "Brass Pipe");

        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Tier2Steam.BRASS_WRENCH.get()));
        assertInstantBreak(helper, player, pipePos, "Brass Pipe (wrench)");

        // With an empty hand no tool bonus applies, so the reading shows only the Pantry's own
        // effect on break speed.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BlockState pantry = helper.getBlockState(pantryPos);
        // getDestroySpeed takes world coordinates, so the test-relative position is converted
        // first.
        float bare = player.getDestroySpeed(pantry, helper.absolutePos(pantryPos));
        // The band accepts 0.5 with a margin of 0.15 either side; an unpenalised 1.0 or an
        // airborne 0.1 would both fail.
        if (bare < 0.35f || bare > 0.65f) {
            helper.fail("Bare-hand break speed on the Pantry should be ~0.5 (funnel penalty × 0.5 on base 1.0); got "
                    + bare, pantryPos);
            return;
        }
        helper.succeed();
    }

    private static void assertInstantBreak(GameTestHelper helper, Player player, BlockPos pos, String label) {
        BlockState state = helper.getBlockState(pos);
        float speed = player.getDestroySpeed(state, helper.absolutePos(pos));
        // Ordinary tool speeds are far below 1e9, so this only passes when the held tool pushes
        // the speed to an extreme value.
        if (speed < 1.0e9f) {
            helper.fail("Iron Pry Bar should instant-break the " + label
                    + " (one-click pickup); break speed was " + speed, pos);
        }
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("pry_bar_one_click");
    }
}
