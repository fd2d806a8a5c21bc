/*
 * Runs one Cook production cycle by hand and checks both its input and output ends. run places a
 * Kitchen and a Pantry two blocks apart and registers the pantry's absolute position in
 * PantryRegistry. It fills kitchen input slots 0 to 2 with one item each, assigns a spawned worker
 * through tryAssign, then calls tickProfession exactly once. There is no tick sequence, so that
 * single call must both consume all three inputs and put a Prepared Meal into the pantry.
 * pantryHas reads the result back.
 */
package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.PantryBlockEntity;
import com.sylenix.npc.block.PantryRegistry;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.cook.KitchenBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Cook-class convergence. A Kitchen with a Pantry nearby, stocked with ingredients, is
 * assigned a Cook; the profession tick should consume the ingredients from the kitchen
 * input and deposit a Prepared Meal into the pantry.
 */
public final class KitchenProductionGameTest extends GameTestInstance {

    public static final MapCodec<KitchenProductionGameTest> CODEC =
            TestData.CODEC.xmap(KitchenProductionGameTest::new, t -> t.info());

    public KitchenProductionGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) { super(info); }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos kitchenRel = new BlockPos(2, 2, 2);
        BlockPos pantryRel = new BlockPos(2, 2, 4);
        // The worker spawns one block north of the kitchen, on the side away from the pantry at z
        // + 2.
        BlockPos standRel = kitchenRel.north();

        helper.setBlock(kitchenRel, NpcFacade.KITCHEN.get());
        helper.setBlock(pantryRel, NpcFacade.PANTRY.get());

        BlockPos kitchenAbs = helper.absolutePos(kitchenRel);
        BlockPos pantryAbs = helper.absolutePos(pantryRel);
        // Each block entity must be the expected type, otherwise the test fails at that block's
        // position.
        if (!(level.getBlockEntity(kitchenAbs) instanceof KitchenBlockEntity ke)) {
            helper.fail("Kitchen BE missing", kitchenRel);
            return;
        }
        if (!(level.getBlockEntity(pantryAbs) instanceof PantryBlockEntity pantry)) {
            helper.fail("Pantry BE missing", pantryRel);
            return;
        }
        // Register the world pantry so the Cook deposits the meal into this block.
        PantryRegistry.add(level.dimension(), pantryAbs);

        // Stock the ingredients: cooked beef, bread and carrot.
        ke.input().setItem(0, new ItemStack(Items.COOKED_BEEF));
        ke.input().setItem(1, new ItemStack(Items.BREAD));
        ke.input().setItem(2, new ItemStack(Items.CARROT));

        // spawn takes the relative position. tryAssign must accept the worker, or the cook tick is
        // never reached.
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), standRel);
        if (!ke.tryAssign(worker)) {
            helper.fail("Kitchen refused to assign a Cook", kitchenRel);
            return;
        }

        // Drive the Cook's profession tick directly.
        ke.tickProfession(level, worker);

        // The Item comes from the registered meal's default stack, so any stack of it in any
        // pantry slot counts, whatever its count.
        if (!pantryHas(pantry, NpcFacade.PREPARED_MEAL.get().getDefaultInstance().getItem())) {
            // ke.status() is put into the message to show the kitchen's state when no meal
            // appeared.
            helper.fail("no Prepared Meal stocked in the Pantry after a cook cycle (status=" + ke.status() + ")", pantryRel);
            return;
        }
        // Each input held a single item, so consuming one of each must leave all three slots
        // empty.
        boolean inputsCleared = ke.input().getItem(0).isEmpty() && ke.input().getItem(1).isEmpty() && ke.input().getItem(2).isEmpty();
        if (!inputsCleared) {
            helper.fail("Kitchen inputs were not consumed by the cook cycle", kitchenRel);
            return;
        }
        worker.discard();
        helper.succeed();
    }

    /**
     * Linear scan over every pantry slot. It returns true at the first stack of the item and false
     * when none matches.
     */
    private static boolean pantryHas(PantryBlockEntity pantry, Item item) {
        for (int i = 0; i < pantry.inventory().getContainerSize(); i++) {
            if (pantry.inventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    @Override public MapCodec<? extends GameTestInstance> codec() { return CODEC; }
    @Override protected MutableComponent typeDescription() { return SylenixGameTests.describe("kitchen_production"); }
}
