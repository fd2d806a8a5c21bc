/*
 * Tests tier-2 transport end to end: iron rail placement and shapes, locomotives and cargo cars
 * placed from items, coupling, driving under steam, stations, switches, detectors, end stops,
 * conveyors, the vehicle menus and the riding HUD. Small helpers lay straight rail, fuel and start
 * a locomotive, couple cars by sneak-using them and find entities in a box around a point. Each
 * test drives the game through Launcher commands, then checks entity positions, the text of
 * "@block" output or block-entity fields. The world and player carry over between tests, so each
 * test uses its own x range and closes its own screens.
 */
package com.sylenix.tier.t2_transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.tier.t2_transport.block.BrassConveyorBlockEntity;
import com.sylenix.tier.t2_transport.block.StationBlockEntity;
import com.sylenix.tier.t2_transport.data.CargoFrameSize;
import com.sylenix.tier.t2_transport.data.Reverser;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.menu.CargoCarMenu;
import com.sylenix.tier.t2_transport.rail.IronRailTraversal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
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
        // Runs once before any test; the world it starts is shared by all tests.
        Launcher.boot();
    }

    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Joins the outputs of several commands so one assertion can search all of them.
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    private static <T extends Entity> List<T> entities(Class<T> type, double x, double y, double z) {
        // The box reaches one block each way in x and z, one below and two above: centred on x
        // 13009 it spans 13008..13010, catching cars at 13008.5 and 13009.5 alike.
        return Launcher.server().overworld().getEntitiesOfClass(type, new AABB(x - 1, y - 1, z - 1, x + 1, y + 2, z + 1));
    }

    /** A straight east-west line of iron rail from x0 to x1 at y 1, z. */
    private static void line(int x0, int x1, int z) {
        // The shape is given outright so each placed rail runs east-west whatever its neighbours
        // are.
        for (int x = x0; x <= x1; x++) run("@setblock " + x + " 1 " + z + " sylenix:iron_rail shape=east_west");
    }

    /** Fuels, waters and opens the throttle of a locomotive with its reverser at r. */
    private static void steam(SteamLocomotiveEntity loco, Reverser r) {
        // Everything is set directly on the entity, not through its menu; throttle 2 is the notch
        // the HUD test expects to see as "Notch 2/8".
        loco.setEngineModule(new ItemStack(Tier2Transport.STEAM_ENGINE_MODULE.get()));
        loco.setFuelStack(new ItemStack(Items.COAL, 8));
        loco.setWaterMb(2000);
        loco.setReverser(r);
        loco.setThrottle(2);
    }

    /** Sneak-uses each car with an empty hand: it couples to the nearest locomotive or car. */
    private static void couple(CargoCarEntity... cars) {
        // An empty hand and sneaking make the use couple the entity instead of opening its menu or
        // mounting it; sneaking is switched off again afterwards.
        run("@hold minecraft:air", "@sneak on");
        // Cars couple in the order given, so pass the one nearest the locomotive first; each later
        // car then couples to the one before it.
        for (CargoCarEntity car : cars) run("@useentity " + car.getId());
        run("@sneak off");
    }

    @Test
    void carsCoupleAndFollowAnEastWestLocomotive() {
        line(13000, 13040, 0);
        run("@hold sylenix:locomotive_small", "@use 13010 1 0", "@hold sylenix:cargo_car_small 2", "@use 13009 1 0",
                "@use 13008 1 0");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 13010.5, 1, 0.5).get(0);
        List<CargoCarEntity> cars = entities(CargoCarEntity.class, 13009, 1, 0.5);
        // Sorted by x, highest first, so get(0) is the car at 13009, right behind the locomotive
        // at 13010, and get(1) the one at 13008.
        cars.sort((a, b) -> Double.compare(b.getX(), a.getX()));
        CargoCarEntity first = cars.get(0), second = cars.get(1);
        couple(first, second);
        assertEquals(loco.getUUID(), first.leadEntityUuid());
        assertEquals(first.getUUID(), second.leadEntityUuid());
        // Every entity and part has an id of its own.
        Set<Integer> ids = new HashSet<>();
        // Checks that ids are unique across every entity and, for multipart entities, every part
        // too.
        for (Entity e : Launcher.server().overworld().getAllEntities()) {
            assertTrue(ids.add(e.getId()), "id " + e.getId() + " of " + e);
            if (e.isMultipartEntity()) for (var part : e.getParts()) assertTrue(ids.add(part.getId()), "part id " + part.getId());
        }
        steam(loco, Reverser.F);
        run("@tick 100");
        // After 100 ticks each vehicle must have moved east past its starting block, so the cars
        // were pulled along.
        assertTrue(loco.getX() > 13012 && first.getX() > 13010 && second.getX() > 13009,
                loco.getX() + " " + first.getX() + " " + second.getX());
        // Being pulled along the line keeps both cars on the rail centre, z 0.5.
        assertEquals(0.5, first.getZ(), 0.01);
        assertEquals(0.5, second.getZ(), 0.01);
    }

    /** Shift-clicks the held stack from the hotbar into the open menu. */
    private static void shiftClickHeld() {
        ServerPlayer p = Launcher.player();
        // The hotbar is taken as the menu's last nine slots: with 40 slots and hotbar slot 3
        // selected, the click goes to slot 34.
        p.containerMenu.clicked(p.containerMenu.slots.size() - 9 + p.getInventory().getSelectedSlot(), 0,
                ClickType.QUICK_MOVE, p);
    }

    @Test
    void cargoCarMenuTakesAModuleAndKeepsItsCargoOnReopening() {
        line(13050, 13052, 0);
        // The player stands two blocks off the rail so the car placed at 13051 is within reach for
        // the uses that follow.
        run("@tp 13051 1 2", "@hold sylenix:cargo_car_small", "@use 13051 1 0", "@hold sylenix:inventory_module");
        CargoCarEntity car = entities(CargoCarEntity.class, 13051.5, 1, 0.5).get(0);
        run("@useentity " + car.getId());
        // The first opening installs the held inventory module in the car.
        shiftClickHeld();
        run("@close", "@hold minecraft:coal 5");
        run("@useentity " + car.getId());
        assertTrue(run("@screen").contains("CargoCarScreen"));
        // With the module installed, the reopened menu now shows cargo slots.
        assertTrue(((CargoCarMenu) Launcher.player().containerMenu).contentsSlotCount() > 0);
        // Shift-clicks the 5 coal into the car's cargo.
        shiftClickHeld();
        run("@close");
        // Reopening and closing once more before the check shows the cargo survives another open
        // and close.
        run("@useentity " + car.getId());
        run("@close");
        assertEquals(5, car.moduleInventory().get(0).getCount(), car.moduleInventory().toString());
        // The client's menu takes the module from the open data (the car's UUID, then its module).
        var open = new RegistryFriendlyByteBuf(Unpooled.buffer(), Launcher.server().registryAccess());
        open.writeUUID(car.getUUID());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(open, new ItemStack(Tier2Transport.HOPPER_MODULE.get()));
        // A hopper module gives the client's menu exactly one contents slot.
        assertEquals(1, new CargoCarMenu(0, Minecraft.getInstance().player.getInventory(), open).contentsSlotCount());
    }

    @Test
    void stationUnloadsADockedTrainButNotAReversingOne() throws IOException {
        line(13104, 13110, 0);
        // The end stop sits at the west end, x 13103; cars go on 13107 and 13106 with the
        // locomotive at 13108 to their east.
        run("@setblock 13103 1 0 sylenix:iron_rail_end", "@hold sylenix:cargo_car_small 2", "@use 13107 1 0", "@use 13106 1 0",
                "@hold sylenix:locomotive_small", "@use 13108 1 0");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 13108.5, 1, 0.5).get(0);
        List<CargoCarEntity> cars = entities(CargoCarEntity.class, 13107, 1, 0.5);
        cars.sort((a, b) -> Double.compare(b.getX(), a.getX()));
        // Sorted highest x first, so goods is the car at 13107 next to the locomotive and tank the
        // one at 13106.
        CargoCarEntity goods = cars.get(0), tank = cars.get(1);
        goods.setCargoModule(new ItemStack(Tier2Transport.INVENTORY_MODULE.get()));
        goods.moduleInventory().set(0, new ItemStack(Items.COAL, 5));
        tank.setCargoModule(new ItemStack(Tier2Transport.TANK_MODULE.get()));
        tank.setModuleTankMb(500);
        couple(goods, tank);
        // The station goes beside the rail at z 1 next to the parked train; after 3 ticks its
        // "@block" text must show DockedLoco and the tank car must be drained to 0 mb.
        String out = run("@setblock 13106 1 1 sylenix:station", "@tick 3", "@block 13106 1 1");
        assertTrue(out.contains("DockedLoco") && tank.moduleTankMb() == 0, tank.moduleTankMb() + " " + out);
        // The player takes the unloaded coal from the buffer, and renames the station.
        run("@tp 13106 1 2", "@hold minecraft:air", "@use 13106 1 1");
        ServerPlayer p = Launcher.player();
        // A PICKUP click on slot 0 takes the whole buffer stack, the 5 coal unloaded from the
        // goods car.
        p.containerMenu.clicked(0, 0, ClickType.PICKUP, p);
        assertEquals(5, p.containerMenu.getCarried().getCount());
        // Clears the carried stack so it doesn't linger in the menu.
        p.containerMenu.setCarried(ItemStack.EMPTY);
        run("@click Station Name", "@type North");
        // The drawer toggle is kept in config/sylenix_station.json; toggled twice it is back as it was.
        Path prefs = Path.of("config", "sylenix_station.json");
        // The first gear click writes the toggled drawer setting to the prefs file, which is read
        // straight after.
        run("@click ⚙");
        String toggled = Files.readString(prefs);
        run("@click ⚙", "@close");
        // The second click must change the file again, so its contents differ from the first
        // toggled read.
        assertTrue(toggled.contains("\"drawer_first_open_done\":true") && !toggled.equals(Files.readString(prefs)), toggled);
        StationBlockEntity station = (StationBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(13106, 1, 1));
        assertEquals("North", station.stationName());
        // Backing against the end stop, the wheels turn in reverse: it leaves the dock.
        steam(loco, Reverser.R);
        out = run("@tick 60", "@block 13106 1 1");
        // Reverser R backs the train toward the end stop, so the wheels turn negative and the
        // station no longer reports a docked locomotive.
        assertTrue(loco.wheelRpm() < 0 && !out.contains("DockedLoco"), loco.wheelRpm() + " " + loco.getX() + out);
    }

    @Test
    void switchTakesAFrameAndFlipsOnlyForAnEmptyHand() {
        // A car placed on a lone switch block still spawns, as the count below checks.
        run("@setblock 13150 1 0 sylenix:iron_rail_switch", "@hold sylenix:cargo_car_small", "@use 13150 1 0");
        assertEquals(1, entities(CargoCarEntity.class, 13150.5, 1, 0.5).size());
        // Using the switch with an empty hand flips switch_right from false to true.
        String out = run("@block 13150 1 0", "@hold minecraft:air", "@use 13150 1 0", "@block 13150 1 0");
        assertTrue(out.contains("switch_right=false") && out.contains("switch_right=true"), out);
    }

    @Test
    void ironRailGivesASpeedBonus() {
        line(13200, 13240, 0);
        // The second track at z 2 is all detector rail, and the locomotive there is the one
        // compared as "plain".
        for (int x = 13200; x <= 13240; x++) run("@setblock " + x + " 1 2 sylenix:iron_rail_detector shape=east_west");
        run("@hold sylenix:locomotive_small 2", "@use 13201 1 0", "@use 13201 1 2");
        SteamLocomotiveEntity iron = entities(SteamLocomotiveEntity.class, 13201.5, 1, 0.5).get(0);
        SteamLocomotiveEntity plain = entities(SteamLocomotiveEntity.class, 13201.5, 1, 2.5).get(0);
        steam(iron, Reverser.F);
        steam(plain, Reverser.F);
        run("@tick 60");
        // Distance on iron divided by distance on the other track must be 1.2 within 0.05, e.g. 12
        // blocks against 10.
        assertEquals(1.2, (iron.getX() - 13201.5) / (plain.getX() - 13201.5), 0.05, iron.getX() + " " + plain.getX());
    }

    @Test
    void locomotiveTakesACornerAndClimbsASlope() {
        line(13254, 13255, 4);
        // The south_west corner at z 4 turns the westward line south, then the ascending_south
        // rail at z 6 lifts the track to y 2 for z 7..12.
        run("@setblock 13256 1 4 sylenix:iron_rail shape=south_west",
                "@setblock 13256 1 5 sylenix:iron_rail shape=north_south",
                "@setblock 13256 1 6 sylenix:iron_rail shape=ascending_south");
        for (int z = 7; z <= 12; z++) run("@setblock 13256 2 " + z + " sylenix:iron_rail shape=north_south");
        run("@hold sylenix:locomotive_small", "@use 13255 1 4");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 13255.5, 1, 4.5).get(0);
        steam(loco, Reverser.F);
        run("@tick 100");
        // After the turn the locomotive must be past z 7, up at y 2, and exactly on the
        // north-south rail centre, x 13256.5.
        assertTrue(loco.getZ() > 7 && loco.getY() >= 2 && Math.abs(loco.getX() - 13256.5) < 0.01, loco.position().toString());
    }

    @Test
    void locomotiveMenuTakesModuleAndFuelAndABucketWatersIt() {
        line(13300, 13302, 0);
        run("@tp 13301 1 2", "@hold sylenix:locomotive_small", "@use 13301 1 0");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 13301.5, 1, 0.5).get(0);
        // A water bucket used on the locomotive adds 1000 mb.
        run("@hold minecraft:water_bucket", "@useentity " + loco.getId());
        assertEquals(1000, loco.waterMb());
        // Sneaking while using it opens the interior menu instead of mounting.
        String out = run("@hold sylenix:steam_engine_module", "@sneak on", "@useentity " + loco.getId());
        assertTrue(out.contains("[screen] LocomotiveInteriorScreen"), out);
        // Shift-clicks the held module into its slot; the next shift-click puts the 4 coke in the
        // fuel slot.
        shiftClickHeld();
        run("@hold sylenix:coke 4");
        shiftClickHeld();
        run("@sneak off", "@close");
        assertTrue(loco.engineModule().is(Tier2Transport.STEAM_ENGINE_MODULE.get()));
        assertEquals(4, loco.fuelStack().getCount());
    }

    @Test
    void scheduleBookEditedAndInstalledHaltsAtItsStation() {
        line(13350, 13370, 0);
        run("@setblock 13356 1 1 sylenix:station", "@hold sylenix:locomotive_small", "@use 13351 1 0");
        ((StationBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(13356, 1, 1))).setStationName("Halt");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 13351.5, 1, 0.5).get(0);
        // The book is filled in through its screen (stop Halt, wait 10 seconds), then used on the
        // locomotive to install it.
        run("@hold sylenix:schedule_book", "@useitem", "@click Stop Name", "@type Halt",
                "@click Wait Seconds", "@type 10", "@close", "@useentity " + loco.getId());
        steam(loco, Reverser.F);
        run("@tick 150");
        double x = loco.getX();
        run("@tick 20");
        // Equal x after 20 more ticks means the train has stopped, and it must stop near the
        // station at 13356, between 13353 and 13358.5.
        assertTrue(x > 13353 && x < 13358.5 && loco.getX() == x, x + " " + loco.getX());
    }

    /** A coupled car follows the locomotive up a slope, and off a corner it stands on toward it. */
    @Test
    void coupledCarFollowsUpASlopeAndOffACorner() {
        // North-south rail at z 0..3, a slope up at z 4, then the upper line at y 2 for z 5..16.
        for (int z = 0; z <= 3; z++) run("@setblock 13400 1 " + z + " sylenix:iron_rail shape=north_south");
        run("@setblock 13400 1 4 sylenix:iron_rail shape=ascending_south");
        for (int z = 5; z <= 16; z++) run("@setblock 13400 2 " + z + " sylenix:iron_rail shape=north_south");
        // The locomotive stands at z 3, ahead of the car at z 1.
        run("@hold sylenix:locomotive_small", "@use 13400 1 3", "@hold sylenix:cargo_car_small", "@use 13400 1 1");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 13400.5, 1, 3.5).get(0);
        CargoCarEntity car = entities(CargoCarEntity.class, 13400.5, 1, 1.5).get(0);
        couple(car);
        steam(loco, Reverser.F);
        run("@tick 100");
        // The car must have followed up the slope, past z 6 at y 2 or higher.
        assertTrue(car.getZ() > 6 && car.getY() >= 2, car.position().toString());
        // The car stands on a corner facing east; the locomotive pulls it north.
        run("@setblock 13420 1 0 sylenix:iron_rail shape=north_east", "@setblock 13421 1 0 sylenix:iron_rail shape=east_west");
        for (int z = -1; z >= -12; z--) run("@setblock 13420 1 " + z + " sylenix:iron_rail shape=north_south");
        // The car stands on the corner and the locomotive at z -2, north of it.
        run("@hold sylenix:cargo_car_small", "@use 13420 1 0", "@hold sylenix:locomotive_small", "@use 13420 1 -2");
        loco = entities(SteamLocomotiveEntity.class, 13420.5, 1, -1.5).get(0);
        car = entities(CargoCarEntity.class, 13420.5, 1, 0.5).get(0);
        couple(car);
        // Reverser R is what takes this locomotive north here, as the car's negative z checked
        // below shows.
        steam(loco, Reverser.R);
        run("@tick 40");
        // The car must leave the corner northward and run exactly on the north-south rail centre,
        // x 13420.5.
        assertTrue(car.getZ() < -1 && Math.abs(car.getX() - 13420.5) < 0.01, car.position().toString());
    }

    /** The rider goes with the locomotive, so the coupled car's menu opened 8+ blocks on stays open. */
    @Test
    void riderGoesWithTheLocomotive() {
        line(32000, 32030, 0);
        // Closes any screen left open from before so the car menu checked later is the one opened
        // here.
        run("@close", "@tp 32005 1 2", "@hold sylenix:locomotive_small", "@use 32005 1 0", "@hold sylenix:cargo_car_small",
                "@use 32003 1 0");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 32005.5, 1, 0.5).get(0);
        CargoCarEntity car = entities(CargoCarEntity.class, 32003.5, 1, 0.5).get(0);
        couple(car);
        steam(loco, Reverser.F);
        // An empty-hand use mounts the locomotive, and the player rides it for 150 ticks.
        run("@hold minecraft:air", "@useentity " + loco.getId(), "@tick 150");
        ServerPlayer p = Launcher.player();
        // The player must be its vehicle's rider and within one block of it, well past the
        // starting point.
        assertTrue(loco.getX() > 32013.5 && p.getVehicle() == loco && p.distanceTo(loco) < 1, loco + " " + p);
        run("@useentity " + car.getId());
        // The car menu opened far from the start must still be open 20 ticks later.
        assertTrue(run("@tick 20", "@screen").contains("screen CargoCarScreen"));
        // Sneaking dismounts the player before the menu is closed.
        run("@sneak on", "@sneak off", "@close");
    }

    @Test
    void railPlacesFromItsItem() {
        // Using the item on the top of the stone places the rail at y 1, in the north_south shape.
        String out = run("@setblock 5000 0 0 minecraft:stone", "@hold sylenix:iron_rail",
                "@use 5000 0 0 up", "@block 5000 1 0");
        assertTrue(out.contains("sylenix:iron_rail") && out.contains("shape=north_south"), out);
    }

    @Test
    void locomotiveRunsOnIronRailAndTakesCabKeys() {
        line(5000, 5030, 2);
        run("@hold sylenix:locomotive_small", "@use 5001 1 2");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 5001.5, 1, 2.5).get(0);
        // A press on foot is dropped, not applied on mounting.
        run("@hold minecraft:air", "@key key.sylenix.locomotive_throttle_up");
        // Mounts the player directly through the entity's interact.
        loco.interact(Launcher.player(), InteractionHand.MAIN_HAND, Vec3.ZERO);
        run("@key key.sylenix.locomotive_throttle_up", "@key key.sylenix.locomotive_throttle_up");
        // Two presses after mounting give throttle 2; had the press on foot carried over, it would
        // be 3.
        assertEquals(2, loco.throttle());
        loco.setEngineModule(new ItemStack(Tier2Transport.STEAM_ENGINE_MODULE.get()));
        loco.setFuelStack(new ItemStack(Items.COAL, 8));
        loco.setWaterMb(2000);
        loco.setReverser(Reverser.F);
        double x0 = loco.getX();
        var counters = QuestAttachments.milestoneCounters(Launcher.player());
        // Baseline for the ride milestone, which must grow while riding.
        long rode0 = counters.get(MilestoneId.RIDE_DISTANCE_TOTAL);
        String hud = run("@tick 200");
        // Dismounts so later tests don't start with the player on this locomotive.
        Launcher.player().stopRiding();
        assertTrue(loco.wheelRpm() != 0f && Math.abs(loco.getX() - x0) > 0.5,
                "rpm " + loco.wheelRpm() + " moved " + (loco.getX() - x0) + " " + hud);
        assertTrue(counters.get(MilestoneId.RIDE_DISTANCE_TOTAL) > rode0, "ride milestone");
    }

    @Test
    void detectorPowersTheSwitchBesideIt() {
        run("@setblock 5000 1 4 sylenix:iron_rail_detector shape=east_west",
                "@setblock 5000 1 5 sylenix:iron_rail_switch", "@hold sylenix:locomotive_small", "@use 5000 1 4");
        // The locomotive on the detector powers it within 6 ticks, and the switch beside it is
        // powered too.
        String out = run("@tick 6", "@block 5000 1 4", "@block 5000 1 5");
        assertTrue(out.contains("iron_rail_detector}[shape=east_west,powered=true"), out);
        assertTrue(out.contains("iron_rail_switch}[shape=north_south,powered=true"), out);
        // The powered switch keeps north_south in its state but reads as SOUTH_WEST for traversal.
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
        // Puts the car on the end-stop block at x 5003, where the step must leave it in place.
        car.setPos(5003.5, 1.0625, 6.5);
        Vec3 parked = IronRailTraversal.advance(car, 1.0, 8f, 1f).pos();
        assertEquals(car.position(), parked);
        // On the rail the same step moves the car on.
        car.setPos(5001.5, 1.0625, 6.5);
        // The same step from x 5001.5, on plain rail, moves the car east.
        assertTrue(IronRailTraversal.advance(car, 1.0, 8f, 1f).pos().x > 5001.5);
    }

    @Test
    void stationTakesABucketAndWatersADockedLocomotive() {
        line(5010, 5014, 8);
        run("@setblock 5012 1 9 sylenix:station", "@hold minecraft:water_bucket");
        // Using a water bucket on the station leaves an empty bucket in the inventory.
        String out = run("@use 5012 1 9", "@inv");
        assertTrue(out.contains("minecraft:bucket"), out);
        run("@hold sylenix:locomotive_small", "@use 5012 1 8");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 5012.5, 1, 8.5).get(0);
        out = run("@tick 3", "@block 5012 1 9");
        // The station passes its water to the docked locomotive within 3 ticks.
        assertTrue(loco.waterMb() > 0 && out.contains("DockedLoco"), loco.waterMb() + " " + out);
        // With the hand empty the same use opens the station's screen.
        out = run("@hold minecraft:air", "@use 5012 1 9", "@close");
        assertTrue(out.contains("[screen] StationScreen"), out);
    }

    @Test
    void conveyorPushesItemsAlongFacingOnlyWhileTurned() {
        // The generator sits at x 5021 between the belts, east of the north-facing one and west of
        // the east-facing one.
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
        // A north-facing belt pushes toward negative z, by 0.06 per tick.
        assertEquals(-0.06, turned.getDeltaMovement().z, 1e-9);
        assertEquals(0.0, turned.getDeltaMovement().x, 1e-9);
        // The east-facing belt, not turned, leaves its item still in x.
        assertEquals(0.0, idle.getDeltaMovement().x, 1e-9);
    }

    /** The game's tags: a worker's cropfield tool slot takes a hoe, the locomotive's fuel slot takes coal. */
    @Test
    void toolAndFuelSlotsTakeTheGamesTaggedItems() {
        var p = Launcher.player();
        // The player stands beside the markers so both uses reach them.
        run("@tp 9451.5 1 0.5", "@setblock 9450 1 0 sylenix:cropfield_marker", "@hold minecraft:air", "@use 9450 1 0");
        assertTrue(p.containerMenu.slots.get(0).mayPlace(new ItemStack(Items.IRON_HOE)));
        run("@close", "@setblock 9450 1 4 sylenix:lumberyard_marker", "@use 9450 1 4");
        // The lumberyard marker's slot 1 takes a sapling.
        assertTrue(p.containerMenu.slots.get(1).mayPlace(new ItemStack(Items.OAK_SAPLING)));
        line(9450, 9454, 2);
        run("@close", "@hold sylenix:locomotive_small", "@use 9451 1 2", "@hold minecraft:air", "@sneak on");
        // Targets the entity by its type id rather than by number.
        run("@useentity sylenix:steam_locomotive");
        run("@sneak off");
        // Sneak-use opened the locomotive's menu, whose slot 1 takes coal.
        assertTrue(p.containerMenu.slots.get(1).mayPlace(new ItemStack(Items.COAL)));
        run("@close");
    }

    /** Riding a running locomotive, its HUD shows the speed, the throttle notch and the steam, water and coal gauges with their values. */
    @Test
    void locomotiveHudShowsSpeedNotchAndGauges() {
        line(36040, 36070, 0);
        run("@close", "@tp 36041 1 2", "@hold sylenix:locomotive_small", "@use 36041 1 0");
        SteamLocomotiveEntity loco = entities(SteamLocomotiveEntity.class, 36041.5, 1, 0.5).get(0);
        steam(loco, Reverser.F);
        run("@hold minecraft:air", "@useentity " + loco.getId(), "@tick 40");
        // The steam and coal values come from the engine module stack's data component, not from
        // the locomotive.
        var state = loco.engineModule().get(com.sylenix.platform.data.PlatformDataComponents.ENGINE_MODULE_STATE.get());
        // Gauges show value over maximum: 800 steam, 1500 water, 600 coal ticks.
        String gauges = "[hud] Steam\n[hud] " + state.steamMb() + "/800\n[hud] Water\n[hud] " + loco.waterMb()
                + "/1500\n[hud] Coal\n[hud] " + state.coalRemainingTicks() + "/600";
        String hud = run("@hud");
        Launcher.player().stopRiding();
        // The speed line must show a nonzero value with one decimal, out of 4.0 b/s, followed
        // right after by "Notch 2/8".
        assertTrue(state.steamMb() > 0 && hud.matches("(?s).*\\[hud\\] (?!0\\.0/)[0-9]+\\.[0-9]/4\\.0 b/s\n\\[hud\\] Notch 2/8\n.*")
                && hud.contains(gauges), gauges + "\n" + hud);
    }

    /** A turned belt's rpm and power reach the client in its block update. */
    @Test
    void conveyorUpdatePacketCarriesItsPower() {
        run("@setblock 36080 1 10 sylenix:brass_conveyor facing=north",
                "@setblock 36081 1 10 sylenix:debug_su_generator", "@tick 5");
        var belt = (BrassConveyorBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(36080, 1, 10));
        // A belt beside the generator is powered after 5 ticks.
        assertTrue(belt.hasPower());
        var client = new BrassConveyorBlockEntity(belt.getBlockPos(), belt.getBlockState());
        // A fresh entity loaded from the update packet's tag only, as the client would, must have
        // the same power and rpm.
        client.loadCustomOnly(belt.getUpdatePacket().tag(), Launcher.server().registryAccess());
        assertTrue(client.hasPower());
        assertEquals(belt.cachedRpm(), client.cachedRpm());
    }
}
