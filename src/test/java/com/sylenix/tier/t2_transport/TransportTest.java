package com.sylenix.tier.t2_transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.tier.t2_transport.data.CargoFrameSize;
import com.sylenix.tier.t2_transport.data.Reverser;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.rail.IronRailTraversal;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Tier-2 transport, tried from the start in x 5000..5039. */
class TransportTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    private static <T extends Entity> List<T> entities(Class<T> type, double x, double y, double z) {
        return Launcher.server().overworld().getEntitiesOfClass(type, new AABB(x - 1, y - 1, z - 1, x + 1, y + 2, z + 1));
    }

    /** A straight east-west line of iron rail from x0 to x1 at y 1, z. */
    private static void line(int x0, int x1, int z) {
        for (int x = x0; x <= x1; x++) run("@setblock " + x + " 1 " + z + " sylenix:iron_rail shape=east_west");
    }

    @Test
    void railPlacesFromItsItem() {
        String out = run("@setblock 5000 0 0 minecraft:stone", "@hold sylenix:iron_rail",
                "@use 5000 0 0 up", "@block 5000 1 0");
        assertTrue(out.contains("sylenix:iron_rail") && out.contains("shape=north_south"), out);
    }

    @Test
    void locomotiveRunsOnIronRailAndTakesCabKeys() {
        line(5000, 5030, 2);
        run("@hold sylenix:locomotive_small", "@use 5001 1 2");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 5001.5, 1, 2.5).get(0);
        run("@hold minecraft:air");
        loco.interact(Launcher.player(), InteractionHand.MAIN_HAND, Vec3.ZERO);
        run("@key key.sylenix.locomotive_throttle_up", "@key key.sylenix.locomotive_throttle_up");
        assertEquals(2, loco.throttle());
        loco.setEngineModule(new ItemStack(Tier2Transport.STEAM_ENGINE_MODULE.get()));
        loco.setFuelStack(new ItemStack(Items.COAL, 8));
        loco.setWaterMb(2000);
        loco.setReverser(Reverser.F);
        double x0 = loco.getX();
        String hud = run("@tick 200");
        assertTrue(loco.wheelRpm() != 0f && Math.abs(loco.getX() - x0) > 0.5,
                "rpm " + loco.wheelRpm() + " moved " + (loco.getX() - x0) + " " + hud);
    }

    @Test
    void detectorPowersTheSwitchBesideIt() {
        run("@setblock 5000 1 4 sylenix:iron_rail_detector shape=east_west",
                "@setblock 5000 1 5 sylenix:iron_rail_switch", "@hold sylenix:locomotive_small", "@use 5000 1 4");
        String out = run("@tick 6", "@block 5000 1 4", "@block 5000 1 5");
        assertTrue(out.contains("iron_rail_detector}[shape=east_west,powered=true"), out);
        assertTrue(out.contains("iron_rail_switch}[shape=north_south,powered=true"), out);
        assertEquals(net.minecraft.world.level.block.state.properties.RailShape.SOUTH_WEST,
                IronRailTraversal.readSwitchedShape(Launcher.server().overworld().getBlockState(
                        new net.minecraft.core.BlockPos(5000, 1, 5))));
    }

    @Test
    void endStopParksACar() {
        line(5000, 5002, 6);
        run("@setblock 5003 1 6 sylenix:iron_rail_end", "@hold sylenix:cargo_car_small", "@use 5002 1 6");
        CargoCarEntity car = entities(CargoCarEntity.class, 5002.5, 1, 6.5).get(0);
        assertEquals(CargoFrameSize.SMALL, car.frameSize());
        car.setPos(5003.5, 1.0625, 6.5);
        Vec3 parked = IronRailTraversal.advance(car, 1.0, 8f, 1f).pos();
        assertEquals(car.position(), parked);
        // On the rail the same step moves the car on.
        car.setPos(5001.5, 1.0625, 6.5);
        assertTrue(IronRailTraversal.advance(car, 1.0, 8f, 1f).pos().x > 5001.5);
    }

    @Test
    void stationTakesABucketAndWatersADockedLocomotive() {
        line(5010, 5014, 8);
        run("@setblock 5012 1 9 sylenix:station", "@hold minecraft:water_bucket");
        String out = run("@use 5012 1 9", "@inv");
        assertTrue(out.contains("minecraft:bucket"), out);
        run("@hold sylenix:locomotive_small", "@use 5012 1 8");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 5012.5, 1, 8.5).get(0);
        out = run("@tick 3", "@block 5012 1 9");
        assertTrue(loco.waterMb() > 0 && out.contains("DockedLoco"), loco.waterMb() + " " + out);
        out = run("@hold minecraft:air", "@use 5012 1 9", "@close");
        assertTrue(out.contains("[screen] StationScreen"), out);
    }

    @Test
    void conveyorPushesItemsAlongFacingOnlyWhileTurned() {
        run("@setblock 5020 1 10 sylenix:brass_conveyor facing=north",
                "@setblock 5022 1 10 sylenix:brass_conveyor facing=east",
                "@setblock 5021 1 10 sylenix:debug_su_generator", "@tick 5");
        var level = Launcher.server().overworld();
        ItemEntity turned = new ItemEntity(level, 5020.5, 1.4, 10.5, new ItemStack(Items.COAL));
        ItemEntity idle = new ItemEntity(level, 5022.5, 1.4, 10.5, new ItemStack(Items.COAL));
        level.addFreshEntity(turned);
        level.addFreshEntity(idle);
        // The generator sits on the X axis: across the first belt (its shaft axis), but along the
        // second, whose shaft axis is Z, so that one stays still.
        run("@tick 2");
        assertEquals(-0.06, turned.getDeltaMovement().z, 1e-9);
        assertEquals(0.0, turned.getDeltaMovement().x, 1e-9);
        assertEquals(0.0, idle.getDeltaMovement().x, 1e-9);
    }

    /** The game's tags: a worker's cropfield tool slot takes a hoe, the locomotive's fuel slot takes coal. */
    @Test
    void toolAndFuelSlotsTakeTheGamesTaggedItems() {
        var p = Launcher.player();
        run("@tp 9451.5 1 0.5", "@setblock 9450 1 0 sylenix:cropfield_marker", "@hold minecraft:air", "@use 9450 1 0");
        assertTrue(p.containerMenu.slots.get(0).mayPlace(new ItemStack(Items.IRON_HOE)));
        line(9450, 9454, 2);
        run("@close", "@hold sylenix:locomotive_small", "@use 9451 1 2", "@hold minecraft:air", "@sneak on");
        entities(SteamLocomotiveEntity.class, 9451.5, 1, 2.5).get(0).interact(p, InteractionHand.MAIN_HAND, Vec3.ZERO);
        run("@sneak off");
        assertTrue(p.containerMenu.slots.get(1).mayPlace(new ItemStack(Items.COAL)));
        run("@close");
    }
}
