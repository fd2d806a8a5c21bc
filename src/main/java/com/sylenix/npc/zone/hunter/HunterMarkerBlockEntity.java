package com.sylenix.npc.zone.hunter;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Hunter Marker — the worker culls mobs in the zone.
 *
 * <p><b>Cadence:</b> select the nearest huntable mob → strike → collect loot →
 * repeat. No tool, no upgrades. {@link #targetId} holds the mob the hunter is
 * currently locked onto; it is not persisted. On the next target-selection
 * cycle, the hunter simply picks new prey.
 *
 * <p><b>Engagement contract:</b> target selection uses {@link Mob#isAlive()} and
 * <b>not</b> {@code canBeSeen}.
 *
 * <p><b>Loot insertion:</b> item entities around the killed mob are swept via
 * {@link ItemEntity} query + {@link #insertOutput} per stack. Anything that
 * fails to insert stays loose.
 */
public class HunterMarkerBlockEntity extends ZoneMarkerBlockEntity {

	/**
	 * Same values as HunterMarkerScreen's MAX, which the client screen uses; change both together.
	 */
	private static final ZoneRadii MAX = new ZoneRadii(20, 20, 4, 2);

	/**
	 * Ticks per cull cycle.
	 */
	private static final int CULL_TICKS = 20;

	/**
	 * Search radius around the planned position when re-finding the locked
	 * target.
	 */
	private static final double REACQUIRE_RANGE = 3.0;

	/**
	 * UUID of the locked target for the current cycle. Working-memory only — not
	 * serialised, not synced. {@code null} when the hunter is between targets.
	 */
	@Nullable private UUID targetId = null;

	public HunterMarkerBlockEntity(BlockPos pos, BlockState state) {
		super(NpcFacade.HUNTER_MARKER_BE.get(), pos, state, 0);
	}

	@Override public ZoneRadii maxRadii() { return MAX; }
	@Override public int zoneOutlineColor() { return 0xFF4E6B3A; }

	// No tool, no upgrades — the marker is the hunter.
	@Override protected boolean requiresTool() { return false; }
	@Override public boolean toolSlotAccepts(ItemStack stack) { return false; }
	@Override public boolean inputSlotAccepts(int rel, ItemStack stack) { return false; }

	@Override public Profession profession() { return Profession.HUNTER; }

	/**
	 * Huntable set = alive mobs that are monsters or animals and <b>not</b> babies
	 * and <b>not</b> Sylenix workers. Predicate doesn't check
	 * {@code canBeSeen} — the hunter can still re-lock a target it lost visual on
	 * behind a wall.
	 */
	private boolean isHuntable(Mob m) {
		if (!m.isAlive()) return false;
		if (m.isBaby()) return false;
		// Checked before the type test, so no worker is targeted even if it is a Monster or
		// Animal.
		if (m instanceof SylenixWorker) return false;
		// Monsters are fair game by definition. Animals: Mob but not Monster. Everything
		// else (villagers, golems, bats) is neutral — leave it alone.
		return m instanceof Monster || m instanceof Animal;
	}

	@Override
	@Nullable
	public CyclePlan planCycle(ServerLevel level, SylenixWorker worker) {
		AABB box = zoneAabb();
		BlockPos here = getBlockPos();
		// Nearest to the marker block's centre, not to the worker.
		Mob target = level.getEntitiesOfClass(Mob.class, box, this::isHuntable).stream()
			.min(Comparator.comparingDouble(m -> m.distanceToSqr(here.getCenter())))
			.orElse(null);
		if (target == null) {
			// Clearing the lock makes performAction return at once if it still runs.
			targetId = null;
			return null;
		}
		targetId = target.getUUID();
		// Target block is the mob's current block position.
		return new CyclePlan(target.blockPosition(), CULL_TICKS);
	}

	@Override
	public void performAction(ServerLevel level, SylenixWorker worker, CyclePlan plan) {
		if (targetId == null) return;
		Mob mob = resolveTarget(level, plan.target());
		if (mob == null || !mob.isAlive()) {
			// Target vanished between planning and acting — drop the lock. The next
			// cycle re-selects.
			targetId = null;
			return;
		}
		// Credit the employer for the kill when they are online; otherwise the
		// worker itself is the attacker.
		ServerPlayer employer = resolveEmployer(level, worker);
		DamageSource src = employer != null
			? level.damageSources().playerAttack(employer)
			: level.damageSources().mobAttack(worker);
		// Float.MAX_VALUE aims at a one-hit kill. A false return means the hit was rejected.
		// targetId stays set until the next planCycle overwrites it.
		if (!mob.hurtServer(level, src, Float.MAX_VALUE)) {
			// The hit was rejected; report it via the status.
			status = ZoneMarkerStatus.NO_PERMISSION;
			return;
		}
		// Sweep loot immediately. This also collects any loose items already lying
		// within the sweep box.
		AABB sweep = new AABB(mob.blockPosition()).inflate(2.0);
		for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, sweep)) {
			ItemStack leftover = insertOutput(ie.getItem());
			// The entity is removed only when its whole stack was inserted. A partial leftover is
			// written back so nothing is duplicated.
			if (leftover.isEmpty()) ie.discard();
			else ie.setItem(leftover);
		}
		targetId = null;
		status = ZoneMarkerStatus.WORKING;
		// Output inventory may have changed, so mark dirty and push the new status to clients.
		setChanged();
		syncToClient();
	}

	/**
	 * Finds the live mob instance matching {@link #targetId} within
	 * {@link #REACQUIRE_RANGE} blocks of the planned target, rather than searching
	 * the whole zone AABB.
	 */
	@Nullable
	private Mob resolveTarget(ServerLevel level, BlockPos around) {
		AABB scope = new AABB(around).inflate(REACQUIRE_RANGE);
		// Filtering through isHuntable means a target that is dead or now a baby no longer
		// matches, and performAction treats it as vanished.
		for (Mob m : level.getEntitiesOfClass(Mob.class, scope, this::isHuntable)) {
			if (m.getUUID().equals(targetId)) return m;
		}
		return null;
	}

	@Nullable
	private ServerPlayer resolveEmployer(ServerLevel level, SylenixWorker worker) {
		UUID id = worker.employerUUID();
		if (id == null) return null;
		// Null when the employer is offline, which makes performAction fall back to a mob attack
		// by the worker.
		return level.getServer().getPlayerList().getPlayer(id);
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
		return new HunterMarkerMenu(containerId, inv, this);
	}
}
