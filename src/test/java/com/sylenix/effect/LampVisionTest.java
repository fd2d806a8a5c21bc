package com.sylenix.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.OilLanternItem;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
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

    private static ItemStack litLantern() {
        ItemStack lantern = new ItemStack(Tier2Steam.OIL_LANTERN.get());
        lantern.set(PlatformDataComponents.OIL_LANTERN_KEROSENE.get(),
                new FluidStack(SylenixFluids.KEROSENE_SOURCE.get(), 100));
        return lantern;
    }

    @Test
    void wornLitLanternGivesLampVisionAndBurnsFuel() {
        var player = Launcher.player();
        player.setItemSlot(EquipmentSlot.HEAD, litLantern());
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

    /** The worn lit lantern's light block is the client's own: it stays while worn, the server never has it. */
    @Test
    @SuppressWarnings("unchecked")
    void wornLanternLightStaysOnTheClient() throws Exception {
        var player = Launcher.player();
        Launcher.run("@tp 9460.5 1 0.5");
        player.setItemSlot(EquipmentSlot.HEAD, litLantern());
        BlockPos head = new BlockPos(9460, 2, 0);
        try {
            Launcher.run("@tick 5");
            assertTrue(Minecraft.getInstance().level.getBlockState(head).is(Blocks.LIGHT));
            assertTrue(player.level().getBlockState(head).isAir());
            // Issue 31.6: nothing gives LambDynLights a light for the lamp, so with it loaded the block stays.
            new ModContainer("lambdynlights", BusBuilder.builder().build());
            Launcher.run("@tick 2");
            assertTrue(Minecraft.getInstance().level.getBlockState(head).is(Blocks.LIGHT));
        } finally {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            Field mods = ModList.class.getDeclaredField("mods");
            mods.setAccessible(true);
            ((List<ModContainer>) mods.get(ModList.get())).removeIf(m -> m.getModId().equals("lambdynlights"));
        }
        Launcher.run("@tick 2");
        assertTrue(Minecraft.getInstance().level.getBlockState(head).isAir());
    }
}
