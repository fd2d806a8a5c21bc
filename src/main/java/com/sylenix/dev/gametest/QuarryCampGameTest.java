package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.quarry.CampKit;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * The extended-stay camp primitive (provisions / camp / dawn meal), the depot transfer (haul in,
 * torches + food out), the collect-filter toggle (what mining drops do to the carried {@code haul}),
 * the porter companion (engages hostiles, frees the worker on unbind), and the hungry miner's ascent.
 */
public final class QuarryCampGameTest extends GameTestInstance {
    /**
     * Round-trips the test through its TestData, so the type returned by codec() can be read back
     * into a QuarryCampGameTest.
     */
    public static final MapCodec<QuarryCampGameTest> CODEC = TestData.CODEC.xmap(
            QuarryCampGameTest::new, GameTestInstance::info);

    public QuarryCampGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // A flat stone dais is solid standable ground; the Quarry stands on it; the worker spawns on it.
        for (int dx = 0; dx <= 6; dx++) {
            for (int dz = 0; dz <= 6; dz++) {
                helper.setBlock(new BlockPos(dx, 1, dz), Blocks.STONE);
            }
        }
        helper.setBlock(new BlockPos(2, 2, 2), NpcFacade.QUARRY_MARKER.get());

        BlockPos abs = helper.absolutePos(new BlockPos(2, 2, 2));
        // The marker block must have created its QuarryMarkerBlockEntity. Every later step calls
        // into it, so the test stops here if it is absent.
        if (!(level.getBlockEntity(abs) instanceof QuarryMarkerBlockEntity be)) {
            helper.fail("Quarry BE missing", new BlockPos(2, 2, 2)); return;
        }

        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), new BlockPos(3, 2, 3));
        // Binds the spawned worker to this marker. The camp, meal and hunger checks below all act
        // on this pairing.
        be.tryAssign(worker);

        // Stock a kit: bedroll + campfire in the equipment slots; bread in the provisions (food) slot.
        be.provisions().setItem(0, new ItemStack(NpcFacade.BEDROLL.get()));
        be.provisions().setItem(1, new ItemStack(Items.CAMPFIRE));
        be.provisions().setItem(2, new ItemStack(Items.BREAD, 8));

        // This is a baseline, so the meal check below is relative, e.g. 8 bread before and 7
        // after.
        int provFood = CampKit.foodCount(be.provisions());

        // A stocked, non-camping site offers a provision meal; taking it consumes exactly one food item.
        if (!be.hasProvisionMeal()) { helper.fail("a stocked, non-camping marker should offer a provision meal", new BlockPos(2, 2, 2)); return; }
        // Both conditions must hold: the call reports success and exactly one item leaves, so 8
        // becomes 7.
        if (!be.consumeProvisionMeal() || CampKit.foodCount(be.provisions()) != provFood - 1) {
            helper.fail("a provision meal should consume exactly one food item", new BlockPos(2, 2, 2)); return;
        }

        // --- Camping night: near home -> no camp; far from home -> camp; the camp persists across the day ---
        worker.setHousing(worker.blockPosition());
        if (be.tryCampForNight(level, worker)) { helper.fail("a miner near home must NOT camp", new BlockPos(2, 2, 2)); return; }
        if (worker.isCamping() || be.isCamped()) { helper.fail("worker/marker must not be camping near home", new BlockPos(2, 2, 2)); return; }

        // Moving home 200 blocks along X puts the worker far from home, which is the case where a
        // full kit should camp.
        worker.setHousing(worker.blockPosition().offset(200, 0, 0));
        if (!be.tryCampForNight(level, worker)) { helper.fail("a far miner with a full kit should camp", new BlockPos(2, 2, 2)); return; }
        if (!worker.isCamping() || !be.isCamped()) { helper.fail("worker + marker should be camped", new BlockPos(2, 2, 2)); return; }
        // A camping site no longer offers marker meals; the miner eats the daily camp meal instead.
        if (be.hasProvisionMeal()) { helper.fail("a camping miner defers to the daily camp meal \u2014 no marker meals", new BlockPos(2, 2, 2)); return; }

        // The night scene is a visible bedroll block near the worker.
        if (!bedrollNear(level, worker.blockPosition())) {
            helper.fail("camp should deploy a visible bedroll block near the frontier", new BlockPos(2, 2, 2)); return;
        }

        // --- Sunrise: one tick packs the scene, wakes the miner and eats one day's food ---
        int foodBefore = CampKit.foodCount(be.provisions());
        be.tickProfession(level, worker);
        if (bedrollNear(level, worker.blockPosition())) { helper.fail("the night scene should pack up at dawn (bedroll removed)", new BlockPos(2, 2, 2)); return; }
        if (worker.isSleeping()) { helper.fail("the miner should wake at dawn", new BlockPos(2, 2, 2)); return; }
        // One day's food is four items here, the same four-bread ration later stocked to cover one
        // night.
        if (CampKit.foodCount(be.provisions()) != foodBefore - 4) {
            helper.fail("a day's food should be consumed at the dawn meal", new BlockPos(2, 2, 2)); return;
        }
        if (!worker.isCamping() || !be.isCamped()) { helper.fail("the miner stays in field-camp mode across the day", new BlockPos(2, 2, 2)); return; }

        // --- Mining drops: carried into the `haul` buffer, not placed into the marker output ---
        var leftover = be.routeMinedDrop(new ItemStack(Items.RAW_IRON, 5), true); // ore: store the whole drop
        if (!leftover.isEmpty()) { helper.fail("an empty haul should accept the whole drop", new BlockPos(2, 2, 2)); return; }
        if (countIn(be.haul(), Items.RAW_IRON) != 5) { helper.fail("camped drops must route to the carried haul buffer", new BlockPos(2, 2, 2)); return; }
        if (countIn(be.inventory(), Items.RAW_IRON) != 0) { helper.fail("camped drops must NOT teleport into the marker output", new BlockPos(2, 2, 2)); return; }

        // --- Depot transfer: haul tips into the marker; torches + food are replenished ---
        be.inventory().setItem(be.firstInputSlot() + 1, new ItemStack(Items.TORCH, 32));
        // Bread is restocked because the dawn meal ate four, and the depot needs food to hand out.
        be.provisions().setItem(2, new ItemStack(Items.BREAD, 8));
        be.depotTransfer(level);
        if (countIn(be.haul(), Items.RAW_IRON) != 0 || countIn(be.inventory(), Items.RAW_IRON) != 5) {
            helper.fail("the depot transfer should empty the haul into the marker output", new BlockPos(2, 2, 2)); return;
        }
        if (be.carriedTorches() <= 0) { helper.fail("carried torches should refill from the marker torch slot at the depot", new BlockPos(2, 2, 2)); return; }
        if (be.carriedFood() < 4) { helper.fail("carried food should refill from the depot food slot", new BlockPos(2, 2, 2)); return; }

        // --- The collect filter: DROPS_ONLY keeps cobble up to the reserve, always keeps ores, voids junk ---
        be.cycleCollectMode();
        if (be.collectMode() != QuarryMarkerBlockEntity.CollectMode.DROPS_ONLY) { helper.fail("the filter toggle should select DROPS_ONLY", new BlockPos(2, 2, 2)); return; }
        var keptStone = be.routeMinedDrop(new ItemStack(Items.COBBLESTONE, 5), false); // below the reserve -> stored
        if (!keptStone.isEmpty() || countIn(be.haul(), Items.COBBLESTONE) != 5) { helper.fail("DROPS_ONLY must keep cobble until the reserve is met", new BlockPos(2, 2, 2)); return; }
        // The haul is now 5 from the drop above plus 64 here, 69 cobble, which is taken as at or
        // past the reserve.
        be.haul().setItem(1, new ItemStack(Items.COBBLESTONE, 64)); // buffer now at the reserve
        var voided = be.routeMinedDrop(new ItemStack(Items.COBBLESTONE, 3), false);
        // The count stays at 69 and nothing comes back, so the 3 extra cobble were discarded
        // rather than returned as leftover.
        if (!voided.isEmpty() || countIn(be.haul(), Items.COBBLESTONE) != 69) { helper.fail("DROPS_ONLY must discard cobble once the reserve is met", new BlockPos(2, 2, 2)); return; }
        var oreKept = be.routeMinedDrop(new ItemStack(Items.RAW_GOLD, 2), true);
        if (!oreKept.isEmpty() || countIn(be.haul(), Items.RAW_GOLD) != 2) { helper.fail("ores are always kept regardless of the filter", new BlockPos(2, 2, 2)); return; }
        // Dirt is routed as non-ore. It is neither stored nor returned, so both the leftover and
        // the haul count must be empty.
        var junk = be.routeMinedDrop(new ItemStack(Items.DIRT, 7), false); // non-ore -> voided
        if (!junk.isEmpty() || countIn(be.haul(), Items.DIRT) != 0) { helper.fail("DROPS_ONLY must void non-ore junk (dirt/gravel/flint)", new BlockPos(2, 2, 2)); return; }

        // --- Porter companion: bound to this marker, engages hostiles, freed on clear ---
        SylenixWorker porter = helper.spawn(NpcFacade.WORKER.get(), new BlockPos(4, 2, 4));
        be.bindPorter(porter);
        if (!be.hasPorter() || !be.isPorter(porter) || be.isPorter(worker)) { helper.fail("the 2nd worker should be the porter, the miner should not", new BlockPos(2, 2, 2)); return; }

        // A hostile in range while shuttling gets engaged by the porter.
        Monster zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 5));
        // The tick runs with the porter as the acting worker, so the porter's behaviour is what
        // gets exercised.
        be.tickProfession(level, porter);
        if (zombie.getTarget() != porter) { helper.fail("the porter should engage a hostile in range while shuttling", new BlockPos(2, 2, 2)); return; }
        be.clearPorter();
        if (be.hasPorter() || porter.workstation() != null) { helper.fail("clearing the porter should free the worker", new BlockPos(2, 2, 2)); return; }
        // Both entities are removed so they cannot affect the miner ticks that follow.
        zombie.discard(); porter.discard();

        // --- Full haul with no porter: the camped miner parks with NEEDS_PORTER ---
        be.haul().setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(1, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(2, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(3, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(4, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(5, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(6, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(7, new ItemStack(Items.COBBLESTONE, 64));
        be.haul().setItem(8, new ItemStack(Items.COBBLESTONE, 64));
        // With no porter bound, a full haul has nowhere to go, so the tick should park the miner
        // instead of mining.
        be.tickProfession(level, worker); // camped + full haul + no porter -> parks
        if (be.status() != ZoneMarkerStatus.NEEDS_PORTER) { helper.fail("camped miner with full haul and no porter should park with NEEDS_PORTER status", new BlockPos(2, 2, 2)); return; }

        // --- Full kit -> camp: a homeless miner at a site whose provisions cover one night camps on-site ---
        worker.setHousing(worker.blockPosition());
        be.tryCampForNight(level, worker); // near home again -> breaks camp
        if (worker.isCamping() || be.isCamped()) { helper.fail("near-home reset should leave the miner not camping", new BlockPos(2, 2, 2)); return; }
        // A null home means homeless, which the camp check must treat like far from home.
        worker.setHousing(null);
        // Exactly four food is one night's worth, together with the bedroll and campfire still in
        // slots 0 and 1.
        be.provisions().setItem(2, new ItemStack(Items.BREAD, 4)); // bedroll + campfire + 4 food
        if (!be.tryCampForNight(level, worker)) { helper.fail("a homeless miner with a full kit should camp on-site", new BlockPos(2, 2, 2)); return; }
        if (!worker.isCamping() || !be.isCamped()) { helper.fail("a homeless kitted miner + marker should be camped", new BlockPos(2, 2, 2)); return; }

        // --- Reset before the hunger test: the miner must not be camping ---
        worker.setHousing(worker.blockPosition());
        be.tryCampForNight(level, worker); // near home again -> breaks camp
        if (worker.isCamping() || be.isCamped()) { helper.fail("camp reset should leave the miner not camping for the hunger test", new BlockPos(2, 2, 2)); return; }

        // A starving miner boxed in a pit: the Quarry claims its ascent and brings it back to the depot.
        worker.needs().setFood(0);
        BlockPos trapAbs = helper.absolutePos(new BlockPos(5, 2, 5));
        // The +0.5 on X and Z centres the worker in the block so it stands inside the four walls.
        worker.setPos(trapAbs.getX() + 0.5, trapAbs.getY(), trapAbs.getZ() + 0.5);
        // Wall the four cardinal sides, two blocks high.
        for (BlockPos wall : new BlockPos[]{
                new BlockPos(4, 2, 5), new BlockPos(4, 3, 5),
                new BlockPos(6, 2, 5), new BlockPos(6, 3, 5),
                new BlockPos(5, 2, 4), new BlockPos(5, 3, 4),
                new BlockPos(5, 2, 6), new BlockPos(5, 3, 6)}) {
            helper.setBlock(wall, Blocks.STONE);
        }
        boolean owned = false;
        boolean surfaced = false;
        // The loop is capped at 200 ticks and ends on the first tick where the Quarry lets go of
        // the miner.
        for (int i = 0; i < 200; i++) {
            boolean handling = be.tickHungry(level, worker);
            // This records whether any tick claimed the miner. A false on the very first tick
            // would set surfaced but leave owned false, and the test fails.
            owned |= handling;
            if (!handling) { surfaced = true; break; } // released: the miner is no longer down the pit
        }
        if (!owned) { helper.fail("the Quarry should claim the hungry miner's ascent while it is below", new BlockPos(2, 2, 2)); return; }
        if (!surfaced) { helper.fail("a hungry miner that cannot climb out must be teleport-surfaced to the depot", new BlockPos(2, 2, 2)); return; }
        // The surfaced miner should be within five blocks of the marker.
        if (worker.distanceToSqr(abs.getX() + 0.5, abs.getY() + 0.5, abs.getZ() + 0.5) > 5.0 * 5.0) {
            helper.fail("the surfaced miner should end up at the depot by the marker", new BlockPos(2, 2, 2)); return;
        }
        worker.discard();
        helper.succeed();
    }

    /** Total count of {@code item} across every slot of {@code c}. */
    private static int countIn(Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /** True iff the 5x5 around {@code around} holds a deployed bedroll block — the visible camp scene. */
    private static boolean bedrollNear(ServerLevel level, BlockPos around) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (level.getBlockState(around.offset(dx, 0, dz)).is(NpcFacade.BEDROLL_BLOCK.get())) return true;
            }
        }
        return false;
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("quarry_camp"); }
}
