package com.sylenix.npc.zone.guard;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The guard zone marker. It patrols the corners of its zone, scans for living
 * {@link Monster}s inside it and strikes them with real {@code hurtServer()}
 * damage via {@link GuardCombat}. Dropped items inside the zone are pulled
 * into the output slots.
 *
 * <p>The tool slot takes a weapon ({@link GuardCombat#isWeapon}); the input
 * slots take armor, one per {@link #ARMOR_ORDER} piece, and only an item whose
 * {@link Equippable} component declares that exact slot fits a given input slot.
 */
public class GuardMarkerBlockEntity extends ZoneMarkerBlockEntity {
    private static final ZoneRadii MAX = new ZoneRadii(24, 24, 8, 8);

    /** Cycle hold when engaging a threat. */
    private static final int STRIKE_TICKS = 10;

    /**
     * Counted in blocks around the planned position. A target that moved farther than this during
     * the cycle is not found, and the engagement ends.
     */
    private static final double REACQUIRE_RANGE = 3.0;

    /** The monster currently being fought. */
    private @Nullable UUID targetId = null;

    /** Which corner of the AABB the guard walks to next while patrolling (0..3). */
    private int patrolLeg = 0;

    /** Game-tick of the last threat alarm; {@link Long#MIN_VALUE} = never. Not persisted. */
    private long lastAlarmTick = Long.MIN_VALUE;

    /** Cycle hold for one patrol leg. */
    private static final int PATROL_PAUSE_TICKS = 60;

    /** Minimum ticks between two alarms. */
    private static final int ALARM_REARM_TICKS = 600;

    public GuardMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.GUARD_MARKER_BE.get(), pos, state, 4);
    }

    @Override
    public ZoneRadii maxRadii() {
        return MAX;
    }

    @Override
    public int zoneOutlineColor() {
        return 0xFF7A8794;
    }

    @Override
    protected boolean requiresTool() {
        return false;
    }

    @Override
    protected boolean returnsToMarkerAfterAction() {
        return false;
    }

    /** Canonical order for the armor input slots. */
    private static final EquipmentSlot[] ARMOR_ORDER = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    @Override
    public boolean toolSlotAccepts(ItemStack stack) {
        return GuardCombat.isWeapon(stack);
    }

    @Override
    public boolean inputSlotAccepts(int rel, ItemStack stack) {
        // Only an equippable for the matching armor slot fits.
        Equippable eq = stack.get(DataComponents.EQUIPPABLE);
        // rel is relative to the first input slot. An index outside ARMOR_ORDER, or a stack
        // without an EQUIPPABLE component, never fits.
        return eq != null && rel >= 0 && rel < ARMOR_ORDER.length
                && eq.slot() == ARMOR_ORDER[rel];
    }

    /** Attack strength comes straight from the tool's attribute modifiers. */
    public float strikeDamage() {
        return GuardCombat.weaponDamage(toolStack());
    }

    /** Total armor value of the equipped pieces, read from their attribute modifiers. */
    public float armorPoints() {
        double points = 0.0;
        for (int i = 0; i < ARMOR_ORDER.length; i++) {
            ItemStack piece = inventory.getItem(firstInputSlot() + i);
            if (piece.isEmpty()) continue;
            // Only modifiers for this piece's own slot count. Base 0.0 means a piece without armor
            // modifiers adds nothing.
            points += piece.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                    .compute(Attributes.ARMOR, 0.0, ARMOR_ORDER[i]);
        }
        return (float) points;
    }

    /**
     * Each equipped armor piece takes 1 durability damage; pieces that break
     * disappear from their slot.
     */
    public void damageArmorOnHit() {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        for (int i = 0; i < ARMOR_ORDER.length; i++) {
            ItemStack piece = inventory.getItem(firstInputSlot() + i);
            if (piece.isEmpty()) continue;
            // No wearer and an empty break callback; the piece is damaged in place in its
            // inventory slot.
            piece.hurtAndBreak(1, sl, (net.minecraft.world.entity.LivingEntity) null,
                    it -> {});
        }
        setChanged();
    }

    @Override
    public Profession profession() {
        return Profession.GUARD;
    }

    @Override
    public @Nullable CyclePlan planCycle(ServerLevel level, SylenixWorker worker) {
        // Scans the whole zone and takes the monster nearest the marker, not the one nearest the
        // worker.
        Monster threat = GuardCombat.findNearest(level, zoneAabb(), getBlockPos());
        if (threat == null) {
            // All clear: drop the engagement, resume boundary patrolling.
            targetId = null;
            return planPatrolLeg(level);
        }
        // Bell once per engagement, at most every 30 seconds.
        if (targetId == null) soundThreatAlarm(level);
        // Re-picked on every plan, so a monster closer to the marker replaces the current target
        // without a new alarm.
        targetId = threat.getUUID();
        status = ZoneMarkerStatus.THREAT;
        // This is the monster's position at planning time; performAction searches near this block
        // to find it again.
        return new CyclePlan(threat.blockPosition(), STRIKE_TICKS);
    }

    /** Collects zone loot, then either advances the patrol or strikes the current target. */
    @Override
    public void performAction(ServerLevel level, SylenixWorker worker, CyclePlan plan) {
        // Runs on every action, so loot is gathered during fights as well as on patrol.
        collectZoneLoot(level);

        if (targetId == null) {
            // Count off a patrol leg so the next plan walks to the next corner.
            patrolLeg = Math.floorMod(patrolLeg + 1, 4);
            status = ZoneMarkerStatus.PATROLLING;
            return;
        }
        Monster target = resolveTarget(level, plan.target());
        // Clearing targetId makes the next threat count as a new engagement, which tries the alarm
        // again.
        if (target == null || !target.isAlive()) {
            // Target died or escaped our reach — re-plan next cycle.
            targetId = null;
            return;
        }
        // A failed hit leaves the weapon undamaged and targetId still set.
        if (!GuardCombat.strike(level, worker, target, strikeDamage())) {
            status = ZoneMarkerStatus.NO_PERMISSION; // immune target
            return;
        }
        status = ZoneMarkerStatus.THREAT;

        ItemStack weapon = toolStack();
        if (!weapon.isEmpty()) {
            // Only landed hits wear the weapon, one point each; if it breaks, the callback
            // switches status to NO_TOOL.
            weapon.hurtAndBreak(1, level, worker,
                    item -> status = ZoneMarkerStatus.NO_TOOL);
            setChanged();
        }
    }

    /**
     * Next patrol waypoint: the zone corner for the current leg, snapped to
     * ground. The leg counter is advanced in {@link #performAction}.
     */
    private CyclePlan planPatrolLeg(ServerLevel level) {
        status = ZoneMarkerStatus.PATROLLING;
        AABB zone = zoneAabb().inflate(-1.0); // one block in from the zone edge
        double[][] corners = {
                {zone.minX, zone.minZ}, {zone.maxX, zone.minZ},
                {zone.maxX, zone.maxZ}, {zone.minX, zone.maxZ}
        };
        // floorMod keeps the index in 0..3 even if patrolLeg holds a value outside that range.
        double[] corner = corners[Math.floorMod(patrolLeg, 4)];
        BlockPos waypoint = groundSnap(level,
                new BlockPos((int) Math.floor(corner[0]), getBlockPos().getY(), (int) Math.floor(corner[1])));
        return new CyclePlan(waypoint, PATROL_PAUSE_TICKS);
    }

    /**
     * Snap a waypoint onto ground: tries the given y first, then levels up
     * and down to ±4 where a sturdy face is underfoot with two replaceable
     * blocks to stand in; falls back to the given position.
     */
    private static BlockPos groundSnap(ServerLevel level, BlockPos col) {
        // Probe order is 0, +1, -1, +2, -2 up to ±4, so at equal distance the spot above wins.
        for (int dy = 0; dy <= 4; dy++) {
            for (int sign : new int[]{1, -1}) {
                BlockPos p = col.offset(0, dy * sign, 0);
                if (level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                        && level.getBlockState(p).canBeReplaced()
                        && level.getBlockState(p.above()).canBeReplaced()) {
                    return p;
                }
                if (dy == 0) break; // +0 and -0 are the same probe
            }
        }
        // When nothing is standable, the unsnapped column at the marker's y is returned, even if
        // it is solid.
        return col;
    }

    private void soundThreatAlarm(ServerLevel level) {
        long now = level.getGameTime();
        if (lastAlarmTick != Long.MIN_VALUE && now - lastAlarmTick < ALARM_REARM_TICKS) return;
        lastAlarmTick = now;
        level.playSound(null, getBlockPos(), SoundEvents.BELL_BLOCK,
                SoundSource.BLOCKS, 2.0f, 0.8f);
    }

    /** Pull ground-item loot inside the zone's AABB into the output slots. */
    private void collectZoneLoot(ServerLevel level) {
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, zoneAabb(), Entity::isAlive)) {
            // A copy goes in, so the ground stack changes only through setItem or discard below.
            ItemStack remainder = insertOutput(ie.getItem().copy());
            if (remainder.isEmpty()) {
                ie.discard();
            } else {
                ie.setItem(remainder);
            }
            setChanged();
        }
    }

    /** Re-acquire the previously-targeted monster by UUID near the planned target position. */
    private @Nullable Monster resolveTarget(ServerLevel level, BlockPos around) {
        AABB search = new AABB(around).inflate(REACQUIRE_RANGE);
        for (Monster m : level.getEntitiesOfClass(Monster.class, search, LivingEntity::isAlive)) {
            // Matches by UUID only; another monster at the same spot is never taken in its place.
            if (m.getUUID().equals(targetId)) return m;
        }
        return null;
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new GuardMarkerMenu(containerId, playerInventory, this);
    }
}
