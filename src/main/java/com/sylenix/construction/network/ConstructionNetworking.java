/*
 * Wires up this mod's client-server packets and holds the server-side logic the requests trigger.
 * `bootstrap` hooks payload registration onto the mod event bus. Client-bound payloads go to
 * `ClientGhostNetwork` or `ClientBlueprintFilingCabinet`. Server-bound requests are queued onto
 * the main thread and handled by the private `handle*` methods below. Those methods read or change
 * a projector or cabinet block entity, register or unregister projections in
 * `GhostProjectionRegistry.server()`, or reply through the public `send*` helpers. A projector
 * keeps its current projection id on its block entity, so activate, offset and stop must each
 * unregister that id before storing a new one or null.
 */
package com.sylenix.construction.network;

import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.construction.block.GhostProjectorBlockEntity;
import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.blueprint.BlueprintEnumerator;
import com.sylenix.construction.blueprint.BlueprintRef;
import com.sylenix.construction.blueprint.SketchbookCaptureService;
import com.sylenix.construction.client.ClientBlueprintFilingCabinet;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.construction.ghost.client.ClientGhostNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ConstructionNetworking {

    /**
     * Version string given to the registrar; every payload below is registered under this one
     * value.
     */
    private static final String PROTOCOL = "1";

    private ConstructionNetworking() {}

    /**
     * Must run before `RegisterPayloadHandlersEvent` fires on the mod bus, otherwise none of the
     * payloads below are registered.
     */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(ConstructionNetworking::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // Ghost projections, sketchbook/tape markers, sketchbook capture and projector control.
        registrar.playToClient(ProjectionStartPayload.TYPE, ProjectionStartPayload.STREAM_CODEC,
            ClientGhostNetwork::handleStart);
        registrar.playToClient(ProjectionDispelPayload.TYPE, ProjectionDispelPayload.STREAM_CODEC,
            ClientGhostNetwork::handleDispel);
        registrar.playToClient(ProjectionClearPayload.TYPE, ProjectionClearPayload.STREAM_CODEC,
            ClientGhostNetwork::handleClear);
        registrar.playToClient(SketchbookCornerSyncPayload.TYPE, SketchbookCornerSyncPayload.STREAM_CODEC,
            ClientGhostNetwork::handleSketchbookCorner);
        registrar.playToClient(MeasuringTapeMarkerSyncPayload.TYPE, MeasuringTapeMarkerSyncPayload.STREAM_CODEC,
            ClientGhostNetwork::handleMeasuringTapeMarker);
        // Each server-bound handler defers its work with `enqueueWork` so world and block-entity
        // access happens on the main server thread, not the network thread. The work is skipped
        // unless the sender is a `ServerPlayer`.
        registrar.playToServer(SketchbookCaptureRequestPayload.TYPE, SketchbookCaptureRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    SketchbookCaptureService.captureAndDrop(sp, payload.cornerA(), payload.cornerB(),
                        payload.name(), payload.description());
                }
            }));
        registrar.playToServer(ProjectorActivatePayload.TYPE, ProjectorActivatePayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    handleProjectorActivate(sp, payload.projectorPos(), payload.blueprint());
                }
            }));
        registrar.playToServer(ProjectorAnchorOffsetPayload.TYPE, ProjectorAnchorOffsetPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    handleProjectorAnchorOffset(sp, payload.projectorPos(), payload.dx(), payload.dy(), payload.dz());
                }
            }));
        registrar.playToServer(ProjectorStopPayload.TYPE, ProjectorStopPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    handleProjectorStop(sp, payload.projectorPos());
                }
            }));
        registrar.playToServer(BlueprintEnumerationRequestPayload.TYPE, BlueprintEnumerationRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    handleBlueprintEnumerationRequest(sp, payload.projectorPos());
                }
            }));
        // The same response type answers both the projector request and the notepad request, so
        // the client has one handler for either picker.
        registrar.playToClient(BlueprintEnumerationResponsePayload.TYPE, BlueprintEnumerationResponsePayload.STREAM_CODEC,
            ClientGhostNetwork::handleBlueprintEnumerationResponse);

        // Ghost Notepad C2S requests.
        registrar.playToServer(OpenGhostFromNotepadPayload.TYPE, OpenGhostFromNotepadPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) handleOpenGhostFromNotepad(sp, payload.ref());
            }));
        registrar.playToServer(NotepadBlueprintEnumerationRequestPayload.TYPE, NotepadBlueprintEnumerationRequestPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) handleNotepadBlueprintEnumerationRequest(sp);
            }));

        // Author UUID → name resolution for filing cabinet tooltips.
        registrar.playToClient(BlueprintAuthorNamesPayload.TYPE, BlueprintAuthorNamesPayload.STREAM_CODEC,
            ClientBlueprintFilingCabinet::handleAuthorNames);

        // Per-row mutation on the cabinet.
        registrar.playToServer(com.sylenix.construction.network.CabinetRowActionPayload.TYPE,
            com.sylenix.construction.network.CabinetRowActionPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    handleCabinetRowAction(sp, payload);
                }
            }));
    }

    /**
     * Sends only the projection's id, blueprint, anchor and label; the client rebuilds the preview
     * from these.
     */
    public static void sendStart(ServerPlayer player, GhostProjection projection) {
        PacketDistributor.sendToPlayer(player,
            new ProjectionStartPayload(projection.id(), projection.blueprint(),
                projection.anchor(), projection.label()));
    }

    public static void sendDispelCell(ServerPlayer player, UUID projectionId, BlockPos relativePos) {
        PacketDistributor.sendToPlayer(player,
            new ProjectionDispelPayload(projectionId, relativePos));
    }

    /**
     * `sendDispelAll` and `sendClearAll` share one payload type. A present id clears that single
     * projection, while an empty `Optional` means every projection.
     */
    public static void sendDispelAll(ServerPlayer player, UUID projectionId) {
        PacketDistributor.sendToPlayer(player,
            new ProjectionClearPayload(Optional.of(projectionId)));
    }

    public static void sendClearAll(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ProjectionClearPayload(Optional.<UUID>empty()));
    }

    /** Sends a sketchbook corner highlight that lasts {@code ttlMillis} on the client. */
    public static void sendSketchbookCornerMark(ServerPlayer player, BlockPos pos, long ttlMillis) {
        PacketDistributor.sendToPlayer(player,
            new SketchbookCornerSyncPayload(pos, ttlMillis));
    }

    public static void sendMeasuringTapeMark(ServerPlayer player, BlockPos a, Optional<BlockPos> b, long ttlMillis) {
        PacketDistributor.sendToPlayer(player,
            new MeasuringTapeMarkerSyncPayload(a, b, ttlMillis));
    }

    /**
     * Look up the supplied UUIDs on the server and ship a payload of (uuid, name)
     * pairs back to the player so the cabinet's hover tooltip can render real
     * usernames. Skips UUIDs that don't resolve to an online player; nothing is
     * sent if none resolve.
     */
    public static void sendBlueprintAuthorNames(ServerPlayer player, Set<UUID> authorUuids) {
        // Returns early on an empty set, a missing server, or no resolved names, so no empty
        // payload is ever sent.
        if (authorUuids.isEmpty()) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        List<BlueprintAuthorNamesPayload.Entry> entries = new ArrayList<>(authorUuids.size());
        for (UUID uuid : authorUuids) {
            // Only looks up currently connected players, so offline authors get no entry and the
            // client keeps whatever fallback it shows.
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) {
                entries.add(new BlueprintAuthorNamesPayload.Entry(uuid, online.getGameProfile().name()));
            }
        }
        if (entries.isEmpty()) return;
        PacketDistributor.sendToPlayer(player, new BlueprintAuthorNamesPayload(entries));
    }

    /**
     * Returns the projector block entity at {@code pos}, or null if there is
     * none or the player is more than 8 blocks from its centre.
     */
    private static GhostProjectorBlockEntity resolveProjectorBE(ServerPlayer sp, BlockPos pos) {
        // Compares squared distance to the block centre against 64, i.e. 8 blocks. At an exact
        // distance of 8, the value 64.0 is not greater than 64, so the request is still accepted.
        if (sp.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return null;
        if (!(sp.level().getBlockEntity(pos) instanceof GhostProjectorBlockEntity be)) return null;
        return be;
    }

    /**
     * Builds a per-position label. For example, a projector at (10, 64, -3) yields path
     * `projector_10_64_-3` in namespace `sylenix`.
     */
    private static net.minecraft.resources.Identifier projectorLabel(BlockPos pos) {
        return net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix",
            "projector_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ());
    }

    /**
     * Registers a projection of the blueprint at the projector's position plus
     * its stored anchor offset and remembers the projection id on the BE. Any
     * projection this projector already had is unregistered first.
     */
    private static void handleProjectorActivate(ServerPlayer sp, BlockPos pos, BlueprintData blueprint) {
        GhostProjectorBlockEntity be = resolveProjectorBE(sp, pos);
        if (be == null) return;
        // The old projection is removed before the new one is registered, so re-activating a
        // projector replaces its preview rather than stacking a second one.
        UUID existing = be.activeProjectionId();
        if (existing != null) {
            GhostProjectionRegistry.server().unregister(existing, sp);
        }
        // The anchor is the projector position plus the stored offset. For example, a projector at
        // (0, 70, 0) with offset (2, 0, -1) anchors at (2, 70, -1).
        BlockPos anchor = pos.offset(be.anchorOffset());
        GhostProjection proj = GhostProjectionRegistry.server().register(
            sp, blueprint, anchor, projectorLabel(pos));
        be.setProjection(proj.id());
    }

    /**
     * Shift the projector's anchor offset by {@code (dx, dy, dz)} and, if a
     * blueprint is currently being projected, re-render at the new anchor.
     * The blueprint is taken from the live registry entry so the player
     * doesn't need to re-pick it.
     */
    private static void handleProjectorAnchorOffset(ServerPlayer sp, BlockPos pos, int dx, int dy, int dz) {
        GhostProjectorBlockEntity be = resolveProjectorBE(sp, pos);
        if (be == null) return;
        // Compares the offset read back from the block entity with the old one. If they are equal,
        // for example with a zero delta, nothing is re-registered.
        BlockPos current = be.anchorOffset();
        be.setAnchorOffset(current.offset(dx, dy, dz));
        if (be.anchorOffset().equals(current)) return;

        UUID existing = be.activeProjectionId();
        if (existing == null) return;
        // Reuses the blueprint from the live registry entry, because this payload carries only a
        // delta and no blueprint.
        BlueprintData blueprint = GhostProjectionRegistry.server().get(existing)
            .map(GhostProjection::blueprint)
            .orElse(null);
        if (blueprint == null) {
            // Registry entry is gone; drop the BE's stale projection id.
            be.setProjection(null);
            return;
        }
        // Unregisters before registering and then stores the new id. Skipping the final
        // `setProjection` would leave the block entity pointing at a removed projection.
        GhostProjectionRegistry.server().unregister(existing, sp);
        BlockPos anchor = pos.offset(be.anchorOffset());
        GhostProjection proj = GhostProjectionRegistry.server().register(
            sp, blueprint, anchor, projectorLabel(pos));
        be.setProjection(proj.id());
    }

    private static void handleProjectorStop(ServerPlayer sp, BlockPos pos) {
        GhostProjectorBlockEntity be = resolveProjectorBE(sp, pos);
        if (be == null) return;
        UUID existing = be.activeProjectionId();
        if (existing != null) {
            GhostProjectionRegistry.server().unregister(existing, sp);
        }
        // The id is cleared even when none was stored, leaving the projector in the idle state.
        be.setProjection(null);
    }

    /**
     * Ghost Notepad → ghost preview. Resolves the blueprint reference for the
     * player and, if it resolves, registers a projection anchored one block
     * above the player; otherwise shows an overlay message.
     */
    private static void handleOpenGhostFromNotepad(ServerPlayer sp, BlueprintRef ref) {
        java.util.Optional<BlueprintData> resolved = ref.resolve(sp);
        if (resolved.isEmpty()) {
            sp.sendOverlayMessage(Component.translatable(
                "sylenix.notepad.multiblock_blueprint.unresolved"));
            return;
        }
        // Anchors one block above the player's block position, not at any projector.
        BlockPos anchor = sp.blockPosition().above();
        // The label uses the first eight characters of the player's UUID string, which is its
        // first hex group. Each player therefore gets one fixed notepad label.
        Identifier label = Identifier.fromNamespaceAndPath("sylenix",
            "notepad_" + sp.getStringUUID().substring(0, 8));
        // The returned projection id is not stored anywhere here, unlike the projector path.
        GhostProjectionRegistry.server().register(sp, resolved.get(), anchor, label);
    }

    private static void handleCabinetRowAction(ServerPlayer sp, CabinetRowActionPayload payload) {
        BlockPos pos = payload.cabinet();
        // Uses the same 8-block squared-distance limit as `resolveProjectorBE`, but requires a
        // filing cabinet block entity instead.
        if (sp.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return;
        if (!(sp.level().getBlockEntity(pos) instanceof BlueprintFilingCabinetBlockEntity cab)) return;
        switch (payload.action()) {
            // Only present title or description values are truncated, to 64 and 256 characters; an
            // empty `Optional` is passed on unchanged.
            case RENAME -> cab.renameSlot(payload.slot(),
                payload.newTitle().map(s -> clamp(s, 64)),
                payload.newDescription().map(s -> clamp(s, 256)));
            case DUPLICATE -> cab.duplicateSlot(payload.slot());
            case DELETE -> cab.deleteSlot(payload.slot());
            // Any other action value is ignored, so the cabinet is left untouched.
            default -> { }
        }
    }

    private static String clamp(String s, int maxLen) {
        // Truncates by UTF-16 units. For example, a 70-character title with `maxLen` 64 keeps
        // characters 0 to 63, and a 10-character one is returned as is.
        return s.length() <= maxLen ? s : s.substring(0, maxLen);
    }

    private static void handleBlueprintEnumerationRequest(ServerPlayer sp, BlockPos projectorPos) {
        // Only distance is checked here, with no check that a projector exists at the position.
        // `BlueprintEnumerator.enumerate` receives the raw position.
        if (sp.distanceToSqr(projectorPos.getX() + 0.5, projectorPos.getY() + 0.5, projectorPos.getZ() + 0.5) > 64.0) return;
        List<BlueprintEnumerator.BlueprintEntry> found = BlueprintEnumerator.enumerate(sp, projectorPos);
        List<BlueprintEnumerationResponsePayload.Entry> out = new ArrayList<>(found.size());
        for (BlueprintEnumerator.BlueprintEntry e : found) {
            out.add(new BlueprintEnumerationResponsePayload.Entry(e.data(), e.sourceLabel()));
        }
        // The reply is sent even when the list is empty, so the client's picker always gets an
        // answer.
        PacketDistributor.sendToPlayer(sp, new BlueprintEnumerationResponsePayload(out));
    }

    private static void handleNotepadBlueprintEnumerationRequest(ServerPlayer sp) {
        // No position or range check applies, because the notepad request carries no block
        // position.
        List<BlueprintEnumerator.BlueprintEntry> found = BlueprintEnumerator.enumerateForNotepad(sp);
        List<BlueprintEnumerationResponsePayload.Entry> out = new ArrayList<>(found.size());
        for (BlueprintEnumerator.BlueprintEntry e : found) {
            out.add(new BlueprintEnumerationResponsePayload.Entry(e.data(), e.sourceLabel()));
        }
        PacketDistributor.sendToPlayer(sp, new BlueprintEnumerationResponsePayload(out));
    }
}
