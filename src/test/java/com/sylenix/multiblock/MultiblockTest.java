package com.sylenix.multiblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The multiblock framework, tried from the start in x 5060..5079. */
class MultiblockTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    @Test
    void testBlockFormsOnlyOverAStoneFloor() {
        run("@setblock 5061 1 30 sylenix:multiblock_test", "@hold minecraft:air");
        String out = run("@use 5061 1 30");
        assertTrue(out.contains("does not match"), out);
        for (int x = 5060; x <= 5062; x++) {
            for (int z = 29; z <= 31; z++) run("@setblock " + x + " 0 " + z + " minecraft:stone");
        }
        out = run("@use 5061 1 30", "@use 5061 1 30");
        assertTrue(out.contains("Test multiblock formed") && out.contains("ASSEMBLED"), out);
    }

    @Test
    void wrenchDisassemblyDropsTheWholeStructure() {
        run("@setblock 5070 1 30 sylenix:coke_kiln_controller", "@setblock 5070 2 30 sylenix:coke_kiln_manifold",
                "@setblock 5070 3 30 sylenix:coke_kiln_vent", "@hold minecraft:air", "@use 5070 1 30", "@close");
        // A sneaking player's wrench skips the controller's own menu and goes straight to the item.
        ServerPlayer player = Launcher.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Tier2Steam.BRASS_WRENCH.get()));
        BlockPos pos = new BlockPos(5070, 1, 30);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false)));
        String out = run("@screen", "@click menu.sylenix.multiblock_disassembly.confirm",
                "@block 5070 1 30", "@block 5070 3 30");
        assertTrue(out.contains("screen MultiblockDisassemblyScreen"), out);
        assertTrue(out.contains("5070, 1, 30 Block{minecraft:air}") && out.contains("5070, 3, 30 Block{minecraft:air}"), out);
    }
}
