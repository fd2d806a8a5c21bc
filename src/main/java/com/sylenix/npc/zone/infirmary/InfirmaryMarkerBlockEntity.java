package com.sylenix.npc.zone.infirmary;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The Infirmary Marker's block entity. A Medic picks the injured NPC in the zone nearest
 * to the marker and heals them once per cycle, spending one Bandage per heal.
 *
 * Inventory: exactly 1 slot, which is the INPUT slot — Bandages. No tool slot.
 */
public class InfirmaryMarkerBlockEntity extends ZoneMarkerBlockEntity implements WorldlyContainer {

    /**
     * Kept identical to InfirmaryMarkerScreen's MAX.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 8, 8);

    /** Ticks a single heal takes. */
    private static final int HEAL_TICKS = 20;

    /** Patient is re-acquired within this range of the planned target position; if gone,
     *  the Medic picks a new one next planCycle. */
    private static final double REACQUIRE_RANGE = 3.0;

    /** Patient chosen by the last planCycle. Null when there is none. */
    @Nullable
    private UUID patientId = null;

    public InfirmaryMarkerBlockEntity(BlockPos pos, BlockState state) {
        // The 1 matches the single Bandage input slot described above.
        super(NpcFacade.INFIRMARY_MARKER_BE.get(), pos, state, 1);
    }

    @Override public ZoneRadii maxRadii() { return MAX; }

    // Health red.
    @Override public int zoneOutlineColor() { return 0xFFD64545; }

    @Override protected boolean requiresTool() { return false; }

    /**
     * The Medic stays where the heal happened instead of walking back to the marker.
     */
    @Override
    protected boolean returnsToMarkerAfterAction() {
        return false;
    }

    @Override public Profession profession() { return Profession.MEDIC; }

    @Override public boolean toolSlotAccepts(ItemStack stack) { return false; }

    @Override
    public boolean inputSlotAccepts(int rel, ItemStack stack) {
        // Only relative slot 0 accepts items, and only Bandages. canPlaceItem routes hopper and
        // face inserts through this check.
        return rel == 0 && stack.is(NpcFacade.BANDAGE.get());
    }

    @Override
    @Nullable
    public CyclePlan planCycle(ServerLevel level, SylenixWorker medic) {
        // Pick the nearest injured NPC each cycle. Medic walks INTO the injured NPC's
        // block-pos so vanilla path-finding does the positioning.
        SylenixWorker patient = nearestInjured(level, medic);
        // Clearing patientId stops a later performAction from resolving a stale patient.
        if (patient == null) {
            patientId = null;
            return null;
        }
        this.patientId = patient.getUUID();
        this.status = ZoneMarkerStatus.WORKING;
        // The target is the patient's block position at plan time. If the patient moves more than
        // REACQUIRE_RANGE from it before the action, resolvePatient finds nothing and the cycle
        // aborts.
        return new CyclePlan(patient.blockPosition(), HEAL_TICKS);
    }

    @Override
    public void performAction(ServerLevel level, SylenixWorker medic, CyclePlan plan) {
        SylenixWorker patient = resolvePatient(level, plan.target());
        // Injury is checked again because another heal may have finished the patient since
        // planCycle.
        if (patient == null || !patient.isInjured()) {
            // Patient vanished, left the area, or is already healed — next cycle
            // re-picks. No resource cost charged for the abort.
            this.patientId = null;
            return;
        }

        // Charge one Bandage at action completion, not at pick time.
        boolean used = InfirmaryHeal.consumeOne(inventory(), firstInputSlot(), inputSize(),
                s -> s.is(NpcFacade.BANDAGE.get()));
        if (!used) {
            // No Bandage available — bail rather than heal for free.
            this.status = ZoneMarkerStatus.NO_SUPPLIES;
            return;
        }
        // Marks the block entity dirty so the reduced Bandage stack is saved.
        setChanged();

        int amount = InfirmaryHeal.healPerBandage(medic.workerClass());
        patient.reduceInjury(amount);
        this.status = ZoneMarkerStatus.WORKING;

        // A null player sends the sound to every nearby player.
        level.playSound(null, getBlockPos(), SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 1.1f);
        // Two heart particles near head height, with a 0.2 spread and no speed.
        level.sendParticles(ParticleTypes.HEART,
                patient.getX(), patient.getY() + 1.6, patient.getZ(),
                2, 0.2, 0.2, 0.2, 0.0);
    }

    // ------------------------------------------------------------------
    // Target selection — the alive, injured NPC inside the zone AABB that is
    // nearest to the marker. Excludes the Medic themselves.
    // ------------------------------------------------------------------

    @Nullable
    private SylenixWorker nearestInjured(ServerLevel level, SylenixWorker medic) {
        SylenixWorker best = null;
        // Starts at MAX_VALUE so the first candidate always wins.
        double bestSqr = Double.MAX_VALUE;
        for (SylenixWorker w : level.getEntitiesOfClass(SylenixWorker.class, zoneAabb(),
                candidate -> candidate.isAlive() && candidate.isInjured())) {
            // The Medic can be injured and inside the zone, so it is excluded by UUID.
            if (w.getUUID().equals(medic.getUUID())) continue;
            // Distance is measured from the centre of the marker block on X/Z and from its bottom
            // face on Y.
            double d = w.distanceToSqr(getBlockPos().getX() + 0.5,
                    getBlockPos().getY(), getBlockPos().getZ() + 0.5);
            // The strict < keeps the first-found candidate on ties.
            if (d < bestSqr) { bestSqr = d; best = w; }
        }
        return best;
    }

    @Nullable
    private SylenixWorker resolvePatient(ServerLevel level, BlockPos around) {
        if (patientId == null) return null;
        // A one-block box inflated by 3 on every side, giving 7×7×7 blocks around the planned
        // target.
        AABB scope = new AABB(around).inflate(REACQUIRE_RANGE);
        // Only liveness is filtered here. The injury check is left to performAction.
        for (SylenixWorker w : level.getEntitiesOfClass(SylenixWorker.class, scope,
                LivingEntity::isAlive)) {
            if (w.getUUID().equals(patientId)) return w;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Registry lifecycle — loaded markers register their position in InfirmaryRegistry.
    // ------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side instances register, so client copies never touch the registry.
        if (level instanceof ServerLevel sl) InfirmaryRegistry.add(sl.dimension(), getBlockPos());
    }

    @Override
    public void setRemoved() {
        // Unregisters before the superclass teardown, while level is still set.
        if (level instanceof ServerLevel sl) InfirmaryRegistry.remove(sl.dimension(), getBlockPos());
        super.setRemoved();
    }

    // ================== WorldlyContainer ==================

    @Override public int getContainerSize() { return inventory.getContainerSize(); }
    @Override public boolean isEmpty() { return inventory.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return inventory.getItem(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = inventory.removeItem(slot, amount);
        // setChanged is called only when something was actually taken.
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) { return inventory.removeItemNoUpdate(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { inventory.setItem(slot, stack); setChanged(); }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        int rel = slot - firstInputSlot();
        return rel >= 0 && rel < inputSize() && inputSlotAccepts(rel, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared, measured to the centre of the block.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5,
                        worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override public void clearContent() { inventory.clearContent(); setChanged(); }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Every face exposes the same input slots.
        int[] slots = new int[inputSize()];
        for (int i = 0; i < slots.length; i++) slots[i] = firstInputSlot() + i;
        return slots;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction direction) {
        // The face is ignored. Insertion is allowed through any side.
        return canPlaceItem(index, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) {
        // Automation can insert Bandages but can never extract them.
        return false;
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        return new InfirmaryMarkerMenu(containerId, inv, this);
    }
}
