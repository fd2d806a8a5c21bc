package com.sylenix.correspondence;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.correspondence.entity.PostmanEntity;
import com.sylenix.economy.merchant.MerchantRoutes;
import com.sylenix.economy.network.OrderItemPayload;
import com.sylenix.research.SylenixAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The mounted postman, tried from the start on a stone field in x 8018..8081, z 18..81. */
class PostmanTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static long postmen(ServerLevel level) {
        return level.getAllEntities().stream().filter(e -> e instanceof PostmanEntity).count();
    }

    @Test
    void postmanRidesInWithATradeOrderWhileTheBoxIsWatched() {
        ServerLevel level = Launcher.server().overworld();
        for (int x = 8018; x < 8082; x++) {
            for (int z = 18; z < 82; z++) level.setBlock(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer p = Launcher.player();
        p.setPos(8050.5, 2, 52.5);
        Launcher.run("@close");
        Launcher.run("@hold sylenix:letterbox");
        Launcher.run("@use 8050 1 50 up");
        Identifier plains = Identifier.parse("sylenix:plains");
        MerchantRoutes.get(p).meet(plains);
        MerchantRoutes.get(p).setIntroComplete(true);
        SylenixAttachments.get(p).recordHistory("craft:minecraft:bread");
        Launcher.run("@hold sylenix:sovereign 2");
        Minecraft.getInstance().getConnection().send(
                new OrderItemPayload(plains, Identifier.parse("minecraft:bread"), 1));
        boolean seen = false;
        for (int i = 0; i < 100 && !seen; i++) {
            Launcher.run("@tick 20");
            seen = postmen(level) > 0;
        }
        assertTrue(seen, "no postman came");
        String out = "";
        for (int i = 0; i < 100 && postmen(level) > 0; i++) out = Launcher.run("@tick 20");
        out = Launcher.run("@block 8050 2 50");
        assertTrue(out.contains("minecraft:bread") && out.contains("sylenix:factor_order_confirmation"), out);
    }
}
