/*
 * Sends the whole parsed walkthrough document from server to client in one packet. write walks the
 * tree depth first: source path, modification time, phase count, then each phase's id, title and
 * section count, each section's id, title and step count, and each step's five fields. read
 * consumes the same sequence to rebuild new records. The two methods must stay in exact step,
 * because any field added, removed or reordered in one but not the other desynchronises every
 * later read.
 */
package com.sylenix.dev.network;

import com.sylenix.dev.tablet.ParsedSection;
import com.sylenix.dev.tablet.ParsedStep;
import com.sylenix.dev.tablet.WalkthroughDocument;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C full snapshot of the parsed walkthrough document.
 *
 * <p>Custom {@link StreamCodec} (not record composite) because
 * {@link WalkthroughDocument} contains {@link ParsedSection} and
 * {@link ParsedStep} records that also need wire serialisation.
 */
public record WalkthroughDocSyncPayload(WalkthroughDocument doc) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WalkthroughDocSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:walkthrough_doc_sync"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WalkthroughDocSyncPayload> STREAM_CODEC =
            StreamCodec.of(WalkthroughDocSyncPayload::write, WalkthroughDocSyncPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf buf, WalkthroughDocSyncPayload p) {
        // writeUtf with no limit uses the buffer's default maximum string length, and a longer
        // string fails to encode instead of being truncated.
        buf.writeUtf(p.doc.sourcePath());
        buf.writeLong(p.doc.lastModified());
        // Each list is preceded by its size as a VarInt, which is how read knows how many entries
        // follow; an empty list writes just a zero.
        buf.writeVarInt(p.doc.phases().size());
        for (WalkthroughDocument.PhaseEntry ph : p.doc.phases()) {
            buf.writeUtf(ph.phaseId());
            buf.writeUtf(ph.title());
            buf.writeVarInt(ph.sections().size());
            for (ParsedSection s : ph.sections()) {
                buf.writeUtf(s.sectionId());
                buf.writeUtf(s.title());
                buf.writeVarInt(s.steps().size());
                for (ParsedStep st : s.steps()) {
                    // The step writes its own sectionId separately from the enclosing section's
                    // id, so the two can differ on the wire without being reconciled.
                    buf.writeUtf(st.sectionId());
                    buf.writeUtf(st.stepId());
                    buf.writeUtf(st.headline());
                    buf.writeUtf(st.body());
                    buf.writeBoolean(st.srcChecked());
                }
            }
        }
    }

    private static WalkthroughDocSyncPayload read(RegistryFriendlyByteBuf buf) {
        String src = buf.readUtf();
        long mtime = buf.readLong();
        int nP = buf.readVarInt();
        // Each list is presized from the count read off the wire.
        List<WalkthroughDocument.PhaseEntry> phases = new ArrayList<>(nP);
        for (int i = 0; i < nP; i++) {
            String pid = buf.readUtf();
            String pt  = buf.readUtf();
            int nS = buf.readVarInt();
            List<ParsedSection> sections = new ArrayList<>(nS);
            for (int j = 0; j < nS; j++) {
                String sid = buf.readUtf();
                String stitle = buf.readUtf();
                int nSt = buf.readVarInt();
                List<ParsedStep> steps = new ArrayList<>(nSt);
                for (int k = 0; k < nSt; k++) {
                    // Java evaluates constructor arguments left to right, so the four readUtf
                    // calls fill sectionId, stepId, headline and body in the order write emitted
                    // them.
                    steps.add(new ParsedStep(
                            buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                            buf.readBoolean()));
                }
                sections.add(new ParsedSection(sid, stitle, steps));
            }
            phases.add(new WalkthroughDocument.PhaseEntry(pid, pt, sections));
        }
        // The document is rebuilt with fresh lists, so the client never shares objects with the
        // server's instance.
        return new WalkthroughDocSyncPayload(new WalkthroughDocument(src, mtime, phases));
    }
}
