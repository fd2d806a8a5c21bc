package com.sylenix.notepad.client;

import com.sylenix.notepad.NotepadItem;
import com.sylenix.notepad.client.dialog.NotepadDialog;
import com.sylenix.notepad.client.dialog.RecipePickerDialog;
import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.notepad.network.NotepadUpdatePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Notepad screen: a fixed-size frame listing the notepad's entries, with a toolbar for
 * adding text, gather, craft, break, kill, locate and multiblock entries.
 *
 * <p>Build entries show their ingredient slots as a nested, expandable list. Entries are
 * written back to the stack and sent to the server when the screen closes.
 */
public final class NotepadScreen extends Screen {
    /** Fixed screen dimensions. */
    private static final int WIDTH = 280;
    private static final int HEIGHT = 220;
    private static final int LIST_TOP_OFFSET = 28;
    private static final int LIST_BOTTOM_OFFSET = 48;
    private static final int ROW_H = 14;
    private static final int ROW_PAD_X = 6;
    private static final int DELETE_BTN_W = 10;
    /** Up/down reorder arrow width. */
    private static final int REORDER_BTN_W = 9;

    private final ItemStack stack;
    private final InteractionHand hand;
    private final List<NotepadEntry> entries;

    /** Cached layout coordinates (set in init). */
    private int frameLeft;
    private int frameTop;

    /** Per-row hit-zones for the click handler (computed each frame). */
    private final List<RowHit> rowHits = new ArrayList<>();
    private final List<RowHit> toolbarHits = new ArrayList<>();
    private int scroll = 0;

    /** Currently-open dialog. Null when the main view is showing. */
    @Nullable private NotepadDialog currentDialog;

    /** Deepest slot path that may still be expanded. */
    private static final int MAX_EXPANSION_DEPTH = 5;

    /** Clickable rectangle with the action it triggers. */
    private record RowHit(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) {
            // Half-open bounds: the right and bottom edges are outside, so adjacent hit zones
            // never both match.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public NotepadScreen(net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
        super(net.minecraft.network.chat.Component.translatable("item.sylenix.notepad"));
        this.stack = stack;
        this.hand = hand;
        // Working copy. The stack itself is not changed until onClose writes it back.
        this.entries = new ArrayList<>(NotepadItem.getEntries(stack));
        // Ask the server to push the full recipe list for the recipe pickers.
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                net.minecraft.client.Minecraft.getInstance().getConnection();
        // When there is no connection, the recipe request is simply not sent.
        if (conn != null) {
            conn.send(new net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket(
                    com.sylenix.notepad.network.RequestAllRecipesPayload.INSTANCE));
        }
    }

    @Override
    protected void init() {
        super.init();
        // The frame is centred. In a window narrower than 280 px, frameLeft goes negative.
        this.frameLeft = (this.width - WIDTH) / 2;
        this.frameTop = (this.height - HEIGHT) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Open {@code next} as the current dialog. Does nothing while another dialog
     * is still open.
     */
    private void openDialog(NotepadDialog next) {
        // A dialog that reports closed but has not been cleaned up yet has its widgets removed
        // here first. Because of this, a dialog's callback can open a follow-up dialog (craft →
        // build entry, pick → count input). The chain only works if the calling dialog already
        // reports isClosed() when the callback runs; otherwise the call below returns without
        // opening anything.
        if (currentDialog != null) {
            if (!currentDialog.isClosed()) return;
            currentDialog.onClose(this::removeWidget);
            currentDialog = null;
            // Clears focus so keyboard input no longer goes to a widget that was just removed.
            setFocused((net.minecraft.client.gui.components.AbstractWidget) null);
        }
        this.currentDialog = next;
        next.onOpen(this::addRenderableWidget);
        net.minecraft.client.gui.components.AbstractWidget focus = next.initialFocus();
        if (focus != null) {
            setFocused(focus);
        }
    }

    /**
     * Remove a finished dialog's widgets and clear it.
     */
    private void maybeCloseDialog() {
        if (currentDialog != null && currentDialog.isClosed()) {
            currentDialog.onClose(this::removeWidget);
            currentDialog = null;
            setFocused((net.minecraft.client.gui.components.AbstractWidget) null);
        }
    }

    /**
     * Helper that returns the dialog only when it's an instance of the
     * supplied class. Cuts the instanceof at the call site.
     *
     * @param type dialog class to match against
     * @return the current dialog cast to {@code T}, or null if no dialog is
     *     open, it is already closed, or it's a different dialog type
     */
    @Nullable
    public <T extends NotepadDialog> T currentDialogIf(Class<T> type) {
        // A dialog that reports closed but has not been cleaned up yet is treated as absent here.
        if (currentDialog != null && type.isInstance(currentDialog)
                && !currentDialog.isClosed()) {
            return type.cast(currentDialog);
        }
        return null;
    }

    /**
     * Drop target of the open dialog for JEI ingredients. Pure query — does NOT mutate.
     *
     * @return the dialog's drop target rect, or {@link Optional#empty()} when no dialog is open
     */
    public java.util.Optional<net.minecraft.client.renderer.Rect2i> activeJeiDropTarget() {
        if (currentDialog == null) return java.util.Optional.empty();
        return currentDialog.jeiDropTargetRect();
    }

    /**
     * Hand a stack picked in JEI to the open dialog, if any.
     *
     * @param stack the JEI-selected ItemStack
     */
    public void deliverJeiPick(net.minecraft.world.item.ItemStack stack) {
        if (currentDialog != null) {
            currentDialog.acceptJeiPick(stack);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Frame background.
        g.fill(frameLeft - 2, frameTop - 2, frameLeft + WIDTH + 2, frameTop + HEIGHT + 2, 0xFF140A04);
        g.fill(frameLeft, frameTop, frameLeft + WIDTH, frameTop + HEIGHT, 0xFFF3E9D2);
        g.outline(frameLeft, frameTop, WIDTH, HEIGHT, 0xFFBFA672);

        // Title — centered horizontally.
        net.minecraft.network.chat.Component title = this.getTitle();
        int titleW = this.font.width(title);
        g.text(this.font, title, frameLeft + (WIDTH - titleW) / 2, frameTop + 8, 0xFF1B1008, false);
        g.fill(frameLeft + 10, frameTop + 8 + font.lineHeight + 4, frameLeft + WIDTH - 10, frameTop + 8 + font.lineHeight + 5, 0xFFD4C094);

        // Entry list.
        renderEntryList(g);

        // Toolbar.
        renderToolbar(g);

        // Esc hint at the bottom.
        net.minecraft.network.chat.Component escHint =
                net.minecraft.network.chat.Component.translatable(
                        "sylenix.notepad.close_hint");
        int escW = this.font.width(escHint);
        g.text(this.font, escHint,
                frameLeft + (WIDTH - escW) / 2,
                frameTop + HEIGHT - 8 - font.lineHeight,
                0xFF7A6648, false);

        // Dialog overlay, if any.
        if (currentDialog != null) {
            currentDialog.render(g, this.font, frameLeft, frameTop, WIDTH, HEIGHT, mouseX, mouseY);
        }

        // Widgets, including any a dialog registered, are drawn here after the overlay, so they
        // appear on top of it.
        super.extractRenderState(g, mouseX, mouseY, delta);

        // Close any dialog that has finished its business after this frame.
        maybeCloseDialog();
    }

    // Toolbar

    private void renderToolbar(GuiGraphicsExtractor g) {
        toolbarHits.clear();
        // This is frameTop + 184, which is 12 px below the list bottom at frameTop + 172.
        int y = frameTop + HEIGHT - 36; // sits above the Esc hint
        // Faint divider above the toolbar (mirrors the title divider).
        g.fill(frameLeft + 10, y - 4, frameLeft + WIDTH - 10, y - 3, 0xFFD4C094);

        // Label keys are sylenix.notepad.button.<label>.
        String[] labels = {"text", "gather", "craft", "break", "kill", "locate", "multiblock"};
        // Must stay the same length and order as labels. A null action draws the button greyed out
        // and registers no hit.
        Runnable[] actions = new Runnable[]{
                this::openTextDialog,
                this::openGatherDialog,
                this::openCraftDialog,
                this::openBreakDialog,
                this::openKillDialog,
                this::openLocateDialog,
                this::openMultiblockBlueprintDialog
        };
        int btnX = frameLeft + 10;
        int btnY = y;
        int gap = 4;
        for (int i = 0; i < labels.length; i++) {
            net.minecraft.network.chat.Component t = net.minecraft.network.chat.Component.translatable(
                    "sylenix.notepad.button." + labels[i]);
            // Buttons are sized to their translated label plus 5 px padding on each side.
            int w = font.width(t) + 10;
            int h = font.lineHeight + 6;
            // A button that would cross the right margin (10 px inset) starts a new row, moved
            // down by the button height plus the gap.
            if (btnX + w > frameLeft + WIDTH - 10) {
                // Wrap to a second row if we run out of horizontal space.
                btnX = frameLeft + 10;
                btnY += h + gap;
            }
            boolean disabled = actions[i] == null;
            int bg = disabled ? 0xFFD8C394 : 0xFFD4BC82;
            int fg = disabled ? 0xFFA89066 : 0xFF3A2918;
            int border = disabled ? 0xFFD4C094 : 0xFFBFA672;
            g.fill(btnX, btnY, btnX + w, btnY + h, bg);
            g.outline(btnX, btnY, w, h, border);
            g.text(font, t, btnX + 5, btnY + 4, fg, false);
            if (!disabled) {
                Runnable a = actions[i];
                toolbarHits.add(new RowHit(btnX, btnY, w, h, a));
            }
            btnX += w + gap;
        }
    }

    // Toolbar handlers

    private void openTextDialog() {
        openDialog(new com.sylenix.notepad.client.dialog.TextEntryDialog(
                content -> entries.add(new com.sylenix.notepad.entry.TextEntry(content))));
    }

    private void openGatherDialog() {
        openDialog(new com.sylenix.notepad.client.dialog.ItemPickerDialog(
                "sylenix.notepad.picker.gather.title",
                item -> afterItemPick(item, "pickup", com.sylenix.quest.objective.PickupObjective::new)));
    }

    private void openCraftDialog() {
        openDialog(new com.sylenix.notepad.client.dialog.RecipePickerDialog(recipe ->
                openDialog(new com.sylenix.notepad.client.dialog.BuildEntryDialog(recipe, entries::add))));
    }

    private void openBreakDialog() {
        // Break picks items vs blocks — we map to a same-id Identifier
        // (e.g. picking iron_ore stands in for block iron_ore).
        openDialog(new com.sylenix.notepad.client.dialog.ItemPickerDialog(
                "sylenix.notepad.picker.break.title",
                item -> {
                    net.minecraft.resources.Identifier id =
                            net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
                    afterBlockPick(id, item);
                }));
    }

    private void openKillDialog() {
        openDialog(new com.sylenix.notepad.client.dialog.EntityPickerDialog(
                "sylenix.notepad.picker.kill.title",
                this::afterEntityPick));
    }

    /**
     * "+ Locate" — send an OpenLocatePayload to the server, then close the notepad.
     */
    private void openLocateDialog() {
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                net.minecraft.client.Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket(
                    new com.sylenix.notepad.locate.OpenLocatePayload()));
        }
        // Goes through onClose so the current entries are written to the stack and sent to the
        // server before the screen closes.
        onClose();
    }

    @FunctionalInterface
    private interface ItemObjectiveCtor {
        com.sylenix.quest.objective.Objective create(net.minecraft.resources.Identifier id, int target, String desc);
    }

    /** open count input → create the objective via {@code ctor} → append. */
    private void afterItemPick(net.minecraft.world.item.Item item, String category, ItemObjectiveCtor ctor) {
        net.minecraft.resources.Identifier id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        String label = new net.minecraft.world.item.ItemStack(item).getHoverName().getString();
        // Preamble shown above the count input.
        String preamble = net.minecraft.network.chat.Component.translatable(
                "sylenix.notepad.picker.count_preamble." + category, label).getString();
        // The count input starts at 1. The objective description comes from the autogen key for
        // the category, filled with the label and the chosen count.
        openDialog(new com.sylenix.notepad.client.dialog.CountInputDialog(
                "sylenix.notepad.count.title", preamble, 1,
                count -> {
                    String desc = autoDesc(category, label, count);
                    entries.add(new com.sylenix.notepad.entry.TrackedEntry(
                            ctor.create(id, count, desc), 0));
                }));
    }

    private void afterBlockPick(net.minecraft.resources.Identifier blockId, net.minecraft.world.item.Item pickedItem) {
        // The picked id comes from the item registry; log when it isn't also a
        // block id, since such an objective can never match. The entry is still added.
        if (!net.minecraft.core.registries.BuiltInRegistries.BLOCK.containsKey(blockId)) {
            com.sylenix.Sylenix.LOGGER.debug(
                    "Notepad break objective: '{}' is not a block id — objective will never match", blockId);
        }
        String label = new net.minecraft.world.item.ItemStack(pickedItem).getHoverName().getString();
        // Same preamble as afterItemPick, category="break".
        String preamble = net.minecraft.network.chat.Component.translatable(
                "sylenix.notepad.picker.count_preamble.break", label).getString();
        openDialog(new com.sylenix.notepad.client.dialog.CountInputDialog(
                "sylenix.notepad.count.title", preamble, 1,
                count -> {
                    String desc = autoDesc("break", label, count);
                    entries.add(new com.sylenix.notepad.entry.TrackedEntry(
                            new com.sylenix.quest.objective.BreakObjective(blockId, count, desc), 0));
                }));
    }

    private void afterEntityPick(net.minecraft.world.entity.EntityType<?> type) {
        net.minecraft.resources.Identifier id =
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String label = type.getDescription().getString();
        // Preamble before count.
        String preamble = net.minecraft.network.chat.Component.translatable(
                "sylenix.notepad.picker.count_preamble.kill", label).getString();
        openDialog(new com.sylenix.notepad.client.dialog.CountInputDialog(
                "sylenix.notepad.count.title", preamble, 1,
                count -> {
                    String desc = autoDesc("kill", label, count);
                    entries.add(new com.sylenix.notepad.entry.TrackedEntry(
                            new com.sylenix.quest.objective.KillMobObjective(id, count, desc), 0));
                }));
    }

    /** Auto-generate an objective description from the category, name and count. */
    private static String autoDesc(String category, String label, int count) {
        return net.minecraft.network.chat.Component.translatable(
                "sylenix.notepad.autogen." + category, label, count).getString();
    }

    // Entry list rendering

    private void renderEntryList(GuiGraphicsExtractor g) {
        rowHits.clear();
        int listX = frameLeft + ROW_PAD_X;
        int listW = WIDTH - ROW_PAD_X * 2;
        int listTop = frameTop + LIST_TOP_OFFSET;
        int listBot = frameTop + HEIGHT - LIST_BOTTOM_OFFSET;

        if (entries.isEmpty()) {
            net.minecraft.network.chat.Component hint =
                    net.minecraft.network.chat.Component.translatable(
                            "sylenix.notepad.empty");
            int hW = this.font.width(hint);
            g.text(this.font, hint,
                    frameLeft + (WIDTH - hW) / 2,
                    listTop + (listBot - listTop) / 2 - font.lineHeight / 2,
                    0xFF7A6648, false);
            return;
        }

        // Walk the entries, drawing a row for each one (plus nested slots for
        // any BuildEntry). y starts at listTop - scroll. Variable row
        // height for BuildEntry — base row + 1 sub-line per slot.
        g.enableScissor(listX, listTop, listX + listW, listBot);
        // y must still advance through rows above the window, because scroll offsets the first row
        // rather than skipping entries.
        int y = listTop - scroll;
        for (int i = 0; i < entries.size(); i++) {
            NotepadEntry e = entries.get(i);
            int rowHeight = entryHeight(e);
            // A row is drawn if any part of it overlaps the list window; the scissor clips the
            // parts outside. Rows that are skipped add no hit zones, so they cannot be clicked.
            if (y + rowHeight >= listTop && y <= listBot) {
                renderRow(g, e, i, listX, y, listW);
            }
            y += rowHeight;
        }
        g.disableScissor();
    }

    /** Compute the rendered height of an entry — BuildEntry adds a line per (nested) slot. */
    private int entryHeight(NotepadEntry e) {
        if (e instanceof com.sylenix.notepad.entry.BuildEntry b) {
            return ROW_H + slotsHeight(b.slots());
        }
        return ROW_H;
    }

    /** Recursive slot height — accounts for nested expansion. */
    private int slotsHeight(List<com.sylenix.notepad.entry.IngredientSlot> slots) {
        int h = 0;
        for (var s : slots) {
            // Each slot line must have the same height as lineH in renderSlotsRecursive. If the
            // two differ, row stacking, hit boxes and the scroll limit all drift apart. With a 9
            // px font, a BuildEntry with three unexpanded slots is 14 + 3 * 10 = 44 px.
            h += font.lineHeight + 1;
            if (s.expansion().isPresent()) {
                h += slotsHeight(s.expansion().get().slots());
            }
        }
        return h;
    }

    private void renderRow(GuiGraphicsExtractor g, NotepadEntry e, int index, int x, int y, int w) {
        // Subtle alternating background for legibility.
        if ((index & 1) == 1) {
            g.fill(x, y, x + w, y + ROW_H, 0xFFD8C394);
        }

        // Try to render a per-entry icon. MultiblockBlueprintEntry gets the
        // multiblock's controller icon resolved from MultiblockControllerRegistry so
        // players can visually identify which building this entry refers to. Other
        // entries fall back to the text badge.
        boolean iconRendered = false;
        if (e instanceof com.sylenix.notepad.entry.MultiblockBlueprintEntry mbe
                && mbe.ref() instanceof com.sylenix.construction.blueprint.BlueprintRef.Pattern pat) {
            java.util.Optional<net.minecraft.world.level.block.Block> ctrl =
                    com.sylenix.multiblock.pattern.MultiblockControllerRegistry
                            .controller(pat.multiblockId());
            if (ctrl.isPresent()) {
                net.minecraft.world.item.ItemStack icon =
                        new net.minecraft.world.item.ItemStack(ctrl.get().asItem());
                if (!icon.isEmpty()) {
                    // Item icons are 16 px tall, so the icon starts one pixel above the 14 px row.
                    g.item(icon, x + 1, y - 1);
                    iconRendered = true;
                }
            }
        }

        // Type badge on the left.
        String badge = switch (e) {
            case com.sylenix.notepad.entry.TextEntry t -> "Txt";
            case com.sylenix.notepad.entry.TrackedEntry t -> "Trk";
            case com.sylenix.notepad.entry.BuildEntry b -> "Bld";
            case com.sylenix.notepad.entry.InventoryLocateEntry l -> "Loc";
            case com.sylenix.notepad.entry.MultiblockBlueprintEntry mb -> "Mbk";
        };
        // When the icon is rendered, skip the text badge to keep the row compact —
        // the icon itself is the visual identity.
        if (!iconRendered) {
            g.text(font, net.minecraft.network.chat.Component.literal(badge), x + 2, y + 3, 0xFF8F4E18, false);
        }

        // Entry-specific label, to the right of the badge. For BuildEntry the
        // slot sub-list starts on the line below.
        int titleX = x + 2 + font.width("Txt") + 6;

        // Delete button on the far right.
        int dx = x + w - DELETE_BTN_W;
        net.minecraft.network.chat.Component delLabel = net.minecraft.network.chat.Component.literal("✗");
        g.text(font, delLabel, dx + 2, y + 3, 0xFFA8281A, false);
        // The lambda captures the index from this frame. rowHits is rebuilt on every render and
        // the click loop returns after the first hit, so a stale index is never used after the
        // list changes.
        rowHits.add(new RowHit(dx, y, DELETE_BTN_W, ROW_H, () -> removeAt(index)));

        // Down-arrow (move row index → index+1) and up-arrow (move row
        // index → index-1). Disabled arrows render greyed out but no rowHit
        // is added so the click no-ops.
        int downX = dx - REORDER_BTN_W;
        boolean canDown = index < entries.size() - 1;
        g.text(font, net.minecraft.network.chat.Component.literal("↓"),
                downX + 1, y + 3, canDown ? 0xFF231510 : 0xFFA89066, false);
        if (canDown) {
            rowHits.add(new RowHit(downX, y, REORDER_BTN_W, ROW_H, () -> swap(index, index + 1)));
        }
        int upX = downX - REORDER_BTN_W;
        boolean canUp = index > 0;
        g.text(font, net.minecraft.network.chat.Component.literal("↑"),
                upX + 1, y + 3, canUp ? 0xFF231510 : 0xFFA89066, false);
        if (canUp) {
            rowHits.add(new RowHit(upX, y, REORDER_BTN_W, ROW_H, () -> swap(index, index - 1)));
        }
        // rightLimit shrinks from the right as controls are placed. With w = 268: delete at x+258,
        // down arrow at x+249, up arrow at x+240, text limit x+236. A ghost button moves the limit
        // to x+225.
        int rightLimit = upX - 4; // stop text drawing short of the arrows

        // For every MultiblockBlueprintEntry, draw a small open-ghost button
        // left of the up-arrow. Click sends OpenGhostFromNotepadPayload to the
        // server. No-op for non-multiblock rows.
        if (e instanceof com.sylenix.notepad.entry.MultiblockBlueprintEntry mbe) {
            int ghostBtnW = 9;
            int goX = upX - ghostBtnW - 2;
            net.minecraft.network.chat.Component ghostLabel =
                    net.minecraft.network.chat.Component.literal("◆"); // ◆ open in-world ghost
            g.text(font, ghostLabel, goX + 1, y + 3, 0xFFB96A28, false);
            rowHits.add(new RowHit(goX, y, ghostBtnW, ROW_H,
                    () -> sendOpenGhost(mbe.ref())));
            rightLimit = goX - 4;
        }

        // Progress / target + title.
        int progressVal;
        int targetVal;
        if (e instanceof com.sylenix.notepad.entry.BuildEntry be) {
            progressVal = be.outputProgress();
            targetVal = be.desiredOutputCount();
        } else {
            progressVal = e.progress();
            targetVal = e.target();
        }
        // Entries with a zero target show no counter. The counter changes colour once progress
        // reaches the target.
        if (targetVal > 0) {
            String progressStr = progressVal + "/" + targetVal;
            int pW = font.width(progressStr);
            g.text(font, net.minecraft.network.chat.Component.literal(progressStr),
                    rightLimit - pW, y + 3, progressVal >= targetVal ? 0xFFB96A28 : 0xFF7A6648, false);
            rightLimit -= pW + 8;
        }
        net.minecraft.network.chat.Component title = titleFor(e);
        int titleMax = rightLimit - titleX;
        net.minecraft.network.chat.Component trimmed = truncate(title, titleMax);
        g.text(font, trimmed, titleX, y + 3, 0xFF231510, false);

        // Recursive nested sub-tree for BuildEntry.
        // Chevrons (▼/▶) drawn per slot; clicking toggles expansion which
        // attaches a sub-BuildEntry up to MAX_EXPANSION_DEPTH.
        if (e instanceof com.sylenix.notepad.entry.BuildEntry be && !be.slots().isEmpty()) {
            renderSlotsRecursive(g, be.slots(), index, new ArrayList<>(),
                    titleX, y + ROW_H, rightLimit);
        }
    }

    /**
     * Recursively render every slot of {@code slots}
     * with chevrons. {@code parentPath} is the index path to the slot list
     * being rendered (e.g. {@code [0, 2]} = slot 0's expansion's slot 2);
     * empty for the root entry's slots.
     *
     * @return y after the last rendered row, so the parent can stack siblings.
     */
    private int renderSlotsRecursive(GuiGraphicsExtractor g,
                                     List<com.sylenix.notepad.entry.IngredientSlot> slots,
                                     int rootEntryIndex,
                                     List<Integer> parentPath,
                                     int baseX,
                                     int y,
                                     int rightLimit) {
        int lineH = font.lineHeight + 1;
        for (int i = 0; i < slots.size(); i++) {
            var slot = slots.get(i);
            int depth = parentPath.size();
            // Each nesting level indents 8 px. The count column stays right-aligned at rightLimit
            // whatever the depth.
            int indent = baseX + depth * 8;

            // Chevron — clicking toggles the slot's expansion.
            boolean expanded = slot.expansion().isPresent();
            String chev = expanded ? "▼" : "▶";
            int chevColor = 0xFF7A6648;
            g.text(font, net.minecraft.network.chat.Component.literal(chev),
                    indent, y, chevColor, false);
            int chevW = font.width(chev);
            // Toggle rowHit covering chevron + tiny gap.
            List<Integer> pathHere = new ArrayList<>(parentPath);
            pathHere.add(i);
            int captured = rootEntryIndex;
            rowHits.add(new RowHit(indent - 1, y - 1, chevW + 4, font.lineHeight + 2,
                    () -> onToggleExpansion(captured, pathHere)));

            // Slot label: ingredient's first stack name + counter / required.
            int nameX = indent + chevW + 3;
            net.minecraft.world.item.ItemStack preview = previewStack(slot.ingredient());
            String name = preview.isEmpty() ? "?" : preview.getHoverName().getString();
            String countStr = slot.counter() + " / " + slot.required();
            int countW = font.width(countStr);
            int nameColor = slot.counter() >= slot.required() ? 0xFFB96A28 : 0xFF7A6648;
            // This is a character limit, not a pixel limit, and it shrinks by 4 per depth level.
            // Depth 0 allows 32 characters, depth 3 allows 20, and depth 6 or deeper allows 8. A
            // 40-character name at depth 0 becomes 31 characters plus "…".
            int maxName = Math.max(8, 32 - depth * 4);
            String trimmedName = name.length() > maxName
                    ? name.substring(0, maxName - 1) + "…" : name;
            g.text(font, net.minecraft.network.chat.Component.literal(trimmedName),
                    nameX, y, nameColor, false);
            g.text(font, net.minecraft.network.chat.Component.literal(countStr),
                    rightLimit - countW, y, nameColor, false);
            y += lineH;

            // Recurse into expansion if present.
            if (expanded) {
                y = renderSlotsRecursive(g, slot.expansion().get().slots(),
                        rootEntryIndex, pathHere, baseX, y, rightLimit);
            }
        }
        return y;
    }

    /**
     * Clicking a chevron either:
     * <ul>
     *   <li>If already expanded: collapse the sub-tree (sets expansion=Optional.empty()).</li>
     *   <li>Else if the path is deeper than {@code MAX_EXPANSION_DEPTH}: action-bar warning.</li>
     *   <li>Else if a single recipe producing the ingredient exists: build a sub-BuildEntry
     *       inline and attach to the slot's {@code expansion}.</li>
     *   <li>Else if multiple candidates: open the {@link RecipePickerDialog} with
     *       those candidates — the picker's outcome triggers attachment.</li>
     *   <li>Else: surface an action-bar warning.</li>
     * </ul>
     */
    private void onToggleExpansion(int entryIndex, List<Integer> path) {
        if (entryIndex < 0 || entryIndex >= entries.size()) return;
        if (!(entries.get(entryIndex) instanceof com.sylenix.notepad.entry.BuildEntry root)) return;
        // Navigate the slot tree by path to find the slot at this depth.
        com.sylenix.notepad.entry.IngredientSlot slot = navigateSlot(root, path);
        if (slot == null) return;
        // The check is on the slot's current state, so the same chevron alternates between
        // expanding and collapsing.
        if (slot.expansion().isPresent()) {
            // Collapse.
            com.sylenix.notepad.entry.BuildEntry updated =
                    mutateBuildEntry(root, path, s -> s.withExpansion(Optional.empty()));
            entries.set(entryIndex, updated);
            return;
        }
        // Root slots have a path of size 1, so expansion is allowed for path sizes 1 through 5. A
        // click on a slot whose path has 6 indices is refused. Collapsing is checked above this,
        // so an over-deep slot can still be collapsed.
        if (path.size() > MAX_EXPANSION_DEPTH) {
            actionBar("sylenix.notepad.expand.max_depth",
                    net.minecraft.ChatFormatting.RED);
            return;
        }
        List<com.sylenix.notepad.recipe.NotepadRecipeSummary> matches =
                com.sylenix.notepad.recipe.ClientRecipeCache.findProducing(slot.ingredient());
        if (matches.isEmpty()) {
            actionBar("sylenix.notepad.expand.no_recipe",
                    net.minecraft.ChatFormatting.RED);
            return;
        }
        if (matches.size() == 1) {
            // The sub-entry is sized to the parent slot's required count, so the sub-recipe asks
            // for exactly what the parent slot needs.
            expandSlotWith(entryIndex, path, matches.get(0), slot.required());
        } else {
            // The picker callback captures entryIndex and path from this click. expandSlotWith
            // re-checks both, because the list may differ by the time a recipe is picked.
            openDialog(new com.sylenix.notepad.client.dialog.RecipePickerDialog(
                    matches,
                    picked -> expandSlotWith(entryIndex, path, picked, slot.required())));
        }
    }

    /**
     * Attach a sub-BuildEntry built from {@code recipe} to the slot at {@code path},
     * replacing the existing expansion if any.
     */
    private void expandSlotWith(int entryIndex, List<Integer> path,
                                com.sylenix.notepad.recipe.NotepadRecipeSummary recipe,
                                int desiredCount) {
        com.sylenix.notepad.entry.BuildEntry sub =
                com.sylenix.notepad.client.dialog.BuildEntryFactory.fromSummary(recipe, desiredCount);
        // When the factory cannot build a sub-entry, the click silently does nothing, with no
        // action-bar message.
        if (sub == null) return;
        // The index and type are checked again because this can run later from the picker
        // callback. If the entry at entryIndex is gone or is no longer a BuildEntry, nothing is
        // attached.
        if (entryIndex < 0 || entryIndex >= entries.size()) return;
        if (!(entries.get(entryIndex) instanceof com.sylenix.notepad.entry.BuildEntry root)) return;
        com.sylenix.notepad.entry.BuildEntry updated =
                mutateBuildEntry(root, path, s -> s.withExpansion(Optional.of(sub)));
        entries.set(entryIndex, updated);
    }

    /** Walk the slot tree by index path; null if any segment misses. */
    @Nullable
    private static com.sylenix.notepad.entry.IngredientSlot navigateSlot(
            com.sylenix.notepad.entry.BuildEntry root, List<Integer> path) {
        // An empty path names no slot, so the result is null, not the root.
        if (path.isEmpty()) return null;
        com.sylenix.notepad.entry.BuildEntry cur = root;
        com.sylenix.notepad.entry.IngredientSlot slot = null;
        for (int idx : path) {
            if (cur == null || idx < 0 || idx >= cur.slots().size()) return null;
            slot = cur.slots().get(idx);
            // A slot without an expansion ends the walk. Any further index in the path then
            // returns null.
            cur = slot.expansion().orElse(null);
        }
        return slot;
    }

    /**
     * Immutably walk to the slot at {@code path} then splice in a mutated
     * copy via {@code mutator}. Returns the new root BuildEntry.
     */
    private static com.sylenix.notepad.entry.BuildEntry mutateBuildEntry(
            com.sylenix.notepad.entry.BuildEntry root,
            List<Integer> path,
            java.util.function.UnaryOperator<com.sylenix.notepad.entry.IngredientSlot> mutator) {
        // An empty path or an out-of-range index returns the root unchanged.
        if (path.isEmpty()) return root;
        int idx = path.get(0);
        if (idx < 0 || idx >= root.slots().size()) return root;
        List<com.sylenix.notepad.entry.IngredientSlot> newSlots = new ArrayList<>(root.slots());
        com.sylenix.notepad.entry.IngredientSlot slot = newSlots.get(idx);
        if (path.size() == 1) {
            newSlots.set(idx, mutator.apply(slot));
        } else {
            // Recurse into the chosen sub-recipe.
            if (slot.expansion().isPresent()) {
                var subNew = mutateBuildEntry(slot.expansion().get(),
                        path.subList(1, path.size()), mutator);
                newSlots.set(idx, slot.withExpansion(Optional.of(subNew)));
            }
        }
        return root.withSlots(newSlots);
    }

    /** Surface an action-bar message (only used for transient errors). */
    private void actionBar(String key, net.minecraft.ChatFormatting style) {
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
        if (p != null) {
            p.sendOverlayMessage(
                    net.minecraft.network.chat.Component.translatable(key).withStyle(style));
        }
    }

    /** Pull the first stack from an Ingredient's holder set for icon preview. */
    private static net.minecraft.world.item.ItemStack previewStack(net.minecraft.world.item.crafting.Ingredient ing) {
        return ing.items().findFirst()
                .map(h -> new net.minecraft.world.item.ItemStack(h.value()))
                .orElse(net.minecraft.world.item.ItemStack.EMPTY);
    }

    static net.minecraft.network.chat.Component titleFor(NotepadEntry e) {
        return switch (e) {
            case com.sylenix.notepad.entry.TextEntry textEntry -> {
                String s = textEntry.content();
                // Text entries are first capped at 48 characters (47 + "…"). The title is then
                // also trimmed by pixel width in renderRow.
                if (s.length() > 48) s = s.substring(0, 47) + "…";
                yield net.minecraft.network.chat.Component.literal(s);
            }
            case com.sylenix.notepad.entry.TrackedEntry trackedEntry -> {
                // Use the objective's description key.
                yield net.minecraft.network.chat.Component.translatable(trackedEntry.objective().descriptionKey());
            }
            case com.sylenix.notepad.entry.BuildEntry b -> {
                net.minecraft.resources.Identifier outId = b.outputItemId();
                // A missing, unregistered or air output id falls back to showing the recipe id.
                String outName = (outId != null
                        && net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(outId)
                        && !"minecraft:air".equals(outId.toString()))
                        ? new net.minecraft.world.item.ItemStack(
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(outId)).getHoverName().getString()
                        : b.recipeId().toString();
                // The "× n" suffix is shown only for counts above 1.
                if (b.desiredOutputCount() > 1) outName = outName + " × " + b.desiredOutputCount();
                yield net.minecraft.network.chat.Component.translatable(
                        "sylenix.notepad.entry.build.title", outName);
            }
            case com.sylenix.notepad.entry.InventoryLocateEntry loc -> {
                net.minecraft.resources.Identifier id = loc.itemId();
                String name;
                if (id == null
                        || !net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)
                        || "minecraft:air".equals(id.toString())) {
                    name = id == null ? "?" : id.toString();
                } else {
                    name = new net.minecraft.world.item.ItemStack(
                            net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(id)).getHoverName().getString();
                }
                // A non-blank label is shown before the item name, separated by " · ".
                String suffix = (loc.label() != null && !loc.label().isBlank())
                        ? (loc.label() + " · " + name)
                        : name;
                yield net.minecraft.network.chat.Component.translatable(
                        "sylenix.notepad.entry.locate.title", suffix);
            }
            case com.sylenix.notepad.entry.MultiblockBlueprintEntry mb ->
                    net.minecraft.network.chat.Component.translatable(
                            "sylenix.notepad.entry.multiblock_blueprint.title",
                            mb.ref().displayName());
        };
    }

    /**
     * "+ Multiblock" — open the picker dialog. On selection,
     * a {@link com.sylenix.notepad.entry.MultiblockBlueprintEntry} is
     * appended.
     */
    private void openMultiblockBlueprintDialog() {
        openDialog(new com.sylenix.notepad.client.dialog.MultiblockBlueprintPickerDialog(
                ref -> entries.add(com.sylenix.notepad.entry.MultiblockBlueprintEntry.of(ref))));
    }

    /** Send OpenGhostFromNotepadPayload to the server for the given entry's blueprint. */
    private void sendOpenGhost(com.sylenix.construction.blueprint.BlueprintRef ref) {
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                net.minecraft.client.Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket(
                    new com.sylenix.construction.network.OpenGhostFromNotepadPayload(ref)));
        }
    }

    private net.minecraft.network.chat.Component truncate(net.minecraft.network.chat.Component c,
                                                          int maxWidth) {
        if (font.width(c) <= maxWidth) return c;
        String s = c.getString();
        // Characters are dropped until the text plus the ellipsis fits. The loop stops at one
        // character, so a very small maxWidth can still produce text wider than allowed. The
        // result is a plain literal, so the original component's styling is lost.
        while (s.length() > 1 && font.width(s + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return net.minecraft.network.chat.Component.literal(s + "…");
    }

    private void removeAt(int idx) {
        if (idx >= 0 && idx < entries.size()) {
            entries.remove(idx);
        }
    }

    /**
     * Swap entries at indices {@code a} and {@code b} in place. Is a
     * no-op when either index is out of range so the up/down arrow buttons can
     * fire without bounds-checking at the call site.
     */
    private void swap(int a, int b) {
        if (a < 0 || b < 0 || a >= entries.size() || b >= entries.size()) return;
        NotepadEntry tmp = entries.get(a);
        entries.set(a, entries.get(b));
        entries.set(b, tmp);
    }

    // Input

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        // While a dialog is open, clicks never reach the entry rows or the toolbar, even if the
        // dialog does not consume them.
        if (currentDialog != null) {
            if (currentDialog.mouseClicked(event)) {
                // Cleans up at once so a dialog closed by this click loses its widgets before the
                // next input.
                maybeCloseDialog();
                return true;
            }
            // Forward to any other widgets the dialog registered.
            boolean handled = super.mouseClicked(event, doubleClick);
            maybeCloseDialog();
            return handled;
        }
        if (event.button() == 0) {
            int mx = (int) event.x();
            int my = (int) event.y();
            // Row hits are tested before toolbar hits, and the first match wins. Row hits only
            // count inside the visible list window, since parts outside it are clipped.
            boolean inList = my >= frameTop + LIST_TOP_OFFSET
                    && my < frameTop + HEIGHT - LIST_BOTTOM_OFFSET;
            for (RowHit hit : rowHits) {
                if (inList && hit.contains(mx, my)) {
                    hit.action().run();
                    return true;
                }
            }
            for (RowHit hit : toolbarHits) {
                if (hit.contains(mx, my)) {
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll input the dialog does not consume still scrolls the entry list underneath it.
        if (currentDialog != null && currentDialog.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        // Clamp scroll between 0 and the total content height (sum of
        // entryHeight) minus the visible window (listBot - listTop = 144 px).
        int delta = (int) (-scrollY * 12);
        // Must equal HEIGHT - LIST_TOP_OFFSET - LIST_BOTTOM_OFFSET, which is 220 - 28 - 48 = 144.
        // It is not derived from those constants, so changing any of them means updating this
        // value by hand.
        final int listVisibleHeight = 144; // listBot - listTop
        int contentH = 0;
        for (NotepadEntry e : entries) contentH += entryHeight(e);
        int max = Math.max(0, contentH - listVisibleHeight);
        scroll = Math.max(0, Math.min(max, scroll + delta));
        return true;
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        if (currentDialog != null) {
            if (currentDialog.keyPressed(event)) {
                maybeCloseDialog();
                return true;
            }
            boolean handled = super.keyPressed(event);
            maybeCloseDialog();
            return handled;
        }
        // With no dialog open, Escape goes through onClose, so the entries are persisted. While a
        // dialog is open, Escape goes to the dialog first.
        if (event.key() == 256) { // GLFW_KEY_ESCAPE
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // Close + persist

    @Override
    public void onClose() {
        // Write the entries back to the notepad stack.
        List<NotepadEntry> snapshot = Collections.unmodifiableList(new ArrayList<>(entries));
        NotepadItem.setEntries(stack, snapshot);
        // Send the entries to the server.
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                net.minecraft.client.Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket(
                    new NotepadUpdatePayload(hand, snapshot)));
        }
        super.onClose();
    }

    // Public accessors.

    /** Hand the notepad is bound to. */
    public InteractionHand hand() {
        return hand;
    }

    /**
     * Live (mutable) view of the in-memory entries, e.g. for appending a
     * {@link BuildEntry} without going through the dialog UI. The returned
     * list is the same backing store used by the screen + {@link #onClose()}
     * broadcast — additions land on the next persist.
     */
    public List<NotepadEntry> mutableEntries() {
        return entries;
    }

    /** Frame layout getters. */
    public int frameLeft() { return frameLeft; }
    public int frameTop() { return frameTop; }
    public int frameWidth() { return WIDTH; }
    public int frameHeight() { return HEIGHT; }
}
