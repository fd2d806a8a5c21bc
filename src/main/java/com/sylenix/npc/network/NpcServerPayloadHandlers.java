/*
 * Runs every client request of the NPC area on the server: each handler hands its body to the main
 * thread, drops the request unless it came from a server player, resolves the block entity or
 * worker it names, checks reach, ownership, costs or indexes, and only then changes state. State
 * lives in the per-player roster and reputation attachments, in block entities, and in the open
 * JobOfficeMenu, which holds a pending fire between the request and its confirmation. The helpers
 * at the end do the distance-checked lookups, find loaded workers across all levels, and count and
 * take inventory items.
 */
package com.sylenix.npc.network;

import com.sylenix.Config;
import com.sylenix.economy.merchant.Merchant;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.ItemRequirement;
import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.api.events.WorkerAssignedEvent;
import com.sylenix.npc.api.events.WorkerFiredEvent;
import com.sylenix.npc.api.events.WorkerHiredEvent;
import com.sylenix.npc.block.HousingControllerBlockEntity;
import com.sylenix.npc.block.JobOfficeBlockEntity;
import com.sylenix.npc.data.EmployerRosterAttachment;
import com.sylenix.npc.data.JobListing;
import com.sylenix.npc.data.PlayerReputation;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.entity.WorkerBrain;
import com.sylenix.npc.menu.ForemanStationMenu;
import com.sylenix.npc.menu.JobOfficeMenu;
import com.sylenix.npc.menu.PayWorkerMenu;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.ProfessionHost;
import com.sylenix.npc.profession.ShiftConfig;
import com.sylenix.npc.profession.expedition.Expedition;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.station.ForemanStationBlockEntity;
import com.sylenix.npc.profession.station.StationJobType;
import com.sylenix.npc.profession.station.WorkOrderArming;
import com.sylenix.npc.profession.station.WorkOrderClipboardItem;
import com.sylenix.npc.profession.station.WorkRole;
import com.sylenix.npc.zone.ArmedZonePickState;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.network.AssignChosenWorkerPayload;
import com.sylenix.npc.zone.network.RequestWorkerCandidatesPayload;
import com.sylenix.npc.zone.network.WorkerCandidatesPayload;
import com.sylenix.npc.zone.network.WorkerPickCandidate;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side handlers for the NPC area's client-to-server payloads: the Job Office (hire, bond,
 * worker actions, roles, zone assignment, world pick, pay), reassignment, the Foreman's Station,
 * the Expedition Post and the zone-marker worker picker.
 */
public final class NpcServerPayloadHandlers {

    /** Iron ingots a Restitution Bond costs (JobOfficeScreen shows the same figure). */
    private static final int BOND_IRON_COST = 32;
    /** Below this whole reputation a bond may be posted. */
    private static final int BOND_REP_THRESHOLD = 20;
    /** How long a first FIRE click stays armed. */
    private static final long FIRE_CONFIRM_TICKS = 100L;
    /** Candidate workstations listed for Set Zone. */
    private static final int MAX_ZONE_CANDIDATES = 6;
    /** Chunks scanned around the worker for candidate workstations. */
    private static final int ZONE_SCAN_CHUNKS = 4;
    /** Candidate workers listed by the zone-marker picker. */
    private static final int MAX_PICK_CANDIDATES = 128;
    /** A worker farther than this from a marker is shown as out of range. */
    private static final int PICK_REACH_BLOCKS = 128;

    /**
     * Static handlers only, so the class cannot be instantiated.
     */
    private NpcServerPayloadHandlers() {}

    // ------------------------------------------------------------------
    // Foreman's Station
    // ------------------------------------------------------------------

    public static void handleForemanJob(ForemanJobPayload payload, IPayloadContext ctx) {
        // enqueueWork runs the body on the server's main thread rather than the network thread, so
        // all world and block-entity access below happens there; every handler in this class uses
        // the same pattern.
        ctx.enqueueWork(() -> {
            // A payload that did not come from a server player is dropped without a reply; the
            // same guard opens every handler.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // station() gives null when the player is more than 8 blocks from the position or no
            // Foreman Station stands there, and the request is then ignored.
            ForemanStationBlockEntity be = station(sp, payload.station());
            if (be == null) return;
            StationJobType[] jobs = StationJobType.values();
            // The ordinal is range-checked before indexing, so a value such as -1 or jobs.length
            // is ignored instead of throwing.
            if (payload.jobOrdinal() < 0 || payload.jobOrdinal() >= jobs.length) return;
            StationJobType next = jobs[payload.jobOrdinal()];
            // The job is set before the loop, which reads the new job to decide which roles keep
            // their positions.
            be.setJobType(next);
            // Roles the new job doesn't read are cleared, as the screen's confirm dialog warns.
            for (WorkRole r : WorkRole.values()) {
                if (next.bindsRole(r)) continue;
                // Every position bound to a role the new job does not use is unbound one by one.
                for (BlockPos p : be.bound(r)) be.unbind(r, p);
            }
        });
    }

    public static void handleWorkOrderBind(WorkOrderBindPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ForemanStationBlockEntity be = station(sp, payload.station());
            if (be == null) return;
            // The role is taken by its position in the enum's declaration order; add chooses
            // between binding and unbinding the target.
            WorkRole role = WorkRole.values()[payload.roleOrdinal()];
            if (payload.add()) be.bind(role, payload.target());
            else be.unbind(role, payload.target());
        });
    }

    /**
     * Writes the chosen role ordinal and this station's position onto the held clipboard; the
     * station lookup here only confirms reach and block type.
     */
    public static void handleArmClipboard(ArmClipboardPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (station(sp, payload.station()) == null) return;
            // The clipboard in the main hand is armed.
            ItemStack clipboard = sp.getMainHandItem();
            // Any other item in the main hand leaves the request without effect.
            if (!(clipboard.getItem() instanceof WorkOrderClipboardItem)) return;
            clipboard.set(PlatformDataComponents.WORK_ORDER_ARMING.get(),
                    new WorkOrderArming(payload.roleOrdinal(), Optional.of(payload.station())));
        });
    }

    public static void handleShiftConfig(ShiftConfigPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ForemanStationBlockEntity be = station(sp, payload.station());
            if (be == null) return;
            // The shift is rebuilt from the three payload values as given; no range is checked
            // here.
            be.setShift(new ShiftConfig(payload.startTick(), payload.endTick(), payload.allowNight()));
        });
    }

    public static void handleSetGhostCell(SetGhostCellPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The station comes from the menu the server itself opened; the stamp uses the
            // server's cursor stack.
            if (sp.containerMenu instanceof ForemanStationMenu m && m.be() != null
                    && m.be().getBlockPos().equals(payload.station())) {
                // The cell index and the clear flag go to the menu unchanged; a request naming
                // another station, or sent while no Foreman menu is open, does nothing.
                m.stampGhost(payload.cellIndex(), payload.clear());
            }
        });
    }

    // ------------------------------------------------------------------
    // Expedition Post
    // ------------------------------------------------------------------

    public static void handleExpeditionMode(ExpeditionModePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ExpeditionPostBlockEntity be = post(sp, payload.post());
            if (be == null) return;
            // Each click advances the post to the next wired mode.
            List<Profession> modes = Expedition.wiredModes();
            // A mode outside the list gives -1, so the cycle restarts at the first mode.
            int idx = modes.indexOf(be.mode());
            // With three modes and the current one at index 2, (2 + 1) % 3 = 0 wraps to the first;
            // an unknown mode gives (-1 + 1) % 3 = 0 as well.
            be.setMode(modes.get((idx + 1) % modes.size()));
        });
    }

    public static void handleExpeditionRoute(ExpeditionRoutePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ExpeditionPostBlockEntity be = post(sp, payload.post());
            if (be == null) return;
            // Routes are the merchant ids in the order MerchantRegistry.all() yields them.
            List<Identifier> routes = new ArrayList<>();
            for (Merchant m : MerchantRegistry.all()) routes.add(m.id());
            // With no merchants the selection is cleared, which also keeps the modulo below from
            // dividing by zero.
            if (routes.isEmpty()) { be.setSelectedRoute(null); return; }
            // A null selection, or one whose merchant is gone, gives -1 and so the first route;
            // with routes [a, b] and b selected, idx 1 gives (1 + 1) % 2 = 0, back to a.
            int idx = be.selectedRoute() == null ? -1 : routes.indexOf(be.selectedRoute());
            be.setSelectedRoute(routes.get((idx + 1) % routes.size()));
        });
    }

    public static void handleExpeditionOrder(ExpeditionOrderPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ExpeditionPostBlockEntity be = post(sp, payload.post());
            // Null means out of reach or not an Expedition Post; otherwise the post steps its own
            // order item.
            if (be != null) be.cycleOrderItem();
        });
    }

    public static void handleExpeditionDestination(ExpeditionDestinationPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ExpeditionPostBlockEntity be = post(sp, payload.post());
            if (be == null) return;
            // The destination comes from the waybill the player holds (bound at a letterbox).
            GlobalPos dest = sp.getMainHandItem().get(PlatformDataComponents.WAYBILL_DESTINATION.get());
            if (dest != null) be.setDestination(dest);
        });
    }

    public static void handleExpeditionDispatch(ExpeditionDispatchPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ExpeditionPostBlockEntity be = post(sp, payload.post());
            // Dispatch only arms the post; anything further is left to the post itself.
            if (be != null) be.arm();
        });
    }

    // ------------------------------------------------------------------
    // Job Office: hiring and the bond
    // ------------------------------------------------------------------

    public static void handleHire(HireWorkerPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!(sp.level() instanceof ServerLevel sl)) return;
            BlockPos officePos = payload.jobOfficePos();
            // The office must stand at the sent position in the player's level, or the hire is
            // ignored.
            if (!(sl.getBlockEntity(officePos) instanceof JobOfficeBlockEntity be)) return;
            JobListing listing = null;
            // The listing is matched by laborer UUID among the office's current laborers, so a
            // stale or made-up id finds nothing.
            for (JobListing l : be.availableLaborers()) {
                if (l.laborerUUID().equals(payload.listingId())) { listing = l; break; }
            }
            if (listing == null || !listing.willHire()) return;
            EmployerRosterAttachment roster = EmployerRosterAttachment.get(sp);
            // The cap comes from the config; with a cap of 5 and 5 workers already employed the
            // hire is refused.
            if (roster.employed().size() >= Config.NPC_MAX_WORKERS_PER_PLAYER.get()) return;
            // Each signing-bonus entry is checked before anything is spawned or taken, so a short
            // player loses nothing.
            if (!hasAll(sp.getInventory(), listing.signingBonus())) return;

            SylenixWorker worker = NpcFacade.WORKER.get().create(sl, EntitySpawnReason.MOB_SUMMONED);
            if (worker == null) return;
            // The worker stands on the block in front of the office, or above it when the block
            // has no facing.
            BlockPos spawn = frontOf(be.getBlockState(), officePos);
            // x and z get +0.5 to stand in the block's centre; the yaw is random in 0–360 degrees
            // and the pitch 0.
            worker.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, sl.getRandom().nextFloat() * 360.0F, 0.0F);
            // The listed name is kept; finalizeSpawn only picks the variant for a named worker.
            worker.setCustomName(Component.literal(listing.name()));
            worker.setCustomNameVisible(false);
            // finalizeSpawn runs after the name is set, so it sees a named worker.
            worker.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spawn), EntitySpawnReason.MOB_SUMMONED, null);
            worker.setWorkerClass(listing.workerClass());
            worker.setEmployerUUID(sp.getUUID());
            // A cancelled hire costs nothing and spawns nobody.
            if (NeoForge.EVENT_BUS.post(new WorkerHiredEvent(worker, sp, officePos)).isCanceled()) return;
            // Payment, spawning and the roster entry follow one another only after every check and
            // the event have passed.
            takeAll(sp.getInventory(), listing.signingBonus());
            sl.addFreshEntity(worker);
            roster.add(worker.getUUID());
            // The changed roster is written back with set; every roster and reputation change in
            // this class follows this get, change, set pattern.
            EmployerRosterAttachment.set(sp, roster);
            // Removing the listing keeps the same laborer from being hired a second time.
            be.removeListing(listing.laborerUUID());
        });
    }

    public static void handlePostBond(PostBondPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Only an existing Job Office at the sent position allows a bond.
            if (!(sp.level().getBlockEntity(payload.jobOfficePos()) instanceof JobOfficeBlockEntity)) return;
            // The same game time is used to check readiness and to record the bond.
            long now = sp.level().getGameTime();
            PlayerReputation rep = ReputationAttachment.get(sp);
            // Reputation must be below 20 and bondReady must allow it; at reputation 19 with 40
            // iron the bond goes through and leaves 8 ingots, at 20 it is refused.
            if (rep.getReputation() >= BOND_REP_THRESHOLD || !rep.bondReady(now)) return;
            if (count(sp.getInventory(), Items.IRON_INGOT) < BOND_IRON_COST) return;
            // applyRestitutionBond refuses at the bond cap; then no iron is taken.
            if (!rep.applyRestitutionBond()) return;
            // Iron is taken only after the bond was applied, so a refused bond costs nothing.
            take(sp.getInventory(), Items.IRON_INGOT, BOND_IRON_COST);
            // recordBond stores the time that the next bondReady call is checked against.
            rep.recordBond(now);
            ReputationAttachment.set(sp, rep);
        });
    }

    // ------------------------------------------------------------------
    // Reassignment
    // ------------------------------------------------------------------

    public static void handleReassign(ReassignEmployerPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The worker is found by its network entity id, and only in the player's own level.
            if (!(sp.level().getEntity(payload.workerEntityId()) instanceof SylenixWorker worker)) return;
            UUID oldEmployer = worker.employerUUID();
            // The current employer is never offered the reassign flow.
            if (oldEmployer == null || oldEmployer.equals(sp.getUUID())) return;
            MinecraftServer server = sp.level().getServer();
            if (server == null) return;
            // The target is looked up by name among online players; an offline or unknown name
            // ends the request.
            ServerPlayer target = server.getPlayerList().getPlayerByName(payload.target());
            if (target == null) return;
            // One iron ingot is required up front but taken only at the end.
            if (count(sp.getInventory(), Items.IRON_INGOT) < 1) return;

            // The old employer's roster is updated only while that player is online; an offline
            // employer's roster is not touched here.
            ServerPlayer old = server.getPlayerList().getPlayer(oldEmployer);
            if (old != null) {
                EmployerRosterAttachment oldRoster = EmployerRosterAttachment.get(old);
                oldRoster.remove(worker.getUUID());
                EmployerRosterAttachment.set(old, oldRoster);
            }
            EmployerRosterAttachment newRoster = EmployerRosterAttachment.get(target);
            newRoster.add(worker.getUUID());
            EmployerRosterAttachment.set(target, newRoster);
            // The target is recorded on the worker; this handler does not call setEmployerUUID
            // itself.
            worker.setReassignedTo(target.getUUID());

            PlayerReputation rep = ReputationAttachment.get(sp);
            // The reputation change falls on the requesting player, not on the old employer or the
            // target.
            rep.onReassignEmployer();
            ReputationAttachment.set(sp, rep);
            take(sp.getInventory(), Items.IRON_INGOT, 1);
        });
    }

    // ------------------------------------------------------------------
    // Job Office: roster actions
    // ------------------------------------------------------------------

    public static void handleWorkerAction(JobOfficeWorkerActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            UUID id = payload.workerId();
            EmployerRosterAttachment roster = EmployerRosterAttachment.get(sp);
            // Only workers on the player's own roster can be acted on; the worker may still be
            // null when unloaded, which LOCATE refuses but FIRE_CONFIRM accepts.
            if (!roster.employed().contains(id)) return;
            SylenixWorker worker = findWorker(sp, id);
            long now = sp.level().getGameTime();
            switch (payload.verb()) {
                case LOCATE -> {
                    if (worker == null) return;
                    // The reply carries the worker's dimension, block coordinates and display
                    // name, sent only to the asking player.
                    PacketDistributor.sendToPlayer(sp, new WorkerLocatePayload(id,
                            worker.level().dimension().identifier(),
                            worker.getBlockX(), worker.getBlockY(), worker.getBlockZ(),
                            worker.getName().getString()));
                }
                case FIRE_REQUEST -> {
                    // The request is armed on the open Job Office menu for 100 ticks: at tick 1000
                    // it expires at 1100, so a confirm at 1100 still counts and one at 1101 does
                    // not.
                    if (sp.containerMenu instanceof JobOfficeMenu m) m.setPendingFire(id, now + FIRE_CONFIRM_TICKS);
                }
                case FIRE_CONFIRM -> {
                    if (!(sp.containerMenu instanceof JobOfficeMenu m)) return;
                    // Only a request armed for this worker and not yet lapsed confirms.
                    if (!id.equals(m.pendingFireWorker()) || now > m.pendingFireExpiresAtTick()) return;
                    // Clearing the pending fire keeps a second confirm from repeating the firing.
                    m.clearPendingFire();
                    // The worker leaves the roster even when it is not loaded.
                    roster.remove(id);
                    EmployerRosterAttachment.set(sp, roster);
                    if (worker != null) {
                        // Bindings are released while the worker's workstation and housing are
                        // still known, before the employer is cleared.
                        releaseBindings(worker);
                        worker.setEmployerUUID(null);
                        worker.markLeaving(WorkerBrain.LEAVE_GRACE_TICKS);
                    }
                    PlayerReputation rep = ReputationAttachment.get(sp);
                    rep.onWorkerFired();
                    ReputationAttachment.set(sp, rep);
                    // The event carries the worker's id, and the worker itself, which is null when
                    // it was not loaded.
                    NeoForge.EVENT_BUS.post(new WorkerFiredEvent(sp, id, worker));
                }
            }
        });
    }

    public static void handleSetRole(JobOfficeSetRolePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // employedWorker returns the worker only when it is loaded and this player is its
            // employer.
            SylenixWorker worker = employedWorker(sp, payload.workerId());
            if (worker == null) return;
            WorkerRole[] roles = WorkerRole.values();
            // An out-of-range ordinal is ignored instead of throwing.
            if (payload.targetRoleOrdinal() < 0 || payload.targetRoleOrdinal() >= roles.length) return;
            worker.setRole(roles[payload.targetRoleOrdinal()]);
        });
    }

    public static void handleRequestZoneCandidates(JobOfficeRequestZoneCandidatesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SylenixWorker worker = findWorker(sp, payload.workerId());
            if (worker == null || !(worker.level() instanceof ServerLevel wl)) return;
            BlockPos at = worker.blockPosition();
            List<ZoneCandidate> found = new ArrayList<>();
            // Shifting right by 4 gives the chunk coordinate and floors negatives: x = -20 lies in
            // chunk -2, not -1.
            int wcx = at.getX() >> 4, wcz = at.getZ() >> 4;
            // With ZONE_SCAN_CHUNKS at 4 the scan covers a 9 by 9 square, 81 chunks centred on the
            // worker's chunk.
            for (int cx = wcx - ZONE_SCAN_CHUNKS; cx <= wcx + ZONE_SCAN_CHUNKS; cx++) {
                for (int cz = wcz - ZONE_SCAN_CHUNKS; cz <= wcz + ZONE_SCAN_CHUNKS; cz++) {
                    // Only loaded chunks are looked at; the scan never loads one.
                    if (!wl.hasChunk(cx, cz)) continue;
                    for (BlockEntity be : wl.getChunk(cx, cz).getBlockEntities().values()) {
                        // Only block entities that act as profession hosts are candidates.
                        if (!(be instanceof ProfessionHost host)) continue;
                        // Hosts already at their worker limit are left out.
                        if (host.assignedWorkers().size() >= host.maxWorkers()) continue;
                        BlockPos p = be.getBlockPos();
                        // The distance is the rounded straight-line distance in blocks: an offset
                        // of (3, 0, 4) gives distSqr 25 and so 5.
                        found.add(new ZoneCandidate(p, wl.dimension(), be.getBlockState().getBlock().getName(),
                                (int) Math.round(Math.sqrt(at.distSqr(p)))));
                    }
                }
            }
            // Nearest first; List.sort is stable, so hosts at equal distance keep their scan
            // order.
            found.sort(Comparator.comparingInt(ZoneCandidate::distanceBlocks));
            // At most six candidates are kept, copied into an unmodifiable list independent of
            // found.
            List<ZoneCandidate> top = List.copyOf(found.subList(0, Math.min(MAX_ZONE_CANDIDATES, found.size())));
            // The reply is tagged with the worker id so the screen can tell which worker it
            // answers.
            PacketDistributor.sendToPlayer(sp, new JobOfficeZoneCandidatesPayload(payload.workerId(), top));
        });
    }

    public static void handleAssignZone(JobOfficeAssignZonePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SylenixWorker worker = employedWorker(sp, payload.workerId());
            if (worker == null || !(worker.level() instanceof ServerLevel wl)) return;
            // The chosen position must hold a profession host in the worker's own level.
            if (!(wl.getBlockEntity(payload.markerPos()) instanceof ProfessionHost host)) return;
            // The old workstation is read before tryAssign, which may change what the worker
            // reports.
            BlockPos old = worker.workstation();
            // A refused assignment returns here and leaves the old one in place.
            if (!host.tryAssign(worker)) return;
            // The old host is released only when it differs from the new one, so assigning to the
            // same host does not undo the fresh assignment.
            if (old != null && !old.equals(payload.markerPos())
                    && wl.getBlockEntity(old) instanceof ProfessionHost oldHost) {
                oldHost.unassign(worker.getUUID());
            }
            // The workstation is set only after the new host has accepted the worker.
            worker.setWorkstation(payload.markerPos());
            // The event carries the worker's current housing and pantry with the new workstation.
            NeoForge.EVENT_BUS.post(new WorkerAssignedEvent(worker, payload.markerPos(),
                    worker.housing(), worker.pantry()));
        });
    }

    public static void handleArmWorldPick(JobOfficeArmWorldPickPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The armed pick is recorded against this player and the sent worker id.
            ArmedZonePickState.arm(sp, payload.workerId());
        });
    }

    public static void handleOpenPayWorker(JobOfficeOpenPayWorkerPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SylenixWorker worker = employedWorker(sp, payload.workerId());
            if (worker == null) return;
            // Opened as SylenixWorker.mobInteract opens it, but paid at the office: the worker may
            // be anywhere, so only its death closes the menu.
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new PayWorkerMenu(id, inv, worker) {
                        // Only the worker's death closes the menu; the vanilla distance check is
                        // replaced here.
                        @Override public boolean stillValid(Player player) { return worker.isAlive(); }
                    },
                    Component.translatable("sylenix.menu.pay_worker.title")),
                    (Consumer<RegistryFriendlyByteBuf>) buf -> buf.writeVarInt(worker.getId()));
        });
    }

    // ------------------------------------------------------------------
    // Zone-marker worker picker
    // ------------------------------------------------------------------

    public static void handleRequestWorkerCandidates(RequestWorkerCandidatesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            BlockPos markerPos = payload.markerPos();
            List<WorkerPickCandidate> rows = new ArrayList<>();
            // Rows follow the roster's order and stop at 128, counting only the loaded workers
            // that became rows.
            for (UUID id : EmployerRosterAttachment.get(sp).employed()) {
                if (rows.size() >= MAX_PICK_CANDIDATES) break;
                SylenixWorker w = findWorker(sp, id);
                // Only loaded workers can be picked.
                if (w == null || w.isRemoved()) continue;
                boolean sameDim = w.level().dimension().equals(sp.level().dimension());
                // Workers in another dimension get a distance of -1; the distance is measured from
                // the worker to the marker position.
                int dist = sameDim ? (int) Math.round(Math.sqrt(w.blockPosition().distSqr(markerPos))) : -1;
                BlockPos ws = w.workstation();
                boolean idle = ws == null;
                // An assigned worker shows its workstation as text, for example "Assigned at 10 64
                // -3".
                String detail = idle ? "Idle"
                        : "Assigned at " + ws.getX() + " " + ws.getY() + " " + ws.getZ();
                rows.add(new WorkerPickCandidate(id, w.getName().getString(), detail, dist, idle,
                        sameDim && dist <= PICK_REACH_BLOCKS));
            }
            // The reply repeats the marker position and role so the picker can match it to its
            // request.
            PacketDistributor.sendToPlayer(sp, new WorkerCandidatesPayload(markerPos, payload.role(), rows));
        });
    }

    public static void handleAssignChosenWorker(AssignChosenWorkerPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            BlockPos markerPos = payload.markerPos();
            // The marker must stand at the sent position in the player's own level.
            if (!(sp.level().getBlockEntity(markerPos) instanceof ZoneMarkerBlockEntity zm)) return;
            SylenixWorker worker = employedWorker(sp, payload.workerId());
            if (worker == null) return;
            if (payload.role() == RequestWorkerCandidatesPayload.ROLE_PRIMARY) {
                // A refused assignment posts no event.
                if (!zm.tryAssign(worker)) return;
                NeoForge.EVENT_BUS.post(new WorkerAssignedEvent(worker, markerPos,
                        worker.housing(), worker.pantry()));
            } else if (payload.role() == RequestWorkerCandidatesPayload.ROLE_QUARRY_PORTER
                    && zm instanceof QuarryMarkerBlockEntity q) {
                q.bindPorter(worker);
            }
        });
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    @Nullable
    private static ForemanStationBlockEntity station(ServerPlayer sp, BlockPos pos) {
        // 64 is 8 blocks squared, measured from the player to the block's centre: at 8.1 blocks,
        // 65.61 > 64 and the lookup gives null.
        if (sp.distanceToSqr(pos.getCenter()) > 64.0) return null;
        return sp.level().getBlockEntity(pos) instanceof ForemanStationBlockEntity be ? be : null;
    }

    @Nullable
    private static ExpeditionPostBlockEntity post(ServerPlayer sp, BlockPos pos) {
        // The same 8-block reach rule as for the Foreman's Station.
        if (sp.distanceToSqr(pos.getCenter()) > 64.0) return null;
        return sp.level().getBlockEntity(pos) instanceof ExpeditionPostBlockEntity be ? be : null;
    }

    /** The block in front of a facing block, else the one above. */
    private static BlockPos frontOf(BlockState state, BlockPos pos) {
        // Blocks with a horizontal facing spawn on the neighbour in that direction; all others on
        // the block above.
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? pos.relative(state.getValue(HorizontalDirectionalBlock.FACING)) : pos.above();
    }

    /** The loaded worker with this id in any of the server's levels, or null. */
    @Nullable
    private static SylenixWorker findWorker(ServerPlayer sp, UUID id) {
        MinecraftServer server = sp.level().getServer();
        if (server == null) return null;
        // Each of the server's levels is searched by UUID and the first match wins, so a worker in
        // another dimension is still found.
        for (ServerLevel dim : server.getAllLevels()) {
            if (dim.getEntity(id) instanceof SylenixWorker w) return w;
        }
        return null;
    }

    /** The loaded worker with this id, only when {@code sp} employs it. */
    @Nullable
    private static SylenixWorker employedWorker(ServerPlayer sp, UUID id) {
        SylenixWorker w = findWorker(sp, id);
        // A worker with no employer fails the equals check and so gives null.
        return w != null && sp.getUUID().equals(w.employerUUID()) ? w : null;
    }

    /** Frees the worker's workstation and housing so both can take someone else. */
    private static void releaseBindings(SylenixWorker worker) {
        // Outside a server level nothing is released and the worker's fields stay as they are.
        if (!(worker.level() instanceof ServerLevel wl)) return;
        BlockPos ws = worker.workstation();
        if (ws != null && wl.getBlockEntity(ws) instanceof ProfessionHost host) {
            host.unassign(worker.getUUID());
            // A zone marker also has its shown worker name cleared.
            if (host instanceof ZoneMarkerBlockEntity zm) zm.setAssignedWorkerName("");
        }
        BlockPos home = worker.housing();
        if (home != null && wl.getBlockEntity(home) instanceof HousingControllerBlockEntity h
                && worker.getUUID().equals(h.assignedWorker())) {
            h.assignWorker(null);
        }
        // The worker's own fields are cleared even when no host or housing was found at the stored
        // positions.
        worker.setWorkstation(null);
        worker.setHousing(null);
    }

    private static int count(Inventory inv, Item item) {
        int n = 0;
        // Every slot up to getContainerSize is counted, summing the sizes of matching stacks.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    private static void take(Inventory inv, Item item, int amount) {
        // The loop stops once the amount reaches 0: taking 32 from two stacks of 20 empties the
        // first and shrinks the second to 8.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.is(item)) continue;
            int t = Math.min(amount, s.getCount());
            s.shrink(t);
            amount -= t;
            // An emptied slot is replaced with ItemStack.EMPTY.
            if (s.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
        }
        // The inventory is marked changed once, after all slots are handled.
        inv.setChanged();
    }

    private static boolean hasAll(Inventory inv, ItemRequirement req) {
        for (ItemRequirement.Entry e : req.entries()) {
            // Each entry needs at least its count of that item across the whole inventory.
            if (count(inv, e.item()) < e.count()) return false;
        }
        return true;
    }

    private static void takeAll(Inventory inv, ItemRequirement req) {
        // take removes what it finds and stops short without error when fewer are present;
        // handleHire calls hasAll first.
        for (ItemRequirement.Entry e : req.entries()) take(inv, e.item(), e.count());
    }
}
