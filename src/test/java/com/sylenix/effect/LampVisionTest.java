package com.sylenix.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.OilLanternItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Job 26, run from the start: a worn lit oil lantern gives lamp vision 9 and burns kerosene. */
class LampVisionTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void wornLitLanternGivesLampVisionAndBurnsFuel() {
        var player = Launcher.player();
        ItemStack lantern = new ItemStack(Tier2Steam.OIL_LANTERN.get());
        lantern.set(PlatformDataComponents.OIL_LANTERN_KEROSENE.get(),
                new FluidStack(SylenixFluids.KEROSENE_SOURCE.get(), 100));
        player.setItemSlot(EquipmentSlot.HEAD, lantern);
        try {
            Launcher.run("@tick 48");
            assertTrue(player.hasEffect(SylenixEffects.LAMP_VISION));
            assertEquals(9, player.getEffect(SylenixEffects.LAMP_VISION).getAmplifier());
            assertTrue(OilLanternItem.getKerosene(player.getItemBySlot(EquipmentSlot.HEAD)).getAmount() < 100);
        } finally {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
        Launcher.run("@tick 8");
        assertFalse(player.hasEffect(SylenixEffects.LAMP_VISION));
    }
}
