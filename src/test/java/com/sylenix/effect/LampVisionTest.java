package com.sylenix.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.MarkerStrapItem;
import com.sylenix.tier.t2_steam.item.OilLanternItem;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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

    /** Wears the stack in the player's curio slot (as the launcher's line does from the hand). */
    private static void wear(ItemStack stack, String slot) {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        Launcher.run("@curio " + slot);
    }

    /** Takes off what the curio slot holds, and drops it from the hand. */
    private static void takeOff(String slot) {
        Launcher.run("@hold minecraft:air");
        Launcher.run("@curio " + slot);
        Launcher.run("@hold minecraft:air");
    }

    /** Without Curios, a lit lantern worn in an equipment slot (the head) gives lamp vision and burns kerosene. */
    @Test
    @SuppressWarnings("unchecked")
    void wornLitLanternGivesLampVisionAndBurnsFuel() throws Exception {
        var player = Launcher.player();
        ItemStack lantern = litLantern();
        Field mods = ModList.class.getDeclaredField("mods");
        mods.setAccessible(true);
        ((List<ModContainer>) mods.get(ModList.get())).removeIf(m -> m.getModId().equals("curios"));
        player.setItemSlot(EquipmentSlot.HEAD, lantern);
        try {
            Launcher.run("@tick 48");
            assertTrue(player.hasEffect(SylenixEffects.LAMP_VISION));
            assertEquals(9, player.getEffect(SylenixEffects.LAMP_VISION).getAmplifier());
            assertTrue(OilLanternItem.getKerosene(lantern).getAmount() < 100);
        } finally {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            new ModContainer("curios", BusBuilder.builder().build());
        }
        Launcher.run("@tick 8");
        assertFalse(player.hasEffect(SylenixEffects.LAMP_VISION));
    }

    /** Without a lit lamp, night vision from a potion stays: the lamp never gave it. */
    @Test
    void potionNightVisionStaysWithoutALamp() {
        var player = Launcher.player();
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 3600));
        Launcher.run("@tick 8");
        boolean kept = player.hasEffect(MobEffects.NIGHT_VISION);
        player.removeEffect(MobEffects.NIGHT_VISION);
        assertTrue(kept);
    }

    /**
     * From lines the player wears the belt torch on the belt and the spectacles on the head, its curio slots:
     * lamp vision, the light at the head, and the HUD of the saw mill looked at.
     */
    @Test
    void beltTorchAndSpectaclesWornFromLines() {
        var player = Launcher.player();
        Launcher.run("@close");
        Launcher.run("@tp 32300.5 1 0.5");
        Launcher.run("@setblock 32302 1 0 sylenix:saw_mill facing=north");
        Launcher.run("@hold sylenix:engineers_spectacles");
        Launcher.run("@curio head");
        Launcher.run("@hold sylenix:belt_torch");
        Launcher.run("@curio belt");
        Launcher.run("@look 32302.5 1.5 0.5");
        Launcher.run("@tick 8");
        String hud = Launcher.run("@hud");
        boolean lit = Minecraft.getInstance().level.getBlockState(new BlockPos(32300, 2, 0)).is(Blocks.LIGHT);
        var vision = player.getEffect(SylenixEffects.LAMP_VISION);
        takeOff("belt");
        takeOff("head");
        player.setXRot(0.0F);
        assertEquals(7, vision == null ? -1 : vision.getAmplifier());
        assertTrue(lit && hud.contains("[hud] Saw Mill"), hud);
    }

    /** The worn lit lantern's light block is the client's own: it stays while worn, the server never has it. */
    @Test
    @SuppressWarnings("unchecked")
    void wornLanternLightStaysOnTheClient() throws Exception {
        var player = Launcher.player();
        Launcher.run("@tp 9460.5 1 0.5");
        wear(litLantern(), "belt");
        BlockPos head = new BlockPos(9460, 2, 0);
        try {
            Launcher.run("@tick 5");
            assertTrue(Minecraft.getInstance().level.getBlockState(head).is(Blocks.LIGHT));
            assertTrue(player.level().getBlockState(head).isAir());
            // Nothing gives LambDynLights a light for the lamp, so with it loaded the block stays.
            new ModContainer("lambdynlights", BusBuilder.builder().build());
            Launcher.run("@tick 2");
            assertTrue(Minecraft.getInstance().level.getBlockState(head).is(Blocks.LIGHT));
        } finally {
            takeOff("belt");
            Field mods = ModList.class.getDeclaredField("mods");
            mods.setAccessible(true);
            ((List<ModContainer>) mods.get(ModList.get())).removeIf(m -> m.getModId().equals("lambdynlights"));
        }
        Launcher.run("@tick 2");
        assertTrue(Minecraft.getInstance().level.getBlockState(head).isAir());
    }

    /** A block placed where the lamp's light stands stays on the client; the light moves to the next free spot. */
    @Test
    void blockPlacedOnTheLampLightStays() {
        Launcher.run("@tp 9480.5 1 0.5");
        wear(litLantern(), "belt");
        BlockPos head = new BlockPos(9480, 2, 0);
        BlockState placed;
        try {
            Launcher.run("@tick 5");
            assertTrue(Minecraft.getInstance().level.getBlockState(head).is(Blocks.LIGHT));
            Launcher.run("@setblock 9480 2 0 minecraft:cobblestone");
            Launcher.run("@tick 2");
            placed = Minecraft.getInstance().level.getBlockState(head);
        } finally {
            takeOff("belt");
            Launcher.run("@setblock 9480 2 0 minecraft:air");
        }
        assertTrue(placed.is(Blocks.COBBLESTONE), placed.toString());
    }

    /** The marker strap worn on the belt, loaded with chalk, drops a chalk mark every 4 blocks walked over stone. */
    @Test
    void wornMarkerStrapDropsAChalkMarkEvery4Blocks() {
        for (int x = 37140; x <= 37148; x++) Launcher.run("@setblock " + x + " 0 0 minecraft:stone");
        Launcher.run("@tp 37140.5 1 0.5");
        ItemStack strap = new ItemStack(Tier2Steam.MARKER_STRAP.get());
        MarkerStrapItem.setLoadedChalk(strap, new ItemStack(Tier2Steam.MARKER_CHALK.get(), 4));
        wear(strap, "belt");
        StringBuilder marks = new StringBuilder();
        try {
            Launcher.run("@tick 4");
            for (int x = 37141; x <= 37148; x++) {
                Launcher.run("@tp " + x + ".5 1 0.5");
                Launcher.run("@tick 4");
            }
            for (int x = 37140; x <= 37148; x++) {
                if (Launcher.run("@block " + x + " 1 0").contains("sylenix:chalk_mark")) marks.append(x).append(' ');
            }
        } finally {
            takeOff("belt");
        }
        assertEquals("37144 37148 ", marks.toString());
    }
}
