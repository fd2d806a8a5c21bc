package com.sylenix.dev.gametest;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.guard.GuardMarkerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Guard equipment gametest.
 *
 * Checks the guard marker's slot filters (weapon slot accepts swords and
 * rejects non-weapons, each armor slot only takes its own piece),
 * {@code strikeDamage()} unarmed and with an iron sword, {@code armorPoints()}
 * with an iron chestplate, and that a real strike on a zombie by a real
 * {@link com.sylenix.npc.entity.SylenixWorker} deals damage without
 * breaking the sword.
 */
public final class GuardEquipmentGameTest extends GameTestInstance {

    public static final MapCodec<GuardEquipmentGameTest> CODEC =
            TestData.CODEC.xmap(GuardEquipmentGameTest::new, test -> test.info());

    public GuardEquipmentGameTest(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }

    @Override
    public void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos markerRel = new BlockPos(2, 2, 2);
        helper.setBlock(markerRel, NpcFacade.GUARD_MARKER.get());
        BlockPos markerAbs = helper.absolutePos(markerRel);
        // The marker block is placed through NpcFacade, and its block entity must be the guard
        // type for the slot and combat calls below.
        if (!(level.getBlockEntity(markerAbs) instanceof GuardMarkerBlockEntity be)) {
            helper.fail("Guard marker BE missing", markerRel);
            return;
        }
        // The zombie is spawned later at offset (3, 0, 1) from the marker, and it must fall inside
        // these radii for planCycle to find it.
        be.setRadii(new ZoneRadii(8, 8, 4, 4));

        // ─── Slot filters: weapon slot and per-piece armor slots ─────────────
        if (!be.toolSlotAccepts(new ItemStack(Items.IRON_SWORD))
                || be.toolSlotAccepts(new ItemStack(Items.BREAD))) {
            helper.fail("weapon slot must accept swords and reject non-weapons", markerRel);
            return;
        }
        // inputSlotAccepts indexes from the first input slot in helmet, chest, legs, boots order.
        // A helmet must be refused by slot 1 and a chestplate accepted there.
        if (!be.inputSlotAccepts(0, new ItemStack(Items.IRON_HELMET))
                || be.inputSlotAccepts(1, new ItemStack(Items.IRON_HELMET))
                || !be.inputSlotAccepts(1, new ItemStack(Items.IRON_CHESTPLATE))) {
            helper.fail("armor slots must be piece-filtered (helmet/chest/legs/boots)", markerRel);
            return;
        }

        // ─── Unarmed baseline (empty armory) ─────────────────────────────────
        if (be.strikeDamage() != 2.0f) {
            helper.fail("unarmed guard should hit for 2.0, got " + be.strikeDamage(), markerRel);
            return;
        }

        // ─── Equip: weapon outclasses the old fixed 4.0, chestplate adds armor
        be.inventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        // Inventory slot 0 is the weapon slot, and the damage must rise above 4.0 once the sword
        // is in it.
        if (be.strikeDamage() <= 4.0f) {
            helper.fail("an iron sword should out-damage the old fixed 4.0, got "
                    + be.strikeDamage(), markerRel);
            return;
        }
        // The chestplate goes in firstInputSlot() + 1, the slot that accepted it in the filter
        // check. The armor total must then be exactly 6.0 because no other piece is equipped.
        be.inventory().setItem(be.firstInputSlot() + 1, new ItemStack(Items.IRON_CHESTPLATE));
        if (be.armorPoints() != 6.0f) {
            helper.fail("an iron chestplate racks 6 armor points, got " + be.armorPoints(), markerRel);
            return;
        }

        // ─── A real strike by a real worker must not break the sword ─────────
        SylenixWorker worker = helper.spawn(NpcFacade.WORKER.get(), markerRel.offset(1, 0, 0));
        worker.setWorkstation(markerAbs);
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, markerRel.offset(3, 0, 1));
        // The strike runs after four idle ticks, not in the same tick as the spawns.
        helper.startSequence()
                .thenIdle(4)
                .thenExecute(() -> {
                    float startHealth = zombie.getHealth();
                    ZoneMarkerBlockEntity.CyclePlan plan = be.planCycle(level, worker);
                    if (plan == null) {
                        helper.fail("guard should engage the in-zone zombie", markerRel);
                        return;
                    }
                    be.performAction(level, worker, plan);
                    // The strike counts if the zombie died or its health dropped below the value
                    // read just before it.
                    if (zombie.isAlive() && zombie.getHealth() >= startHealth) {
                        helper.fail("armed strike dealt no damage", markerRel);
                        return;
                    }
                    // One swing must not have broken the iron sword.
                    if (be.inventory().getItem(0).isEmpty()) {
                        helper.fail("one strike must not break a fresh iron sword", markerRel);
                        return;
                    }
                    // Both entities are discarded before success so they don't stay in the level
                    // after the test.
                    zombie.discard();
                    worker.discard();
                    helper.succeed();
                });
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        return SylenixGameTests.describe("guard_equipment");
    }
}
