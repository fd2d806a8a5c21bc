/*
 * Carries one player's walkthrough progress from server to client. sendTo reads the player's
 * progress attachment, copies each phase's checked steps and collapsed sections into new maps of
 * lists, and wraps them with the focused phase and active tab in this record. STREAM_CODEC writes
 * the four fields in declaration order, and decoding rebuilds both maps as HashMaps.
 */
package com.sylenix.dev.network;

import com.sylenix.dev.tablet.PlayerWalkthroughProgress;
import com.sylenix.dev.tablet.SylenixDevAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** S→C snapshot of a player's walkthrough progress (an empty focused phase id means none). */
public record ProgressSyncPayload(String focusedPhaseId,
                                  Map<String, List<String>> checkedSteps,
                                  Map<String, List<String>> collapsedSections,
                                  String activeTabId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ProgressSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:walkthrough_progress_sync"));

    /**
     * composite hands the decoded values to ProgressSyncPayload::new by position, so the codec
     * pairs here must stay in the same order as the record's components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ProgressSyncPayload::focusedPhaseId,
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())),
            ProgressSyncPayload::checkedSteps,
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())),
            ProgressSyncPayload::collapsedSections,
            ByteBufCodecs.STRING_UTF8, ProgressSyncPayload::activeTabId,
            ProgressSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Sends the player's current walkthrough progress to their client. */
    public static void sendTo(ServerPlayer sp) {
        PlayerWalkthroughProgress prog = SylenixDevAttachments.get(sp);
        Map<String, List<String>> checked = new HashMap<>();
        // Each phase's entries are copied into a new ArrayList, so the payload holds List values
        // of its own, built at send time, for the list codec to write.
        prog.checkedStepsView().forEach((phase, steps) -> checked.put(phase, new ArrayList<>(steps)));
        Map<String, List<String>> collapsed = new HashMap<>();
        prog.collapsedSectionsView().forEach((phase, sections) -> collapsed.put(phase, new ArrayList<>(sections)));
        // An absent focused phase is sent as the empty string, since the STRING_UTF8 codec has no
        // null form.
        PacketDistributor.sendToPlayer(sp, new ProgressSyncPayload(prog.focusedPhaseId().orElse(""),
                checked, collapsed, prog.activeTabId()));
    }
}
