/*
 * Checks fluid, gas and tin registrations by counting sylenix entries in the built-in registries
 * and the server's gas registry. It plays out in-world fluid behaviour through Launcher command
 * lines: steam bursting a pipe, a pipe network counting toward a milestone, and a bucket emptying.
 * The lift rule is tested without a world by calling FluidNetworkLogic.run on a two-node network
 * made by liftEleven. The world tests keep to separate x ranges so their blocks do not meet.
 */
package com.sylenix.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.fluid.network.FluidNetworkLogic;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.NetworkStatus;
import com.sylenix.gas.Gases;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.MilestoneId;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.block.LiquidBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Fluids, gases and metallurgy registrations, and the fluid network's lift rule. */
class FluidTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void hotSteamRupturesAPlainPipe() {
        // 3 bar at 500 K is past the 2 bar / 380 K rupture point.
        for (String line : List.of("/sylenix stub_steam_source 14000 1 0 30 500", "@setblock 14001 1 0 sylenix:brass_pipe",
                "@tick 40")) Launcher.run(line);
        String out = Launcher.run("@block 14001 1 0");
        // After 40 ticks the pipe's position holds water instead of the brass pipe.
        assertTrue(out.contains("Block{minecraft:water}"), out);
    }

    @Test
    void aFiftyPipeNetworkNearThePlayerCountsTowardsItsMilestone() {
        Launcher.run("@tp 14052 1 2");
        // Fills a 5 × 5 × 2 block of 50 distinct positions: x = 14050 + i % 5, z = i / 5 % 5, y =
        // 1 + i / 25; for example, i = 27 gives 14052, 2, 0.
        for (int i = 0; i < 50; i++) Launcher.run("@setblock " + (14050 + i % 5) + " " + (1 + i / 25) + " " + (i / 5 % 5) + " sylenix:brass_pipe");
        // The counter is read only after ticks have passed since the last pipe was placed.
        Launcher.run("@tick 2");
        assertEquals(50, QuestAttachments.milestoneCounters(Launcher.player()).get(MilestoneId.PIPE_NETWORK_SIZE));
    }

    /** A bucket of coal tar empties its liquid block at the clicked face and leaves an empty bucket. */
    @Test
    void aModFluidBucketPlacesItsLiquidBlock() {
        // The bucket is used on the stone's top face at y 0, so the liquid block appears at y 1.
        String out = Launcher.run("@tp 32400.5 1 2.5") + Launcher.run("@setblock 32400 0 0 minecraft:stone")
                + Launcher.run("@hold sylenix:coal_tar_bucket") + Launcher.run("@use 32400 0 0 up")
                + Launcher.run("@block 32400 1 0") + Launcher.run("@inv");
        // The coal tar bucket in slot 0 became one empty bucket.
        assertTrue(out.contains("Block{sylenix:coal_tar}") && out.contains("slot 0: 1 minecraft:bucket"), out);
    }

    /**
     * Counts the ids in the sylenix namespace, leaving out vanilla and other mods.
     */
    private static long sylenix(Iterable<Identifier> ids) {
        long n = 0;
        for (Identifier id : ids) if (id.getNamespace().equals("sylenix")) n++;
        return n;
    }

    @Test
    void fluidsGasesAndTinAreRegistered() {
        assertEquals(34, sylenix(BuiltInRegistries.FLUID.keySet()));
        long liquidBlocks = BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals("sylenix")
                        && BuiltInRegistries.BLOCK.getValue(id) instanceof LiquidBlock).count();
        long buckets = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("sylenix")
                        && BuiltInRegistries.ITEM.getValue(id) instanceof BucketItem).count();
        // The asserted counts are 15 liquid blocks and 16 bucket items.
        assertEquals(15, liquidBlocks);
        assertEquals(16, buckets);
        // Gases are in a separate registry reached through the server's registry access, not the
        // built-in registries.
        assertEquals(5, Launcher.server().registryAccess().lookupOrThrow(Gases.GAS_REGISTRY_KEY).keySet().size());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.parse("sylenix:tin_ore")));
    }

    /**
     * Builds a producer of the given fluid at the origin and a consumer 11 blocks straight above.
     * Nothing else varies, so the network status returned reflects only that fluid's lift over 11
     * m.
     */
    private static NetworkStatus liftEleven(String fluid) {
        var producer = new FluidNetworkLogic.NodeView(BlockPos.ZERO, Direction.UP, FluidNodeRole.PRODUCER,
                false, 100, 0, Identifier.parse(fluid), 20, 300, 0);
        var consumer = new FluidNetworkLogic.NodeView(new BlockPos(0, 11, 0), Direction.UP, FluidNodeRole.CONSUMER,
                false, 0, 100, null, 0, 0, 11);
        // The network state is computed from the two nodes alone, with the other inputs zero or
        // null.
        return FluidNetworkLogic.run(new FluidNetworkLogic.Inputs(List.of(producer, consumer), 0, 0, 0, null))
                .newState().status();
    }

    @Test
    void liftFollowsEachFluidsDensity() {
        // 2 bar lifts water 10 m, crude oil (0.85) 12 m; steam is a gas and needs no lift.
        assertEquals(NetworkStatus.INSUFFICIENT_LIFT, liftEleven("minecraft:water"));
        // 11 m lies between water's 10 m and crude oil's 12 m, so water reports insufficient lift
        // and oil passes.
        assertEquals(NetworkStatus.OK, liftEleven("sylenix:crude_oil"));
        assertEquals(NetworkStatus.OK, liftEleven("sylenix:steam"));
    }
}
