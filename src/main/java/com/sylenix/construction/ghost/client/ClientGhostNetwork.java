/*
 * Applies construction payloads on the client, routing each through ctx.enqueueWork so that
 * projection, renderer and screen state are changed on the game thread rather than the network
 * thread. Start, dispel and clear payloads update the shared ClientGhostProjections registry,
 * which GhostBlockRenderer and GhostCrosshairTarget read every frame. Sketchbook and
 * measuring-tape payloads become timed markers in their renderers. Blueprint enumeration responses
 * go to whichever screen is open and waiting for them.
 */
package com.sylenix.construction.ghost.client;

import com.sylenix.construction.client.render.MeasuringTapeLineRenderer;
import com.sylenix.construction.client.render.SketchbookCornerRenderer;
import com.sylenix.construction.client.screen.BlueprintChooserScreen;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.network.BlueprintEnumerationResponsePayload;
import com.sylenix.construction.network.MeasuringTapeMarkerSyncPayload;
import com.sylenix.construction.network.ProjectionClearPayload;
import com.sylenix.construction.network.ProjectionDispelPayload;
import com.sylenix.construction.network.ProjectionStartPayload;
import com.sylenix.construction.network.SketchbookCornerSyncPayload;
import com.sylenix.notepad.client.NotepadScreen;
import com.sylenix.notepad.client.dialog.MultiblockBlueprintPickerDialog;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handlers for construction payloads. Instantiates, fades or
 * clears ghost projections and forwards marker / blueprint-list updates.
 */
public final class ClientGhostNetwork {
    private ClientGhostNetwork() {}

    /**
     * Builds a GhostProjection from the payload's id, blueprint, anchor and label and stores it in
     * the registry under that id. A payload whose id is already present replaces the earlier
     * projection.
     */
    public static void handleStart(ProjectionStartPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The local player's UUID is read when the queued task runs, not when the packet
            // arrives.
            UUID localId = Minecraft.getInstance().player != null
                    ? Minecraft.getInstance().player.getUUID()
                    : new UUID(0L, 0L);
            ClientGhostProjections.instance().addProjection(new GhostProjection(
                    payload.projectionId(),
                    payload.blueprint(),
                    payload.anchor(),
                    localId,
                    payload.label()));
        });
    }

    /**
     * Dispel leaves the projection in place. beginFade sets this relative position's counter to
     * FADE_TICKS, so a repeated dispel for a cell that is already fading restarts its fade.
     */
    public static void handleDispel(ProjectionDispelPayload payload, IPayloadContext ctx) {
        // Kick off the fade-out; the renderer interpolates alpha to 0 over
        // FADE_TICKS and the position is marked dispelled once the counter hits zero.
        ctx.enqueueWork(() -> ClientGhostProjections.instance()
                .beginFade(payload.projectionId(), payload.relativePos()));
    }

    public static void handleClear(ProjectionClearPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // An empty id means every projection and every pending fade is dropped. A present id
            // removes only that projection and its fades.
            if (payload.projectionId().isPresent()) {
                ClientGhostProjections.instance().removeProjection(payload.projectionId().get());
            } else {
                ClientGhostProjections.instance().clear();
            }
        });
    }

    /**
     * Forwards the corner position and its lifetime in milliseconds to the sketchbook renderer.
     */
    public static void handleSketchbookCorner(
            SketchbookCornerSyncPayload payload,
            IPayloadContext ctx) {
        ctx.enqueueWork(() -> SketchbookCornerRenderer.mark(
                payload.pos(), payload.ttlMillis()));
    }

    public static void handleMeasuringTapeMarker(
            MeasuringTapeMarkerSyncPayload payload,
            IPayloadContext ctx) {
        // Hands both tape endpoints and their lifetime to the line renderer as a single marker.
        ctx.enqueueWork(() -> MeasuringTapeLineRenderer.mark(
                payload.pointA(), payload.pointB(), payload.ttlMillis()));
    }

    public static void handleBlueprintEnumerationResponse(
            BlueprintEnumerationResponsePayload payload,
            IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen s = Minecraft.getInstance().screen;
            // The chooser screen takes priority. Returning here keeps the same entries from also
            // reaching a notepad picker.
            if (s instanceof BlueprintChooserScreen c) {
                c.receiveBlueprints(payload.entries());
                return;
            }
            // Fan out to the notepad multiblock picker if it's the one waiting on a response.
            if (s instanceof NotepadScreen notepad) {
                MultiblockBlueprintPickerDialog picker =
                        notepad.currentDialogIf(MultiblockBlueprintPickerDialog.class);
                // The picker is null when the notepad has no dialog open or has a dialog of
                // another type. In that case, and when neither screen is open, the response is
                // dropped.
                if (picker != null) {
                    picker.receiveNoteHashEntries(payload.entries());
                }
            }
        });
    }
}
