package com.sylenix.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.sylenix.metallurgy.SylenixMetallurgy;
import com.sylenix.tool.hand.SylenixHandTools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Launcher;

/** Hand tools and the tier tooltip, run from the start. */
class HandToolsTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /** Job 29: the dowsing rod finds a rubber log near the player. */
    @Test
    void dowsingRodFindsANearbyRubberLog() {
        Launcher.player().snapTo(1030.5, 1, 30.5);
        Launcher.run("@setblock 1033 1 30 sylenix:rubber_log");
        Launcher.run("@hold sylenix:dowsing_rod");
        String out = Launcher.run("@useitem");
        assertTrue(out.contains("[chat] Rubber tree: 3 blocks, east"), out);
    }

    /** Job 32: the mortar grinds one crushed ore from the off hand into its dust and wears by one. */
    @Test
    void mortarGrindsTheOffhandOre() {
        var player = Launcher.player();
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(SylenixMetallurgy.CRUSHED_IRON_ORE.get(), 2));
        Launcher.run("@hold sylenix:mortar_and_pestle");
        Launcher.run("@useitem");
        assertTrue(Launcher.run("@inv").contains("1 sylenix:iron_dust"));
        assertEquals(1, player.getItemInHand(InteractionHand.OFF_HAND).getCount());
        assertEquals(1, player.getMainHandItem().getDamageValue());
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    /** Job 21: every Sylenix item shows its tier; Shift swaps the hint for the expanded lines. */
    @Test
    void shiftExpandsTheTooltip() {
        ItemStack rod = new ItemStack(SylenixHandTools.DOWSING_ROD.get());
        String plain = tooltip(rod);
        assertTrue(plain.contains("Tier 0") && plain.contains("Hold Shift for details"), plain);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            String expanded = tooltip(rod);
            assertTrue(expanded.contains("Right-click to find the nearest rubber tree"), expanded);
            assertFalse(expanded.contains("Hold Shift"), expanded);
        } finally {
            InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
    }

    /** The flint hammer stays in the crafting grid one point more worn, until it breaks. */
    @Test
    void flintHammerStaysInTheGridUntilItBreaks() {
        ItemStack hammer = new ItemStack(SylenixHandTools.FLINT_HAMMER.get());
        assertEquals(1, hammer.getItem().getCraftingRemainder(hammer).getDamageValue());
        hammer.setDamageValue(hammer.getMaxDamage() - 1);
        assertTrue(hammer.getItem().getCraftingRemainder(hammer).isEmpty());
    }

    private static String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add,
                TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList().toString();
    }

    /** The tempered steel hoe tills dirt to farmland by hand, as a hoe does. */
    @Test
    void temperedSteelHoeTillsDirt() {
        Launcher.player().snapTo(37380.5, 1, 0.5);
        Launcher.run("@setblock 37381 0 0 minecraft:dirt");
        Launcher.run("@hold sylenix:tempered_steel_hoe");
        Launcher.run("@use 37381 0 0 up");
        assertTrue(Launcher.run("@block 37381 0 0").contains("minecraft:farmland"));
    }
}
