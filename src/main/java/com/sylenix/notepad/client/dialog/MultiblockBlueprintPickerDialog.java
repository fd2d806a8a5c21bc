/*
 * Lets the user pick a blueprint, either a registered multiblock pattern or a note-hash blueprint,
 * and hands the chosen BlueprintRef to a confirm callback. The constructor snapshots pattern ids
 * and asks the server for note-hash entries, and receiveNoteHashEntries fills that section when
 * the reply arrives. Each render call rebuilds one flat row list, draws a scrolled window of up to
 * eight rows, and records clickable rectangles in hitRects and rowRects. mouseClicked reads only
 * those rectangles, so clicks act on what the last frame drew. Scrolling clamps the lower bound
 * itself and leaves the upper bound to the next render.
 */
package com.sylenix.notepad.client.dialog;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.blueprint.BlueprintRef;
import com.sylenix.construction.network.BlueprintEnumerationResponsePayload;
import com.sylenix.construction.network.NotepadBlueprintEnumerationRequestPayload;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;

/**
 * Multiblock blueprint picker. Two sections: (1) registered multiblock patterns (category =
 * {@link BlueprintRef.Pattern}), (2) note-hash blueprints (category = {@link BlueprintRef.NoteHash}).
 *
 * <p>Pattern list is built from {@link com.sylenix.multiblock.pattern.MultiblockPatternRegistry}
 * on construction. Note-hash list is requested from the server through
 * {@link NotepadBlueprintEnumerationRequestPayload}.
 *
 * <p>The chosen {@link BlueprintRef} of either kind is passed to the confirm callback.
 */
public final class MultiblockBlueprintPickerDialog extends NotepadDialog {

    private static final int LIST_ROW_H = 14;
    private static final int VISIBLE_ROWS = 8;
    private static final int SECTION_HEADER_H = 12;

    /**
     * Called once with the picked ref just before the dialog marks itself closed; cancelling never
     * calls it.
     */
    private final Consumer<BlueprintRef> onConfirm;
    private final List<Identifier> patternEntries;
    private final List<NoteHashRow> noteHashEntries = new ArrayList<>();
    /**
     * Separates "no reply yet" from "reply with zero entries", so the note-hash section can show
     * either a loading label or an empty label.
     */
    private boolean noteHashLoaded = false;
    /**
     * Index into the flat row list of the first visible row, counting headers and placeholders as
     * rows.
     */
    private int scrollIndex = 0;
    /**
     * Cleared and refilled by every render, so both lists always match the last frame drawn.
     */
    private final List<Rect> hitRects = new ArrayList<>();
    private final List<RowRect> rowRects = new ArrayList<>();

    /**
     * Kinds of rows in the flat list rebuilt every frame. Section headers, placeholder labels and
     * pickable entries are interleaved so scroll indexing is linear.
     */
    private enum RowKind { HEADER, EMPTY, PATTERN, NOTEHASH }

    /**
     * Only the field that matches kind is set: patternId for PATTERN, noteHash for NOTEHASH, and
     * both are null for headers and placeholders.
     */
    private static final class RowRender {
        final RowKind kind;
        final Component label;
        final Identifier patternId;
        final NoteHashRow noteHash;

        private RowRender(RowKind k, Component l, Identifier id, NoteHashRow nh) {
            this.kind = k; this.label = l; this.patternId = id; this.noteHash = nh;
        }
        static RowRender header(Component l) { return new RowRender(RowKind.HEADER, l, null, null); }
        static RowRender empty(Component l) { return new RowRender(RowKind.EMPTY, l, null, null); }
        static RowRender pattern(Identifier id) { return new RowRender(RowKind.PATTERN, Component.literal(id.toString()), id, null); }
        static RowRender noteHash(NoteHashRow n) { return new RowRender(RowKind.NOTEHASH, Component.literal(n.label), null, n); }
    }

    /**
     * Bounds are half-open, so a point on the right or bottom edge falls outside.
     */
    private record Rect(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    private record RowRect(int x, int y, int w, int h, BlueprintRef ref, String label) {
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    public MultiblockBlueprintPickerDialog(Consumer<BlueprintRef> onConfirm) {
        this.onConfirm = onConfirm;
        this.patternEntries = new ArrayList<>(MultiblockPatternRegistry.INSTANCE.ids());
        // Sorting by string form gives a stable alphabetical order, independent of the registry's
        // iteration order.
        this.patternEntries.sort((a, b) -> a.toString().compareTo(b.toString()));
        // Request note-hash enumeration eagerly.
        ClientPacketListener conn =
                Minecraft.getInstance().getConnection();
        // With no connection no request is sent, and the section shows the loading label until
        // entries are delivered some other way.
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(NotepadBlueprintEnumerationRequestPayload.INSTANCE));
        }
    }

    /** Receives the note-hash enumeration response. */
    public void receiveNoteHashEntries(List<BlueprintEnumerationResponsePayload.Entry> entries) {
        // Clearing first means a repeated response replaces the rows instead of adding duplicates.
        noteHashEntries.clear();
        for (BlueprintEnumerationResponsePayload.Entry e : entries) {
            BlueprintData d = e.data();
            // An entry with no title is listed under its source label.
            String name = d.metadata().title().orElse(e.sourceLabel());
            noteHashEntries.add(new NoteHashRow(d.contentHash(), name, d.blocks().size()));
        }
        noteHashLoaded = true;
    }

    @Override
    public void render(GuiGraphicsExtractor gfx, Font font, int frameLeft, int frameTop, int frameW, int frameH, int mouseX, int mouseY) {
        hitRects.clear();
        rowRects.clear();

        // The box is 20 pixels narrower than the frame on each side, so a 300-wide frame gives
        // boxW 260 at frameLeft + 20, and it is centred vertically at a fixed height of 176.
        int boxW = frameW - 40;
        int boxH = 176;
        int boxX = frameLeft + (frameW - boxW) / 2;
        int boxY = frameTop + (frameH - boxH) / 2;

        gfx.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xB0000000);
        gfx.fill(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, 0xFF140A04);
        gfx.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFFF3E9D2);
        gfx.outline(boxX, boxY, boxW, boxH, 0xFFBFA672);

        Component title = Component.translatable("sylenix.notepad.picker.multiblock.title");
        int titleW = font.width(title);
        gfx.text(font, title, boxX + (boxW - titleW) / 2, boxY + 8, 0xFF1B1008, false);

        int listX = boxX + 8;
        int listY = boxY + 28;
        int listW = boxW - 16;

        // Flatten all rows.
        List<RowRender> rows = new ArrayList<>();
        rows.add(RowRender.header(Component.translatable("sylenix.notepad.picker.multiblock.section.patterns")));
        if (patternEntries.isEmpty()) {
            rows.add(RowRender.empty(Component.translatable("sylenix.notepad.picker.multiblock.empty")));
        } else {
            for (Identifier id : patternEntries) rows.add(RowRender.pattern(id));
        }
        rows.add(RowRender.header(Component.translatable("sylenix.notepad.picker.multiblock.section.notehash")));
        // Each section always gets its header, followed by either a placeholder row or one row per
        // entry.
        if (!noteHashLoaded) {
            rows.add(RowRender.empty(Component.translatable("sylenix.notepad.picker.multiblock.loading")));
        } else if (noteHashEntries.isEmpty()) {
            rows.add(RowRender.empty(Component.translatable("sylenix.notepad.picker.multiblock.notehash.empty")));
        } else {
            for (NoteHashRow nh : noteHashEntries) rows.add(RowRender.noteHash(nh));
        }

        int totalRows = rows.size();
        // For example, 3 patterns and 5 loaded note hashes give 1 + 3 + 1 + 5 = 10 rows, so
        // maxScroll is 2 and at most rows 2 to 9 are drawn.
        int maxScroll = Math.max(0, totalRows - VISIBLE_ROWS);
        if (scrollIndex > maxScroll) scrollIndex = maxScroll;
        int end = Math.min(totalRows, scrollIndex + VISIBLE_ROWS);

        for (int i = scrollIndex; i < end; i++) {
            int row = i - scrollIndex;
            // Row positions are relative to the window, so the first visible row always sits at
            // listY whatever scrollIndex is.
            int rowY = listY + row * LIST_ROW_H;
            RowRender r = rows.get(i);
            renderRow(gfx, font, r, listX, rowY, listW, mouseX, mouseY);
        }

        // Cancel button.
        Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
        int btnH = font.lineHeight + 6;
        int cancelW = font.width(cancel) + 12;
        int btnY = boxY + boxH - 8 - btnH;
        int cancelX = boxX + boxW - 8 - cancelW;
        gfx.fill(cancelX, btnY, cancelX + cancelW, btnY + btnH, 0xFFD4BC82);
        gfx.outline(cancelX, btnY, cancelW, btnH, 0xFFBFA672);
        gfx.text(font, cancel, cancelX + 6, btnY + 4, 0xFF3A2918, false);
        // Registered after the rows, but mouseClicked checks hitRects before rowRects, so the
        // cancel button wins any overlap.
        hitRects.add(new Rect(cancelX, btnY, cancelW, btnH, this::markClosed));
    }

    private void renderRow(GuiGraphicsExtractor gfx, Font font, RowRender r, int listX, int rowY, int listW, int mouseX, int mouseY) {
        // Only PATTERN and NOTEHASH rows add a RowRect, so headers and placeholders can't be
        // clicked.
        switch (r.kind) {
            case HEADER -> {
                gfx.text(font, r.label, listX + 2, rowY + 3, 0xFFB96A28, false);
            }
            case EMPTY -> {
                gfx.text(font, r.label, listX + 8, rowY + 3, 0xFFA89066, false);
            }
            case PATTERN -> {
                // The hover and hit height is LIST_ROW_H - 1 = 13, which leaves a one-pixel gap
                // between adjacent rows that belongs to neither.
                boolean hover = mouseX >= listX && mouseX < listX + listW
                        && mouseY >= rowY && mouseY < rowY + LIST_ROW_H - 1;
                if (hover) gfx.fill(listX, rowY, listX + listW, rowY + LIST_ROW_H - 1, 0xFFD8C394);
                gfx.text(font, Component.literal(r.patternId.toString()), listX + 8, rowY + 3, 0xFF231510, false);
                rowRects.add(new RowRect(listX, rowY, listW, LIST_ROW_H - 1, new BlueprintRef.Pattern(r.patternId), r.patternId.toString()));
            }
            case NOTEHASH -> {
                boolean hover = mouseX >= listX && mouseX < listX + listW
                        && mouseY >= rowY && mouseY < rowY + LIST_ROW_H - 1;
                if (hover) gfx.fill(listX, rowY, listX + listW, rowY + LIST_ROW_H - 1, 0xFFD8C394);
                // Shows the block count after the name, so "Tower" with 42 blocks reads "Tower
                // (42)".
                String suffix = " (" + r.noteHash.blockCount + ")";
                gfx.text(font, Component.literal(r.noteHash.label + suffix), listX + 8, rowY + 3, 0xFF231510, false);
                // The ref carries both the content hash and the displayed label, and the label is
                // also kept separately on the RowRect.
                rowRects.add(new RowRect(listX, rowY, listW, LIST_ROW_H - 1, new BlueprintRef.NoteHash(r.noteHash.contentHash, r.noteHash.label), r.noteHash.label));
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        // Only button 0 is handled; other buttons return false so the caller can route them
        // elsewhere.
        if (event.button() != 0) return false;
        int mx = (int) event.x();
        int my = (int) event.y();
        for (Rect r : hitRects) if (r.contains(mx, my)) { r.action().run(); return true; }
        // Confirms before closing, so the callback runs while the dialog is still open.
        for (RowRect r : rowRects) if (r.contains(mx, my)) { onConfirm.accept(r.ref()); markClosed(); return true; }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) {
            int prev = scrollIndex;
            // Positive scrollY moves toward the top of the list; one notch moves one row
            // regardless of its size.
            scrollIndex += scrollY > 0 ? -1 : 1;
            if (scrollIndex < 0) scrollIndex = 0;
            // May report a change past the end of the list, which render then pulls back to
            // maxScroll.
            return scrollIndex != prev;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 256 closes the dialog without calling onConfirm, the same as the cancel button.
        if (event.key() == 256) { markClosed(); return true; }
        return false;
    }

    /**
     * contentHash and label are copied into BlueprintRef.NoteHash on click, and blockCount is used
     * only for display.
     */
    private record NoteHashRow(int contentHash, String label, int blockCount) {}
}
