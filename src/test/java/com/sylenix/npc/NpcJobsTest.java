/*
 * Exercises NPC workers, professions and zones inside the booted game. Tests issue Launcher
 * commands, send client-to-server payloads through PacketDistributor, then read back block
 * entities, player attachments and worker state. All tests share one player and one overworld, so
 * each builds at its own x coordinates and starts with standAt or hireAt to close screens and move
 * within reach. hireAt is the common entry point: it builds a Job Office, hires with 8 iron, and
 * returns the one worker whose UUID is new to the employer roster. Every payload send is followed
 * by a @tick before its effect is checked.
 */
package com.sylenix.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.block.JobOfficeBlockEntity;
import com.sylenix.npc.data.EmployerRosterAttachment;
import com.sylenix.npc.data.PlayerReputation;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.network.ExpeditionModePayload;
import com.sylenix.npc.network.ForemanJobPayload;
import com.sylenix.npc.network.JobOfficeArmWorldPickPayload;
import com.sylenix.npc.network.JobOfficeAssignZonePayload;
import com.sylenix.npc.network.JobOfficeSetRolePayload;
import com.sylenix.npc.network.JobOfficeWorkerActionPayload;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.station.ForemanStationBlockEntity;
import com.sylenix.npc.profession.station.LevelCapAccess;
import com.sylenix.npc.profession.station.StationJobType;
import com.sylenix.npc.profession.station.StationMachineAdapter;
import com.sylenix.npc.profession.station.WorkRole;
import com.sylenix.npc.zone.quarry.plan.VeinScan;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.Launcher;

/** NPC workers, professions and zones, driven from the start (area x 6000..6099, 23000..23399). */
public class NpcJobsTest {

    @BeforeAll
    static void boot() {
        // Boots the game once. Every helper below relies on the same player and the same server
        // overworld.
        Launcher.boot();
    }

    /** Stands the player at x, 1, z so blocks and menus nearby are within reach (8 blocks). */
    private static ServerPlayer standAt(double x, double z) {
        ServerPlayer p = Launcher.player();
        // Closes any screen left by an earlier step before moving, so the next use or click does
        // not go to an old menu.
        Launcher.run("@close");
        // The player always stands at y 1, the same layer where open places blocks and be reads
        // them.
        p.setPos(x, 1, z);
        return p;
    }

    private static String open(int x, int z, String block) {
        // Places the block on layer 1 and empties the hand, so @use interacts with the block
        // instead of placing an item. Returns the use's output, which names any screen that
        // opened.
        Launcher.run("@setblock " + x + " 1 " + z + " " + block);
        Launcher.run("@hold minecraft:air");
        return Launcher.run("@use " + x + " 1 " + z);
    }

    private static <T> T be(int x, int z, Class<T> type) {
        // Reads from the server overworld at layer 1. Class.cast throws ClassCastException if the
        // block entity there has another type, and returns null if there is none.
        return type.cast(Launcher.server().overworld().getBlockEntity(new BlockPos(x, 1, z)));
    }

    /** Opens a Job Office at x, 1, 2, lets it post listings, and hires from it with 8 iron. */
    public static SylenixWorker hireAt(ServerPlayer p, int x) {
        // Stands the player at z 0.5, so the office at z 2 is about two blocks away and within
        // reach.
        standAt(x + 0.5, 0.5);
        open(x, 2, "sylenix:job_office");
        // The office is opened once empty-handed and closed before the iron is held. The hire
        // happens on the second opening, with 8 iron in hand.
        Launcher.run("@close");
        // Takes a copy before hiring. Removing it from the copy taken after the hire leaves only
        // the UUIDs this hire added.
        Set<UUID> before = new HashSet<>(EmployerRosterAttachment.get(p).employed());
        Launcher.run("@hold minecraft:iron_ingot 8");
        Launcher.run("@use " + x + " 1 2");
        Launcher.run("@click Hire");
        Set<UUID> after = new HashSet<>(EmployerRosterAttachment.get(p).employed());
        after.removeAll(before);
        // Exactly one new UUID is required. Zero or two fail here rather than returning a wrong or
        // missing worker.
        assertEquals(1, after.size(), "one worker hired");
        // Looks the new UUID up in the overworld and casts the entity to SylenixWorker.
        return (SylenixWorker) Launcher.server().overworld().getEntity(after.iterator().next());
    }

    @ParameterizedTest
    @CsvSource({
            "6000, sylenix:job_office, JobOfficeScreen",
            "6002, sylenix:pantry, PantryScreen",
            "6004, sylenix:kitchen, KitchenScreen",
            "6006, sylenix:housing_controller, HousingControllerScreen",
            "6008, sylenix:foreman_station, ForemanStationScreen",
            "6010, sylenix:expedition_post, ExpeditionPostScreen",
            "6012, sylenix:lumberyard_marker, LumberyardMarkerScreen",
            "6014, sylenix:cropfield_marker, CropfieldMarkerScreen",
            "6016, sylenix:pasture_marker, PastureMarkerScreen",
            "6018, sylenix:quarry_marker, QuarryMarkerScreen",
            "6020, sylenix:guard_marker, GuardMarkerScreen",
            "6022, sylenix:hunter_marker, HunterMarkerScreen",
            "6024, sylenix:infirmary_marker, InfirmaryMarkerScreen",
    })
    void blockOpensItsScreen(int x, String block, String screen) {
        // Every row uses a distinct x, two apart, so no two rows place their block at the same
        // spot.
        standAt(x + 0.5, 0.5);
        String out = open(x, 2, block);
        assertTrue(out.contains("[screen] " + screen), out);
        // One tick after opening, the menu must not report closing, so the block's screen stays
        // valid at this standing distance.
        assertFalse(Launcher.run("@tick").contains("[screen] closed"));
    }

    @Test
    void jobOfficePostsListingsAndHiresForTheSigningBonus() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 6030);
        assertNotNull(worker);
        assertEquals(p.getUUID(), worker.employerUUID());
        // The 8 iron held for the hire must be gone from the inventory afterwards.
        assertFalse(Launcher.run("@inv").contains("iron_ingot"), "8 iron taken");
        // The hired laborer's listing is gone; the other listings stay.
        JobOfficeBlockEntity office = be(6030, 2, JobOfficeBlockEntity.class);
        // The open menu's listing count must be exactly one more than the office's remaining
        // laborers, because the hired laborer is removed from the office.
        assertEquals(((com.sylenix.npc.menu.JobOfficeMenu) p.containerMenu).listings().size() - 1,
                office.availableLaborers().size());

        // Without the iron nothing is hired and the listings stay as they are.
        int listings = office.availableLaborers().size();
        int employed = EmployerRosterAttachment.get(p).employed().size();
        // Repeats the hire with 8 dirt instead of iron. The Hire click must leave both the roster
        // size and the listing count unchanged.
        Launcher.run("@hold minecraft:dirt 8");
        Launcher.run("@use 6030 1 2");
        Launcher.run("@click Hire");
        assertEquals(employed, EmployerRosterAttachment.get(p).employed().size());
        assertEquals(listings, office.availableLaborers().size());
    }

    @Test
    void restitutionBondOnlyBelowTwentyAndOncePerCooldown() {
        ServerPlayer p = standAt(6040.5, 0.5);
        open(6040, 2, "sylenix:job_office");
        // Sets a reputation low enough for the bond, which the test name says applies only below
        // 20.
        ReputationAttachment.set(p, new PlayerReputation(1_000));
        Launcher.run("@close");
        Launcher.run("@hold minecraft:iron_ingot 64");
        Launcher.run("@use 6040 1 2");
        // One Post Bond click is expected to bring reputation to 15 and take 32 of the 64 iron,
        // leaving 32 in hand.
        Launcher.run("@click Post Bond");
        assertEquals(15, ReputationAttachment.get(p).getReputation());
        assertEquals(32, p.getMainHandItem().getCount(), "32 iron taken");
        // Still below 20, but the bond is on cooldown: nothing more is taken.
        PacketDistributor.sendToServer(new com.sylenix.npc.network.PostBondPayload(new BlockPos(6040, 1, 2)));
        Launcher.run("@tick");
        assertEquals(15, ReputationAttachment.get(p).getReputation());
        assertEquals(32, p.getMainHandItem().getCount());
        // Resets reputation to the default so later tests start from a known value.
        ReputationAttachment.set(p, new PlayerReputation());
    }

    @Test
    void rosterActionsSetRoleAssignZoneAndFireInTwoSteps() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 6050);
        UUID id = worker.getUUID();

        // The role travels as its ordinal, so the number sent depends on WorkerRole's declaration
        // order.
        PacketDistributor.sendToServer(new JobOfficeSetRolePayload(id, WorkerRole.SUPERVISOR.ordinal()));
        Launcher.run("@tick");
        assertEquals(WorkerRole.SUPERVISOR, worker.getRole());

        Launcher.run("@setblock 6052 1 4 sylenix:cropfield_marker");
        // The marker is placed first. Assigning it must set the worker's workstation to the
        // marker's position.
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(id, new BlockPos(6052, 1, 4)));
        Launcher.run("@tick");
        assertEquals(new BlockPos(6052, 1, 4), worker.workstation());

        // A confirm with no request first does nothing.
        PacketDistributor.sendToServer(new JobOfficeWorkerActionPayload(id, JobOfficeWorkerActionPayload.Verb.FIRE_CONFIRM));
        Launcher.run("@tick");
        assertTrue(EmployerRosterAttachment.get(p).employed().contains(id));
        // Firing is two steps, FIRE_REQUEST then FIRE_CONFIRM, each followed by a tick. Only after
        // both is the UUID gone from the roster and the employer and workstation cleared.
        PacketDistributor.sendToServer(new JobOfficeWorkerActionPayload(id, JobOfficeWorkerActionPayload.Verb.FIRE_REQUEST));
        Launcher.run("@tick");
        PacketDistributor.sendToServer(new JobOfficeWorkerActionPayload(id, JobOfficeWorkerActionPayload.Verb.FIRE_CONFIRM));
        Launcher.run("@tick");
        assertFalse(EmployerRosterAttachment.get(p).employed().contains(id));
        assertNull(worker.employerUUID());
        assertNull(worker.workstation());
        // Either state is accepted, because the fired worker may still be walking off or already
        // removed when checked.
        assertTrue(worker.isLeaving() || worker.isRemoved());
    }

    /** The player turns to a worker; the client's hit result is that worker, whose HUD shows. */
    @Test
    void lookingAtAWorkerShowsItsHud() {
        // Hires at x 32100, far from the other tests' offices.
        SylenixWorker worker = hireAt(Launcher.player(), 32100);
        Launcher.run("@close");
        // @look turns the player toward the entity with this id, and the HUD text is collected
        // right after. The pitch is then reset to level so the changed aim does not carry over.
        String hud = Launcher.run("@look " + worker.getId()) + Launcher.run("@hud");
        Launcher.player().setXRot(0.0F);
        assertTrue(hud.contains("[hud] " + worker.getName().getString()) && hud.contains("[hud] Hunger: "), hud);
    }

    @Test
    void armedWorldPickBindsTheWorkerToTheClickedMarker() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 6060);
        Launcher.run("@close");
        Launcher.run("@setblock 6062 1 4 sylenix:hunter_marker");
        // Arming stores a pending pick for this player, which lookup must find before the marker
        // is used.
        PacketDistributor.sendToServer(new JobOfficeArmWorldPickPayload(worker.getUUID()));
        Launcher.run("@tick");
        assertTrue(com.sylenix.npc.zone.ArmedZonePickState.lookup(p).isPresent());
        Launcher.run("@hold minecraft:air");
        // Using the marker empty-handed completes the pick. The chat must name the worker and the
        // workstation must become the marker's position.
        String out = Launcher.run("@use 6062 1 4");
        assertTrue(out.contains(worker.getName().getString() + " assigned to this zone"), out);
        assertEquals(new BlockPos(6062, 1, 4), worker.workstation());
    }

    @Test
    void foremanJobChangeClearsRolesTheNewJobDoesNotRead() {
        standAt(6070.5, 0.5);
        open(6070, 2, "sylenix:foreman_station");
        ForemanStationBlockEntity station = be(6070, 2, ForemanStationBlockEntity.class);
        // Binds FUEL east and SOURCE west of the station directly on the block entity, without a
        // clipboard.
        station.bind(WorkRole.FUEL, new BlockPos(6071, 1, 2));
        station.bind(WorkRole.SOURCE, new BlockPos(6069, 1, 2));
        // Switches to HAUL by ordinal. FUEL bindings must be cleared, while the one SOURCE binding
        // must stay.
        PacketDistributor.sendToServer(new ForemanJobPayload(new BlockPos(6070, 1, 2), StationJobType.HAUL.ordinal()));
        Launcher.run("@tick");
        assertEquals(StationJobType.HAUL, station.jobType());
        assertTrue(station.bound(WorkRole.FUEL).isEmpty());
        assertEquals(1, station.bound(WorkRole.SOURCE).size());
    }

    @Test
    void foremanArmsTheHeldClipboardForARole() {
        ServerPlayer p = standAt(6065.5, 0.5);
        open(6065, 2, "sylenix:foreman_station");
        Launcher.run("@hold sylenix:work_order_clipboard");
        // Sends the station position and the OUTPUT ordinal. Both are then read back from the held
        // clipboard's WORK_ORDER_ARMING component.
        PacketDistributor.sendToServer(new com.sylenix.npc.network.ArmClipboardPayload(
                new BlockPos(6065, 1, 2), WorkRole.OUTPUT.ordinal()));
        Launcher.run("@tick");
        var arming = p.getMainHandItem().get(com.sylenix.platform.data.PlatformDataComponents.WORK_ORDER_ARMING.get());
        assertEquals(WorkRole.OUTPUT.ordinal(), arming.roleOrdinal());
        // station() is an Optional, and orElseThrow fails the test if no station was recorded.
        assertEquals(new BlockPos(6065, 1, 2), arming.station().orElseThrow());
    }

    @Test
    void lumberyardPickupTogglesFromItsScreen() {
        standAt(6026.5, 0.5);
        open(6026, 2, "sylenix:lumberyard_marker");
        // Clicks the button labelled with the current state, "Sticks: On". This must turn stick
        // pickup off while sapling pickup stays on.
        Launcher.run("@click Sticks: On");
        var yard = be(6026, 2, com.sylenix.npc.zone.lumberyard.LumberyardMarkerBlockEntity.class);
        assertFalse(yard.pickup().sticks());
        assertTrue(yard.pickup().saplings());
    }

    @Test
    void placedQuarryMarkerGetsTheDefaultDepth() {
        standAt(6028.5, 0.5);
        Launcher.run("@setblock 6028 0 2 minecraft:stone");
        Launcher.run("@hold sylenix:quarry_marker");
        // Uses the marker item on the stone top at y 0, which places the marker at (6028, 1, 2).
        Launcher.run("@use 6028 0 2");
        // @block prints the marker's saved data, where TargetY is checked.
        String out = Launcher.run("@block 6028 1 2");
        // The shaft top is one below the marker (y 0); the default target is 12 below that.
        assertTrue(out.contains("TargetY:-12"), out);
    }

    @Test
    void expeditionModeCyclesThroughTheWiredModes() {
        standAt(6075.5, 0.5);
        open(6075, 2, "sylenix:expedition_post");
        ExpeditionPostBlockEntity post = be(6075, 2, ExpeditionPostBlockEntity.class);
        Profession first = post.mode();
        PacketDistributor.sendToServer(new ExpeditionModePayload(new BlockPos(6075, 1, 2)));
        Launcher.run("@tick");
        // Only a change is checked, so any next mode passes. The order of the cycle is not pinned
        // down here.
        assertTrue(post.mode() != first);
    }

    /** A post or a station beyond the player's 8-block reach keeps its settings. */
    @Test
    void expeditionPostAndForemanStationOutOfReachKeepTheirSettings() {
        // From x 23230.5 the blocks at x 23245 are 14.5 blocks off along x alone, well past the
        // 8-block reach.
        standAt(23230.5, 0.5);
        Launcher.run("@setblock 23245 1 2 sylenix:expedition_post");
        Launcher.run("@setblock 23245 1 6 sylenix:foreman_station");
        Profession mode = be(23245, 2, ExpeditionPostBlockEntity.class).mode();
        PacketDistributor.sendToServer(new ExpeditionModePayload(new BlockPos(23245, 1, 2)));
        PacketDistributor.sendToServer(new ForemanJobPayload(new BlockPos(23245, 1, 6), StationJobType.HAUL.ordinal()));
        Launcher.run("@tick");
        assertEquals(mode, be(23245, 2, ExpeditionPostBlockEntity.class).mode());
        // A freshly placed station reads SMELT here, so the HAUL payload must have changed
        // nothing.
        assertEquals(StationJobType.SMELT, be(23245, 6, ForemanStationBlockEntity.class).jobType());
    }

    /** An expedition post replaced without a player's break still drops what it holds. */
    @Test
    void expeditionPostRemovedWithoutAPlayerDropsItsGoods() {
        standAt(23300.5, 0.5);
        Launcher.run("@setblock 23300 1 2 sylenix:expedition_post");
        ExpeditionPostBlockEntity post = be(23300, 2, ExpeditionPostBlockEntity.class);
        // Puts one stack in each of the three containers: 5 bread + 2 apples + 3 emeralds = 10
        // items.
        post.saleCargo().setItem(0, new ItemStack(Items.BREAD, 5));
        post.provisions().setItem(0, new ItemStack(Items.APPLE, 2));
        post.output().setItem(0, new ItemStack(Items.EMERALD, 3));
        // Replaces the post with air by command, so no player breaks it.
        Launcher.run("@setblock 23300 1 2 minecraft:air");
        // Sums the counts of all item entities in a box around the post's spot. Exactly 10 means
        // every stack dropped once and none twice.
        int dropped = Launcher.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new AABB(23299, 0, 1, 23302, 3, 4)).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(10, dropped);
    }

    @Test
    void pantryTakesOnlyWorkerFood() {
        ServerPlayer p = standAt(6080.5, 0.5);
        open(6080, 2, "sylenix:pantry");
        // Asks the first slot's mayPlace directly: bread must be accepted and dirt refused.
        assertTrue(p.containerMenu.slots.get(0).mayPlace(new ItemStack(Items.BREAD)));
        assertFalse(p.containerMenu.slots.get(0).mayPlace(new ItemStack(Items.DIRT)));
    }

    @Test
    void bedrollSetsTheSpawnAndBreakingItRestoresTheOldOne() {
        ServerPlayer p = standAt(6085.5, 0.5);
        // Saves the whole respawn config before placing, so the break can be compared against it
        // exactly.
        var before = p.getRespawnConfig();
        Launcher.run("@setblock 6085 0 2 minecraft:stone");
        Launcher.run("@hold sylenix:bedroll");
        // Places the bedroll on the stone top, at y 1.
        Launcher.run("@use 6085 0 2");
        Launcher.run("@hold minecraft:air");
        // The first empty-handed use must set the spawn to the bedroll's position. A second use
        // must report that it is already set.
        Launcher.run("@use 6085 1 2");
        assertEquals(new BlockPos(6085, 1, 2), p.getRespawnConfig().respawnData().pos());
        assertTrue(Launcher.run("@use 6085 1 2").contains("Your spawn point is already this bedroll."));
        Launcher.run("@break 6085 1 2");
        // Breaking the bedroll must restore the earlier config in full, not only its position.
        assertEquals(before, p.getRespawnConfig());
    }

    @Test
    void furnaceTenderFeedsInputSlotAndFuelSlot() {
        standAt(6090.5, 0.5);
        Launcher.run("@setblock 6090 1 2 minecraft:furnace");
        Launcher.run("@setblock 6091 1 2 minecraft:chest");
        Launcher.run("@setblock 6089 1 2 minecraft:chest");
        var level = Launcher.server().overworld();
        ((Container) level.getBlockEntity(new BlockPos(6091, 1, 2))).setItem(0, new ItemStack(Items.IRON_ORE, 8));
        ((Container) level.getBlockEntity(new BlockPos(6089, 1, 2))).setItem(0, new ItemStack(Items.COAL, 8));
        // The adapter is built on the server overworld through LevelCapAccess. No worker or
        // station is needed to call it.
        StationMachineAdapter adapter = new StationMachineAdapter(new LevelCapAccess(level));
        BlockPos furnace = new BlockPos(6090, 1, 2);
        // feedInput moves up to the limit, 8, from the listed chest into the furnace's input slot.
        // It returns the number moved, and all 8 ore are expected.
        assertEquals(8, adapter.feedInput(List.of(new BlockPos(6091, 1, 2)), furnace, 8));
        // topFuel with a limit of 3 moves only 3 of the 8 coal into fuel slot 1, leaving 5 in the
        // chest.
        assertEquals(3, adapter.topFuel(List.of(new BlockPos(6089, 1, 2)), furnace, 3));
        AbstractFurnaceBlockEntity f = (AbstractFurnaceBlockEntity) level.getBlockEntity(furnace);
        assertEquals(new ItemStack(Items.IRON_ORE, 8).getItem(), f.getItem(0).getItem());
        assertEquals(8, f.getItem(0).getCount());
        assertEquals(3, f.getItem(1).getCount());
        // Ore is no fuel: nothing goes into the fuel slot from the ore chest.
        assertEquals(0, adapter.topFuel(List.of(new BlockPos(6091, 1, 2)), furnace, 8));
        // Charcoal doesn't go onto the coal in the fuel slot; it stays in its chest.
        Container charcoal = (Container) level.getBlockEntity(new BlockPos(6089, 1, 2));
        // Overwrites the 5 coal left in the chest with 8 charcoal, so the fuel slot still holds
        // coal when charcoal is offered.
        charcoal.setItem(0, new ItemStack(Items.CHARCOAL, 8));
        assertEquals(0, adapter.topFuel(List.of(new BlockPos(6089, 1, 2)), furnace, 8));
        assertEquals(8, charcoal.getItem(0).getCount());
    }

    @Test
    void cookAssignedFromTheJobOfficeFillsThePantryWithMeals() {
        ServerPlayer p = Launcher.player();
        // This hired laborer becomes the cook once assigned to the kitchen.
        SylenixWorker cook = hireAt(p, 6094);
        Launcher.run("@close");
        Launcher.run("@setblock 6096 1 4 sylenix:kitchen");
        // The pantry is placed a little south-east of the kitchen, at (6097, 1, 6). The meals are
        // expected to end up in it.
        Launcher.run("@setblock 6097 1 6 sylenix:pantry");
        var kitchen = be(6096, 4, com.sylenix.npc.profession.cook.KitchenBlockEntity.class);
        // Fills three input slots. The emptying of slot 0 ends the wait loop below.
        kitchen.input().setItem(0, new ItemStack(Items.COOKED_BEEF));
        kitchen.input().setItem(1, new ItemStack(Items.BREAD));
        kitchen.input().setItem(2, new ItemStack(Items.CARROT));
        // Assigning the kitchen's position must make the cook its only assigned worker.
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(cook.getUUID(), new BlockPos(6096, 1, 4)));
        Launcher.run("@tick");
        assertEquals(List.of(cook.getUUID()), kitchen.assignedWorkers());
        // The cook stands in front of the kitchen (it faces north).
        cook.setPos(6096.5, 1, 3.5);
        // Ticks until slot 0 is empty, capped at 40, so a stalled cook fails the assertions
        // instead of looping forever.
        for (int i = 0; i < 40 && !kitchen.input().getItem(0).isEmpty(); i++) Launcher.run("@tick");
        var pantry = be(6097, 6, com.sylenix.npc.block.PantryBlockEntity.class);
        // The pantry's first slot must now hold a prepared meal, and the kitchen's slot 1 must be
        // used up.
        assertEquals(NpcFacade.PREPARED_MEAL.get(), pantry.inventory().getItem(0).getItem());
        assertTrue(kitchen.input().getItem(1).isEmpty(), "ingredients used");
    }

    @Test
    void quarryPickerBindsAPorterAsSecondWorker() {
        ServerPlayer p = Launcher.player();
        SylenixWorker porter = hireAt(p, 6044);
        standAt(6046.5, 6.5);
        Launcher.run("@setblock 6046 1 8 sylenix:quarry_marker");
        // Sends the chosen worker with the quarry porter role constant. The worker must then be
        // the quarry's porter and have the marker as its workstation.
        PacketDistributor.sendToServer(new com.sylenix.npc.zone.network.AssignChosenWorkerPayload(
                new BlockPos(6046, 1, 8), porter.getUUID(),
                com.sylenix.npc.zone.network.RequestWorkerCandidatesPayload.ROLE_QUARRY_PORTER));
        Launcher.run("@tick");
        var quarry = be(6046, 8, com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity.class);
        assertTrue(quarry.isPorter(porter));
        assertEquals(new BlockPos(6046, 1, 8), porter.workstation());
    }

    @Test
    void veinScanFollowsFaceNeighboursUpToTheCap() {
        Set<BlockPos> ore = new HashSet<>();
        // Ten ore in a straight line at x 0..9, plus one at x 20 behind a gap.
        for (int i = 0; i < 10; i++) ore.add(new BlockPos(i, 0, 0));
        ore.add(new BlockPos(20, 0, 0)); // not connected
        // Starts from the seed at the origin and follows face neighbours the predicate accepts. A
        // cap of 64 gives all 10 ore, and a cap of 4 stops at 4. The ore at x 20 is never reached
        // across the gap.
        List<BlockPos> vein = VeinScan.collect(Set.of(new BlockPos(0, 0, 0)), ore::contains, 64);
        assertEquals(10, vein.size());
        assertFalse(vein.contains(new BlockPos(20, 0, 0)));
        assertEquals(4, VeinScan.collect(Set.of(new BlockPos(0, 0, 0)), ore::contains, 4).size());
    }

    /** A pasture worker with wheat in the feed slot breeds the two cows in its zone: a calf is born. */
    @Test
    void pastureWorkerBreedsTwoCows() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 9480);
        Launcher.run("@close");
        Launcher.run("@setblock 9482 1 4 sylenix:pasture_marker");
        var pasture = be(9482, 4, com.sylenix.npc.zone.pasture.PastureMarkerBlockEntity.class);
        // Puts two wheat, one per parent of a single pair, into the pasture's first input slot.
        pasture.inventory().setItem(pasture.firstInputSlot(), new ItemStack(Items.WHEAT, 2));
        var level = Launcher.server().overworld();
        List<Cow> cows = List.of(EntityType.COW.create(level, EntitySpawnReason.COMMAND),
                EntityType.COW.create(level, EntitySpawnReason.COMMAND));
        for (Cow cow : cows) {
            // Both cows are set to (9483.5, 1, 5.5) with zero rotation before being added to the
            // world.
            cow.snapTo(9483.5, 1, 5.5, 0, 0);
            level.addFreshEntity(cow);
        }
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(worker.getUUID(), new BlockPos(9482, 1, 4)));
        // Places the worker one block north of the cows after assigning it to the pasture.
        worker.setPos(9483.5, 1, 4.5);
        // Ticks at most 200 times while inventory slot 1 holds anything, then one more tick before
        // calves are counted.
        for (int i = 0; i < 200 && !pasture.inventory().getItem(1).isEmpty(); i++) Launcher.run("@tick");
        Launcher.run("@tick");
        // Any baby cow inside the box around the pasture passes.
        assertTrue(level.getEntitiesOfClass(Cow.class, new AABB(9478, 0, 0, 9488, 3, 10))
                .stream().anyMatch(Cow::isBaby), "a calf was born");
    }

    /** A spread herd is bred pair by pair (each partner within the worker's reach), then milked. */
    @Test
    void pastureWorkerBreedsASpreadHerdPairByPairThenMilks() {
        SylenixWorker worker = hireAt(Launcher.player(), 34000);
        Launcher.run("@close");
        Launcher.run("@setblock 34010 1 10 sylenix:pasture_marker");
        var pasture = be(34010, 10, com.sylenix.npc.zone.pasture.PastureMarkerBlockEntity.class);
        pasture.inventory().setItem(pasture.firstInputSlot(), new ItemStack(Items.WHEAT, 4));
        // A bucket in the next input slot is what ends up as the milk bucket checked below.
        pasture.inventory().setItem(pasture.firstInputSlot() + 1, new ItemStack(Items.BUCKET));
        var level = Launcher.server().overworld();
        // Two pairs at opposite corners of the zone, spawned alternately.
        for (double[] xz : new double[][] {{34004.5, 4.5}, {34016.5, 16.5}, {34005.5, 4.5}, {34016.5, 15.5}}) {
            Cow cow = EntityType.COW.create(level, EntitySpawnReason.COMMAND);
            cow.snapTo(xz[0], 1, xz[1], 0, 0);
            level.addFreshEntity(cow);
        }
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(worker.getUUID(), new BlockPos(34010, 1, 10)));
        worker.setPos(34010.5, 1, 11.5);
        // Runs a fixed 900 ticks with no early exit, time enough for walking between both pairs.
        Launcher.run("@tick 900");
        // All 4 wheat must be fed and exactly 2 calves born. The marker's printed data must list a
        // milk bucket.
        assertTrue(pasture.inventory().getItem(pasture.firstInputSlot()).isEmpty(), "all the wheat fed");
        assertEquals(2, level.getEntitiesOfClass(Cow.class, new AABB(34000, 0, 0, 34020, 3, 20)).stream()
                .filter(Cow::isBaby).count());
        assertTrue(Launcher.run("@block 34010 1 10").contains("minecraft:milk_bucket"));
    }

    /**
     * Breeding pairs are sought from each animal in turn, so a lone cow listed first doesn't stop the
     * pairs; a parent that has just bred (age not 0) is not fed again, so the pair further off is bred too.
     */
    @Test
    void pastureWorkerBreedsBothPairsPastALoneCowAndFeedsNoParentAgain() {
        SylenixWorker worker = hireAt(Launcher.player(), 37250);
        Launcher.run("@close");
        Launcher.run("@setblock 37260 1 10 sylenix:pasture_marker");
        var pasture = be(37260, 10, com.sylenix.npc.zone.pasture.PastureMarkerBlockEntity.class);
        pasture.inventory().setItem(pasture.firstInputSlot(), new ItemStack(Items.WHEAT, 6));
        var level = Launcher.server().overworld();
        // The lone cow first, then a pair, then another pair 10 blocks from it.
        for (double[] xz : new double[][] {{37260.5, 16.5}, {37254.5, 4.5}, {37255.5, 4.5}, {37264.5, 4.5}, {37265.5, 4.5}}) {
            Cow cow = EntityType.COW.create(level, EntitySpawnReason.COMMAND);
            cow.snapTo(xz[0], 1, xz[1], 0, 0);
            level.addFreshEntity(cow);
        }
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(worker.getUUID(), new BlockPos(37260, 1, 10)));
        worker.setPos(37260.5, 1, 11.5);
        Launcher.run("@tick 900");
        assertEquals(2, level.getEntitiesOfClass(Cow.class, new AABB(37250, 0, 0, 37270, 3, 20)).stream()
                .filter(Cow::isBaby).count());
        // Six wheat minus two per pair for two pairs leaves 2. Feeding a parent again would leave
        // fewer.
        assertEquals(2, pasture.inventory().getItem(pasture.firstInputSlot()).getCount(), "no wheat fed to a parent");
    }

    @Test
    void rosterPushedToTheOfficeLocatesAndPaysAWorkerWhoIsAway() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 23000);
        EmployerRosterAttachment roster = EmployerRosterAttachment.get(p);
        // Trims the roster to this one worker and writes it back with set, so the roster pushed to
        // the office has it in its first row.
        roster.employed().removeIf(id -> !id.equals(worker.getUUID()));
        EmployerRosterAttachment.set(p, roster);
        // Moves the worker 80 blocks away along z, far from the office and the player.
        worker.setPos(23000.5, 1, 80.5);
        Launcher.run("@tick 10");
        // Reads the client's current screen as the office container screen that hireAt left open.
        // The clicks below are offsets from its top-left corner.
        var office = (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>)
                net.minecraft.client.Minecraft.getInstance().screen;
        int left = office.getGuiLeft(), top = office.getGuiTop();
        Launcher.run("@click " + (left + 220) + " " + (top + 8)); // the Roster tab
        Launcher.run("@click " + (left + 20) + " " + (top + 40)); // its first row, filled by the pushed roster
        Launcher.run("@click Locate");
        Launcher.run("@tick");
        assertFalse(com.sylenix.npc.client.WorkerHighlightTracker.isEmpty(), "located");
        Launcher.run("@click Pay Here");
        // After 3 ticks the pay menu must still be open, although the worker is 80 blocks off.
        Launcher.run("@tick 3");
        assertTrue(p.containerMenu instanceof com.sylenix.npc.menu.PayWorkerMenu, "stays open for a worker 80 blocks off");
        // Sets wages to 10 before paying, so the top-up can be measured.
        worker.needs().setWages(10);
        // Puts 16 sovereigns in the pay slot. On close, a wage of 14 is taken and wages reach 100,
        // and the other 2 come back.
        p.containerMenu.getSlot(0).set(new ItemStack(com.sylenix.tier.t2_steam.Tier2Steam.SOVEREIGN.get(), 16));
        Launcher.run("@close");
        assertEquals(100, worker.needs().wages());
        assertTrue(Launcher.run("@inv").contains("2 sylenix:sovereign"), "the 2 over the wage of 14 come back");
    }

    @Test
    void rightClickedWorkerOpensItsPayMenuAndRefusesAWrongWage() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 23140);
        Launcher.run("@close");
        // Puts the worker within reach, at x 23141.5, z 1.5, with wages at 10.
        worker.setPos(23141.5, 1, 1.5);
        worker.needs().setWages(10);
        Launcher.run("@hold minecraft:air");
        // An empty-handed use on the worker must open its pay menu.
        Launcher.run("@useentity " + worker.getId());
        assertTrue(p.containerMenu instanceof com.sylenix.npc.menu.PayWorkerMenu);
        // Dirt is not a wage. On close, wages must stay 10 and all 14 dirt must come back to the
        // inventory.
        p.containerMenu.getSlot(0).set(new ItemStack(Items.DIRT, 14));
        Launcher.run("@close");
        assertEquals(10, worker.needs().wages());
        assertTrue(Launcher.run("@inv").contains("14 minecraft:dirt"), "the wrong wage comes back");
    }

    /** A worker hired at x, then made another player's worker. */
    private static SylenixWorker othersWorker(int x) {
        SylenixWorker worker = hireAt(Launcher.player(), x);
        Launcher.run("@close");
        // A random UUID as employer makes the worker belong to some other player.
        worker.setEmployerUUID(UUID.randomUUID());
        EmployerRosterAttachment roster = EmployerRosterAttachment.get(Launcher.player());
        // Also removes the worker from this player's roster, so both sides agree it is not this
        // player's.
        roster.remove(worker.getUUID());
        EmployerRosterAttachment.set(Launcher.player(), roster);
        // Moves the worker beside the office, within the player's reach.
        worker.setPos(x + 1.5, 1, 1.5);
        return worker;
    }

    @Test
    void multiplayerGateKeepsOthersWorkersClosed() {
        SylenixWorker worker = othersWorker(23160);
        Launcher.run("@hold minecraft:air");
        // Using the worker must print the refusal and leave no pay menu open.
        assertTrue(Launcher.run("@useentity " + worker.getId()).contains("This worker isn't yours."));
        assertFalse(Launcher.player().containerMenu instanceof com.sylenix.npc.menu.PayWorkerMenu);
    }

    /** The roster payloads and the armed world pick leave another player's worker as it was. */
    @Test
    void payloadsAndWorldPickLeaveOthersWorkersAlone() {
        SylenixWorker worker = othersWorker(23320);
        UUID id = worker.getUUID();
        WorkerRole role = worker.getRole();
        BlockPos marker = new BlockPos(23322, 1, 4);
        Launcher.run("@setblock 23322 1 4 sylenix:quarry_marker");
        // Sends four payloads for the foreign worker: set role, assign zone, choose as quarry
        // porter, and arm a world pick. The marker is then used as if to finish that pick.
        PacketDistributor.sendToServer(new JobOfficeSetRolePayload(id, WorkerRole.SUPERVISOR.ordinal()));
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(id, marker));
        PacketDistributor.sendToServer(new com.sylenix.npc.zone.network.AssignChosenWorkerPayload(marker, id,
                com.sylenix.npc.zone.network.RequestWorkerCandidatesPayload.ROLE_QUARRY_PORTER));
        PacketDistributor.sendToServer(new JobOfficeArmWorldPickPayload(id));
        Launcher.run("@tick");
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 23322 1 4");
        Launcher.run("@close");
        // The role must be unchanged, the workstation must be unset, and the worker must not be
        // the quarry's porter.
        assertEquals(role, worker.getRole());
        assertNull(worker.workstation());
        assertFalse(be(23322, 4, com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity.class).isPorter(worker));
    }

    @Test
    void sneakClickWithIronReassignsAnothersWorkerToTheNamedPlayer() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = othersWorker(23180);
        // Resets reputation and records its value, so the drop after reassigning can be measured.
        ReputationAttachment.set(p, new PlayerReputation());
        int rep = ReputationAttachment.get(p).getReputation();
        // Sets food to 5, so the refill to 100 can be checked below.
        worker.needs().setFood(5);
        Launcher.run("@hold minecraft:iron_ingot 2");
        // A sneaking use with iron in hand must open the reassign menu instead of the refusal.
        Launcher.run("@sneak on");
        Launcher.run("@useentity " + worker.getId());
        Launcher.run("@sneak off");
        assertTrue(p.containerMenu instanceof com.sylenix.npc.menu.ReassignEmployerMenu);
        // Types the name into the menu. After Reassign, this player must be the employer and the
        // worker must be on this player's roster.
        Launcher.run("@type Dev");
        Launcher.run("@click Reassign");
        Launcher.run("@tick");
        assertEquals(p.getUUID(), worker.employerUUID());
        assertTrue(EmployerRosterAttachment.get(p).employed().contains(worker.getUUID()));
        assertEquals(100, worker.needs().food(), "needs refilled");
        assertTrue(ReputationAttachment.get(p).getReputation() < rep);
        // Two iron held, one taken, leaves 1.
        assertEquals(1, p.getMainHandItem().getCount(), "one iron taken");
        ReputationAttachment.set(p, new PlayerReputation());
    }

    @Test
    void workerEatsFromThePantryAndAPreparedMealLeavesItWellFed() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 23020);
        Launcher.run("@close");
        Launcher.run("@setblock 23022 1 4 sylenix:pantry");
        var pantry = be(23022, 4, com.sylenix.npc.block.PantryBlockEntity.class);
        // Bread in slot 0, a prepared meal in slot 1.
        pantry.inventory().setItem(0, new ItemStack(Items.BREAD, 1));
        pantry.inventory().setItem(1, new ItemStack(NpcFacade.PREPARED_MEAL.get(), 1));
        // Stands the worker one block north of the pantry.
        worker.setPos(23022.5, 1, 3.5);
        worker.needs().setFood(5);
        // Ticks while food is still exactly 5, at most 60 times.
        for (int i = 0; i < 60 && worker.needs().food() == 5; i++) Launcher.run("@tick");
        assertTrue(worker.needs().food() > 5, "ate");
        // The bread must be taken first, and bread alone must not leave the worker well fed.
        assertTrue(pantry.inventory().getItem(0).isEmpty(), "bread taken first");
        assertFalse(worker.isWellFed());
        // Drops food back to 5 to trigger a second meal. This time the prepared meal is taken and
        // the worker must be well fed.
        worker.needs().setFood(5);
        for (int i = 0; i < 60 && worker.needs().food() == 5; i++) Launcher.run("@tick");
        assertTrue(pantry.inventory().getItem(1).isEmpty(), "meal taken");
        assertTrue(worker.isWellFed());
    }

    /** The deceased laborer token the dead worker dropped. */
    private static ItemStack token(SylenixWorker worker) {
        // Searches item entities within 2 blocks of the dead worker's box and takes the first
        // deceased laborer stack. orElseThrow fails the test if none dropped.
        return Launcher.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        worker.getBoundingBox().inflate(2)).stream()
                .map(net.minecraft.world.entity.item.ItemEntity::getItem)
                .filter(s -> s.is(NpcFacade.DECEASED_LABORER_ITEM.get())).findFirst().orElseThrow();
    }

    @Test
    void starvationKillsAWorkerAndItsTokenRaisesAMemorial() {
        ServerPlayer p = Launcher.player();
        SylenixWorker worker = hireAt(p, 23040);
        Launcher.run("@close");
        // Sets health to 1 and food to 0, so starvation should kill the worker within 60 ticks.
        worker.setHealth(1);
        worker.needs().setFood(0);
        for (int i = 0; i < 60 && worker.isAlive(); i++) Launcher.run("@tick");
        assertFalse(worker.isAlive(), "starved, not injured");
        ItemStack token = token(worker);
        // The cause of death is read from the token's DECEASED_DATA component.
        assertEquals("STARVATION", token.get(NpcFacade.DECEASED_DATA.get()).cause());
        // Holds a copy, so the dropped stack itself is left as it is.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, token.copy());
        Launcher.run("@setblock 23042 0 6 minecraft:stone");
        // Using the token on stone at y 0 must raise a memorial at y 1, carrying the worker's name
        // and the STARVATION cause.
        Launcher.run("@use 23042 0 6");
        var memorial = Launcher.server().overworld().getBlockEntity(new BlockPos(23042, 1, 6));
        var marker = assertInstanceOf(com.sylenix.npc.block.MemorialMarkerBlockEntity.class, memorial);
        assertEquals(worker.getName().getString(), marker.workerName());
        assertEquals("STARVATION", marker.cause());
        // Using the memorial must print its epitaph, which starts with "Here lies ".
        assertTrue(Launcher.run("@use 23042 1 6").contains("Here lies "));
    }

    @Test
    void oldAgeRetiresAWorkerAndAWeekLaterItDies() {
        SylenixWorker worker = hireAt(Launcher.player(), 23080);
        Launcher.run("@close");
        // Sets employment time one tick short of a year, so the next tick reaches it and must
        // retire the worker.
        worker.setEmploymentTimeTicks(com.sylenix.npc.server.OldAgeTicker.ONE_MC_YEAR_TICKS - 1);
        Launcher.run("@tick");
        assertTrue(worker.isRetired());
        // Does the same with the retirement week: one tick short, then a tick must bring death
        // with cause OLD_AGE.
        worker.setRetirementTicks(com.sylenix.npc.server.OldAgeTicker.ONE_MC_WEEK_TICKS - 1);
        Launcher.run("@tick");
        assertFalse(worker.isAlive());
        assertEquals("OLD_AGE", token(worker).get(NpcFacade.DECEASED_DATA.get()).cause());
    }

    @Test
    void aHeavyHitInjuresAWorkerWhoWalksToTheInfirmary() {
        SylenixWorker worker = hireAt(Launcher.player(), 23060);
        Launcher.run("@close");
        // The infirmary marker sits about 10 blocks east and 18 south of the hire spot.
        Launcher.run("@setblock 23070 1 20 sylenix:infirmary_marker");
        // At 5 health, one attack must mark the worker injured and set its health to
        // INJURY_FLOOR_HP rather than kill it.
        worker.setHealth(5);
        Launcher.run("@attack " + worker.getId());
        assertTrue(worker.isInjured());
        assertEquals(com.sylenix.npc.server.WorkerInjuryHandler.INJURY_FLOOR_HP, worker.getHealth());
        // A squared distance of at most 9 means within 3 blocks of the marker's centre. The loop
        // waits at most 400 ticks.
        for (int i = 0; i < 400 && worker.distanceToSqr(23070.5, 1, 20.5) > 9; i++) Launcher.run("@tick");
        assertTrue(worker.distanceToSqr(23070.5, 1, 20.5) <= 9, "at the infirmary: " + worker.position());
    }

    @Test
    void armedClipboardBindsAndUnbindsBlocksNearItsStation() {
        standAt(23100.5, 0.5);
        open(23100, 2, "sylenix:foreman_station");
        Launcher.run("@close");
        Launcher.run("@hold sylenix:work_order_clipboard");
        // Arms the held clipboard for SOURCE at the station at (23100, 1, 2).
        PacketDistributor.sendToServer(new com.sylenix.npc.network.ArmClipboardPayload(
                new BlockPos(23100, 1, 2), WorkRole.SOURCE.ordinal()));
        // Places stones 2 and 9 blocks east of the station.
        Launcher.run("@setblock 23102 1 2 minecraft:stone");
        Launcher.run("@setblock 23109 1 2 minecraft:stone");
        Launcher.run("@use 23102 1 2");
        ForemanStationBlockEntity station = be(23100, 2, ForemanStationBlockEntity.class);
        // Using the near stone must bind it as the only SOURCE.
        assertEquals(List.of(new BlockPos(23102, 1, 2)), station.bound(WorkRole.SOURCE));
        // Moves the player to x 23105.5, so the far stone at x 23109 is in the player's reach. It
        // is 9 blocks from the station, and the refusal must name the station distance.
        standAt(23105.5, 0.5);
        assertTrue(Launcher.run("@use 23109 1 2").contains("Too far from the station."));
        // A sneaking use on the bound stone must unbind it, leaving SOURCE empty.
        Launcher.run("@sneak on");
        Launcher.run("@use 23102 1 2");
        Launcher.run("@sneak off");
        assertTrue(station.bound(WorkRole.SOURCE).isEmpty());
    }

    @Test
    void waybillBoundAtALetterboxGivesTheExpeditionPostItsDestination() {
        ServerPlayer p = standAt(23260.5, 0.5);
        open(23260, 2, "sylenix:expedition_post");
        Launcher.run("@close");
        Launcher.run("@setblock 23263 1 2 sylenix:letterbox");
        Launcher.run("@hold sylenix:waybill");
        Launcher.run("@sneak on");
        // A sneaking use of the waybill on the letterbox records the letterbox's position as the
        // waybill's destination.
        Launcher.run("@use 23263 1 2");
        Launcher.run("@sneak off");
        // The expected destination is a GlobalPos, so the overworld dimension must match as well
        // as the position.
        var dest = net.minecraft.core.GlobalPos.of(net.minecraft.world.level.Level.OVERWORLD, new BlockPos(23263, 1, 2));
        assertEquals(dest, p.getMainHandItem().get(com.sylenix.platform.data.PlatformDataComponents.WAYBILL_DESTINATION.get()));
        // Sends the destination payload for the post. The post must then hold the same GlobalPos
        // the waybill carried.
        PacketDistributor.sendToServer(new com.sylenix.npc.network.ExpeditionDestinationPayload(new BlockPos(23260, 1, 2)));
        Launcher.run("@tick");
        assertEquals(dest, be(23260, 2, ExpeditionPostBlockEntity.class).destination());
    }

    @Test
    void reputationDriftsBackADayAtATimeWhenTheJobOfficeIsUsed() {
        ServerPlayer p = standAt(23280.5, 0.5);
        Launcher.run("@setblock 23280 1 2 sylenix:job_office");
        // Stamps the current game time in the reputation, as the reference point for the drift.
        ReputationAttachment.set(p, new PlayerReputation(1_000, Launcher.server().overworld().getGameTime()));
        // Advances 24000 ticks, one full game day.
        Launcher.run("@tick 24000");
        // Opening the office applies the drift, moving reputation up by one for the day that
        // passed.
        open(23280, 2, "sylenix:job_office");
        assertEquals(11, ReputationAttachment.get(p).getReputation(), "10 + 1 for the day");
        ReputationAttachment.set(p, new PlayerReputation());
    }

    @Test
    void workerIsDrawnWithTheLooksOfItsVariantFromData() {
        SylenixWorker worker = hireAt(Launcher.player(), 23300);
        Launcher.run("@close");
        // Switches the worker to the default_female variant by its id.
        worker.setVariantId(net.minecraft.resources.Identifier.parse("sylenix:default_female"));
        // Builds the worker renderer from its registered provider with an empty context, and
        // creates a render state outside any frame.
        var renderer = (com.sylenix.npc.client.SylenixWorkerRenderer) net.neoforged.neoforge.client.event.EntityRenderersEvent
                .entityRenderer(NpcFacade.WORKER.get()).create(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context());
        var state = renderer.createRenderState(worker, 0f);
        // Both the texture path and the SLIM body build must come from the variant's data.
        assertEquals("sylenix:textures/entity/worker/default_female.png", renderer.getTextureLocation(state).toString());
        assertEquals(com.sylenix.npc.entity.BodyBuild.SLIM, state.bodyBuild);
    }

    /** The lumberyard takes the steel axe and the rubber sapling, the cropfield the tempered steel hoe. */
    @Test
    void zoneMarkersTakeTheModsToolsAndTheRubberSapling() {
        standAt(30001.5, 0.5);
        Launcher.run("@setblock 30000 1 2 sylenix:lumberyard_marker");
        Launcher.run("@setblock 30002 1 2 sylenix:cropfield_marker");
        // Each item goes in by shift-click from hotbar slot 0 of its marker's screen.
        putHeldIntoMarker("sylenix:steel_axe", 30000, 2);
        putHeldIntoMarker("sylenix:rubber_sapling", 30000, 2);
        putHeldIntoMarker("sylenix:tempered_steel_hoe", 30002, 2);
        var yard = be(30000, 2, com.sylenix.npc.zone.lumberyard.LumberyardMarkerBlockEntity.class);
        var field = be(30002, 2, com.sylenix.npc.zone.cropfield.CropfieldMarkerBlockEntity.class);
        // The axe must sit in the yard's tool slot, the sapling in its first input slot, and the
        // hoe in the field's tool slot.
        assertEquals("sylenix:steel_axe", describe(yard.inventory().getItem(yard.toolSlotIndex())));
        assertEquals("sylenix:rubber_sapling", describe(yard.inventory().getItem(yard.firstInputSlot())));
        assertEquals("sylenix:tempered_steel_hoe", describe(field.inventory().getItem(field.toolSlotIndex())));
    }

    /** Opens the zone marker's screen holding the item and shift-clicks hotbar slot 0 (of the 260x282 screen). */
    private static void putHeldIntoMarker(String item, int x, int z) {
        Launcher.run("@hold " + item);
        Launcher.run("@use " + x + " 1 " + z);
        // Sneak is turned back off before closing, so later uses are not sneaking uses.
        for (String line : new String[] {"@sneak on", "@click 247 307", "@sneak off", "@close"}) Launcher.run(line);
    }

    private static String describe(ItemStack stack) {
        // Returns the item's registry key as namespace:path. An empty stack's item is air, so it
        // gives minecraft:air.
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** The quarry takes the steel pickaxe and its worker digs the stone at the shaft top. */
    @Test
    void quarryWorkerDigsStoneWithTheSteelPickaxe() {
        SylenixWorker miner = hireAt(Launcher.player(), 30010);
        // Stone under the shaft top (two in front of the north-facing marker), deep enough to dig.
        for (int y = 0; y >= -5; y--) Launcher.run("@setblock 30014 " + y + " 7 minecraft:stone");
        // Stands the player at z 12.5, within reach of the marker spot at z 9.
        standAt(30014.5, 12.5);
        // Placed by hand on stone, so the marker takes its default depth.
        Launcher.run("@setblock 30014 0 9 minecraft:stone");
        Launcher.run("@hold sylenix:quarry_marker");
        Launcher.run("@use 30014 0 9");
        putHeldIntoMarker("sylenix:steel_pickaxe", 30014, 9);
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(miner.getUUID(), new BlockPos(30014, 1, 9)));
        // Polls the block at (30014, 0, 7) for air, at most 400 ticks.
        for (int i = 0; i < 400 && !Launcher.run("@block 30014 0 7").contains("minecraft:air"); i++) Launcher.run("@tick");
        String out = Launcher.run("@block 30014 0 7") + Launcher.run("@block 30014 1 9");
        // The dug stone must show as air, and the marker's printed data must list a stone item.
        assertTrue(out.contains("30014, 0, 7 Block{minecraft:air}") && out.contains("{id:\"minecraft:stone\"}"), out);
    }

    /**
     * A cropfield with nothing to do shows that once its worker is back on shift after the night;
     * a quarry without tools keeps showing that.
     */
    @Test
    void zoneStatusAfterTheNightAndWithoutTools() {
        var level = Launcher.server().overworld();
        // Saves the day time so it can be restored before the final assertions.
        long was = level.getDayTime();
        SylenixWorker farmer = hireAt(Launcher.player(), 23340);
        SylenixWorker miner = hireAt(Launcher.player(), 23360);
        Launcher.run("@close");
        Launcher.run("@setblock 23342 1 4 sylenix:cropfield_marker");
        Launcher.run("@setblock 23362 1 4 sylenix:quarry_marker");
        var field = be(23342, 4, com.sylenix.npc.zone.cropfield.CropfieldMarkerBlockEntity.class);
        var quarry = be(23362, 4, com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity.class);
        // Only the cropfield gets a tool. The quarry is left without one.
        field.inventory().setItem(field.toolSlotIndex(), new ItemStack(Items.IRON_HOE));
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(farmer.getUUID(), new BlockPos(23342, 1, 4)));
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(miner.getUUID(), new BlockPos(23362, 1, 4)));
        // Day time 18000 is midnight, so the field must report NIGHT.
        level.setDayTime(18_000);
        Launcher.run("@tick");
        assertEquals(com.sylenix.npc.zone.ZoneMarkerStatus.NIGHT, field.status());
        // At 23500, shortly before the day wraps, the field must report OFF_SHIFT.
        level.setDayTime(23_500);
        Launcher.run("@tick");
        assertEquals(com.sylenix.npc.zone.ZoneMarkerStatus.OFF_SHIFT, field.status());
        // 24000 + 1000 puts the clock 1000 ticks into the next day. After 40 ticks, the field with
        // a hoe but nothing to farm must report NO_TARGET.
        level.setDayTime(24_000 + 1000);
        Launcher.run("@tick 40");
        // Restores the time before asserting, so a failure does not leave the world at that hour.
        level.setDayTime(was);
        assertEquals(com.sylenix.npc.zone.ZoneMarkerStatus.NO_TARGET, field.status());
        // Without a tool, the quarry must report NO_TOOL even during the shift.
        assertEquals(com.sylenix.npc.zone.ZoneMarkerStatus.NO_TOOL, quarry.status());
    }

    /** A worker housed from the controller's screen, then fired: the room is free again. */
    @Test
    void firingAHousedWorkerFreesItsRoom() {
        SylenixWorker worker = hireAt(Launcher.player(), 36000);
        // A 3x3x3 room at x 36004..36006, y 1..3, z 4..6: stone walls, a bed and a door in them.
        for (int x = 36003; x <= 36007; x++) for (int y = 0; y <= 4; y++) for (int z = 3; z <= 7; z++) {
            // Counts how many coordinates lie on the block's outer bounds. Exactly one marks a
            // face block, so the 12 edges and 8 corners (two or three) stay empty and the inner
            // 3x3x3 stays air.
            int sides = (x == 36003 || x == 36007 ? 1 : 0) + (y == 0 || y == 4 ? 1 : 0) + (z == 3 || z == 7 ? 1 : 0);
            if (sides == 1) Launcher.run("@setblock " + x + " " + y + " " + z + " minecraft:stone");
        }
        // The bed replaces a stone in the north wall, and the door replaces one in the east wall.
        Launcher.run("@setblock 36005 1 3 minecraft:white_bed");
        Launcher.run("@setblock 36007 1 5 minecraft:oak_door");
        // The controller sits at (36005, 1, 5), the room's centre.
        open(36005, 5, "sylenix:housing_controller");
        // Check Room then Assign Nearest must assign the worker just hired, the nearest one.
        Launcher.run("@click Check Room");
        Launcher.run("@click Assign Nearest");
        var home = be(36005, 5, com.sylenix.npc.block.HousingControllerBlockEntity.class);
        assertEquals(worker.getUUID(), home.assignedWorker());
        // Reopens the job office at x 36000 before firing.
        Launcher.run("@use 36000 1 2");
        PacketDistributor.sendToServer(new JobOfficeWorkerActionPayload(worker.getUUID(), JobOfficeWorkerActionPayload.Verb.FIRE_REQUEST));
        Launcher.run("@tick");
        PacketDistributor.sendToServer(new JobOfficeWorkerActionPayload(worker.getUUID(), JobOfficeWorkerActionPayload.Verb.FIRE_CONFIRM));
        Launcher.run("@tick");
        // Firing must clear both sides of the link: the controller's assigned worker and the
        // worker's housing.
        assertNull(home.assignedWorker());
        assertNull(worker.housing());
    }

    /** The kitchen's status goes to the client in its update tag, not into its save. */
    @Test
    void kitchenStatusRidesTheUpdateTagOnly() {
        standAt(36020.5, 0.5);
        Launcher.run("@setblock 36020 1 2 sylenix:kitchen");
        var kitchen = be(36020, 2, com.sylenix.npc.profession.cook.KitchenBlockEntity.class);
        // With this shift config, the kitchen must report OFF_SHIFT after 20 ticks.
        kitchen.setShift(new com.sylenix.npc.profession.ShiftConfig(0, 0, false));
        Launcher.run("@tick 20");
        assertEquals(com.sylenix.npc.profession.cook.KitchenStatus.OFF_SHIFT, kitchen.status());
        var registries = Launcher.server().registryAccess();
        // A second kitchen block entity at the same position plays the client's copy. Loading only
        // the update tag into it must carry OFF_SHIFT across.
        var client = new com.sylenix.npc.profession.cook.KitchenBlockEntity(kitchen.getBlockPos(), kitchen.getBlockState());
        client.loadCustomOnly(kitchen.getUpdateTag(registries), registries);
        assertEquals(com.sylenix.npc.profession.cook.KitchenStatus.OFF_SHIFT, client.status());
        // The saved data must have no Status key, so the status is never written to disk.
        assertFalse(kitchen.saveCustomOnly(registries).contains("Status"));
    }
}
