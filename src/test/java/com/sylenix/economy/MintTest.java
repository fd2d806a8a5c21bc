/*
 * Tests the Mint block and the factor merchant mostly through Launcher command lines that place
 * blocks, set the held item, click screen points, advance ticks and dump block data. Where no
 * command reaches, the tests work on the server level or the block entity directly. Each test
 * keeps to its own x range so blocks placed by one do not disturb another. The factor and shop
 * tests share atBox, which puts a letterbox on stone with the player beside it. The shop test also
 * marks the player's merchant route and craft history, and restores the world's day time
 * afterwards.
 */
package com.sylenix.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.economy.block.MintBlockEntity;
import com.sylenix.economy.menu.MerchantShopMenu;
import com.sylenix.economy.merchant.MerchantRoutes;
import com.sylenix.npc.NpcFacade;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The Mint, tried from the start in x 8050..8059; the factor and its shop in x 20300..20399. */
class MintTest {
    /**
     * The route id the shop test marks as met before opening the catalog.
     */
    private static final Identifier PLAINS = Identifier.parse("sylenix:plains");

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Concatenates each line's output in order, so one assertion can search across all of them.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    @Test
    void strikeTurnsOneGoldIngotIntoEightSovereigns() {
        Launcher.player().setPos(8050.5, 1, 2.5);
        // Closes any screen left open before placing the mint and holding a single gold ingot.
        run("@close", "@setblock 8050 1 0 sylenix:mint", "@hold minecraft:gold_ingot 1");
        assertTrue(run("@use 8050 1 0").contains("[screen] MintScreen"));
        // Hot-bar slot 0 is at 247,255 and the gold slot at 292,129 on the 640x360 screen.
        String out = run("@click 247 255", "@click 292 129", "@click Strike", "@tick 28",
                "@block 8050 1 0");
        // After 28 ticks the gold is still in the input and there is no coin output, so a strike
        // takes longer than that.
        assertTrue(out.contains("gold_in:{id:\"minecraft:gold_ingot\"}") && !out.contains("coin_out"), out);
        // One more tick, 29 after the Strike click, completes the strike.
        out = run("@tick 1", "@block 8050 1 0", "@close");
        assertTrue(out.contains("coin_out:{id:\"sylenix:sovereign\",count:8}"), out);
        // The single ingot was used up, so the gold slot is gone from the saved data.
        assertTrue(!out.contains("gold_in"), out);
    }

    /** A mint removed without a player's break drops its gold and coins. */
    @Test
    void mintRemovedWithoutAPlayerDropsItsGoldAndCoins() {
        Launcher.player().setPos(8055.5, 1, 2.5);
        run("@setblock 8055 1 0 sylenix:mint");
        // The slots are filled on the block entity itself, without opening the screen.
        var mint = (MintBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(8055, 1, 0));
        mint.setItem(MintBlockEntity.SLOT_GOLD_IN, new ItemStack(Items.GOLD_INGOT, 3));
        mint.setItem(MintBlockEntity.SLOT_COIN_OUT, new ItemStack(Tier2Steam.SOVEREIGN.get(), 8));
        // Replacing the block with air through a command removes it without a player breaking it.
        run("@setblock 8055 1 0 minecraft:air");
        // Sums the stack counts of every item entity in a box around the mint's old position.
        int dropped = Launcher.server().overworld().getEntitiesOfClass(ItemEntity.class,
                new AABB(8054, 0, -1, 8057, 3, 2)).stream().mapToInt(e -> e.getItem().getCount()).sum();
        // 3 gold ingots plus 8 sovereigns gives 11.
        assertEquals(11, dropped);
    }

    /** Places and binds a letterbox at 20300 2 0 with the player beside it. */
    private static ServerPlayer atBox() {
        ServerPlayer p = Launcher.player();
        p.setPos(20300.5, 2, 2.5);
        // Using the letterbox on the top face of the stone at y 1 places it at 20300 2 0.
        run("@close", "@setblock 20300 1 0 minecraft:stone", "@hold sylenix:letterbox", "@use 20300 1 0 up");
        return p;
    }

    @Test
    void factorMailsItsFirstContactLetterOnlyOnce() {
        atBox();
        // The factor is kept so it can be removed at the end and not meet later tests.
        var factor = NpcFacade.FACTOR.get().spawn(Launcher.server().overworld(), new BlockPos(20302, 2, 2), EntitySpawnReason.SPAWNER);
        // The empty hand makes both uses talk to the factor, twice in a row.
        String box = run("@hold minecraft:air", "@useentity sylenix:factor", "@useentity sylenix:factor",
                "@block 20300 2 0");
        assertTrue(box.contains("[chat] Good to see you again."), box);
        // Splitting with limit -1 gives one more piece than there are matches, so this counts the
        // first-contact letter in the box: exactly one despite two talks.
        assertEquals(1, box.split("sylenix:factor_first_contact", -1).length - 1, box);
        factor.remove(Entity.RemovalReason.KILLED);
    }

    @Test
    void shopChargesTheDaysDealPriceTimesTheQuantityAndSellsTheBonusRow() {
        ServerPlayer p = atBox();
        // The shop test needs the plains route met and the intro done before the box opens the
        // shop.
        MerchantRoutes.get(p).meet(PLAINS);
        MerchantRoutes.get(p).setIntroComplete(true);
        for (String item : List.of("minecraft:iron_ingot", "minecraft:paper")) {
            SylenixAttachments.get(p).recordHistory("craft:" + item);
        }
        ServerLevel level = Launcher.server().overworld();
        // /time set day below changes the world's time, so the old value is saved and put back at
        // the end.
        long was = level.getDayTime();
        // Day 0 features the iron ingot (row 1): 6 less today's 17 % is 5. The bonus row comes last.
        run("/time set day", "@hold sylenix:sovereign 64", "@use 20300 2 0", "@click Catalog");
        // The rows are read from the menu behind the screen that is open on the client.
        var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        List<MerchantShopMenu.Row> rows = ((MerchantShopMenu) screen.getMenu()).rows();
        assertTrue(rows.get(1).buyDeal() && rows.get(1).buyPrice() == 5 && rows.get(2).bonus(), rows.toString());
        // The quantity button at 394,83 turns 1 into 8; the buy buttons are at 394, 123 + 24 a row.
        String out = run("@click 394 83", "@click 394 147", "@click 394 171", "@close");
        // The clicks at y 147 and 171 are 123 + 24 and 123 + 48, the buy buttons of rows 1 and 2;
        // each gives one Ordered line.
        assertEquals(2, out.split("\\[chat\\] Ordered ", -1).length - 1, out);
        // Eight of row 1 at 5 cost 40 and eight of the bonus row cost 8, 1 each, so 64 − 40 − 8
        // leaves 16 sovereigns in hand.
        assertEquals(64 - 8 * 5 - 8 * 1, p.getMainHandItem().getCount());
        level.setDayTime(was);
        // The parcels land in this box, out of sight of it.
        run("@tp 20300 2 200", "@tick 1000");
    }
}
