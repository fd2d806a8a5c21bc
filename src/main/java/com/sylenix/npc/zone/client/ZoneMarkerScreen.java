/*
 * Abstract container screen for a zone marker block: it paints a themed panel with a header, a
 * status pill, zone radius and offset sliders, a button column, tool, input and output slot insets
 * and the player inventory, then sends the player's edits to the server. Slider moves only set a
 * pending flag and call sendPending, which throttles them; containerTick retries and removed
 * flushes what is still held back. The unassign and show-zone buttons use the container button
 * channel, while assign asks the server for candidates and, once openWorkerPicker is given the
 * reply, shows an overlay that captures mouse, scroll and Escape until a worker is chosen or the
 * overlay is dismissed. Subclasses supply maxRadii and can hide slider groups or the toggle,
 * relabel slots and paint around the item layer.
 */
package com.sylenix.npc.zone.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.network.AssignChosenWorkerPayload;
import com.sylenix.npc.zone.network.RequestWorkerCandidatesPayload;
import com.sylenix.npc.zone.network.WorkerCandidatesPayload;
import com.sylenix.npc.zone.network.ZoneOffsetPayload;
import com.sylenix.npc.zone.network.ZoneRadiiPayload;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

public abstract class ZoneMarkerScreen<M extends ZoneMarkerMenu> extends AbstractContainerScreen<M> {

    /**
     * Panel size in pixels, handed to the superclass as imageWidth and imageHeight; all offsets
     * below are relative to leftPos and topPos.
     */
    protected static final int IMG_W = 260;
    protected static final int IMG_H = 282;

    private static final int EYEBROW_Y      = 6;
    private static final int TITLE_Y        = 14;
    private static final int RULE_HEAD_Y    = 22;
    protected static final int BODY_TOP     = 30;
    protected static final int LEFT_COL_X   = 8;
    protected static final int RIGHT_COL_X  = 140;
    /**
     * Centres the inventory grid: nine slots of 18 px take 162 px, and (260 - 162) / 2 = 49.
     */
    private static final int INV_X          = 49;
    private static final int INV_Y          = 202;
    private static final int HOTBAR_Y       = 260;
    private static final int DIVIDER_Y      = 192;

    protected static final int TOOL_SLOT_Y  = 40;
    protected static final int INPUT_START_X = 176;
    private static final int OUTPUT_Y0      = 70;

    /**
     * The button column sits between the 72 px sliders, which end at x 80, and the right column at
     * 140: 84 + 52 = 136.
     */
    protected static final int BTN_COL_X = 84;
    protected static final int BTN_COL_W = 52;
    private static final int BTN_ASSIGN_DY = 12;
    private static final int BTN_FREE_DY   = 30;
    private static final int BTN_PER_MARKER_DY = 48;
    private static final int BTN_ZONE_DY   = 66;

    private RadiusSlider sliderX;
    private RadiusSlider sliderZ;
    private RadiusSlider sliderYU;
    private RadiusSlider sliderYD;
    private RadiusSlider sliderOffX;
    private RadiusSlider sliderOffY;
    private RadiusSlider sliderOffZ;
    private Button assignButton;
    private Button unassignButton;
    private Button showZoneButton;
    /**
     * Shared by radius and offset payloads; starting at 0 lets the first change go out at once.
     */
    private long lastPayloadAt = 0L;
    // Slider changes the throttle held back, sent by sendPending.
    private boolean radiiPending;
    private boolean offsetPending;

    /**
     * Null while the worker picker is closed; while set, it takes mouse, scroll and Escape input
     * first.
     */
    @Nullable private WorkerPickerOverlay picker;

    public ZoneMarkerScreen(M menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Pushes the default title and inventory labels far above the panel, since paintHeader
        // draws the title itself.
        this.titleLabelY = -1_000;
        this.inventoryLabelY = -1000;
    }

    /**
     * Upper bounds for the radius sliders.
     */
    protected abstract ZoneRadii maxRadii();

    protected boolean showsZoneSliders() { return true; }

    protected boolean showsHeightSliders() { return true; }

    /**
     * Vertical layout of the left column: with height sliders there are 4 rows, so the block count
     * sits 12 + 4 * 18 = 84 below BODY_TOP, the offset label at 98 and the offset sliders at 110;
     * with 2 rows these are 48, 62 and 74.
     */
    private int radiusSliderRows() { return showsHeightSliders() ? 4 : 2; }
    private int blockCountDy()     { return 12 + radiusSliderRows() * 18; }
    private int offsetLabelDy()    { return blockCountDy() + 14; }
    private int offsetSlidersDy()  { return blockCountDy() + 26; }

    protected Component toolLabel() {
        return Component.translatable("sylenix.menu.zone_marker.label.tool");
    }

    @Nullable
    protected Component inputLabel(int rel) {
        return rel == 0
                ? Component.translatable("sylenix.menu.zone_marker.label.input")
                : null;
    }

    @Override
    protected void init() {
        super.init();
        // When sliders are hidden, all seven slider fields stay null, so no pending change is ever
        // raised and paintLeftColumn is skipped.
        if (showsZoneSliders()) {
            ZoneRadii r = menu.radiiFromData();
            ZoneRadii max = maxRadii();
            int sx = leftPos + LEFT_COL_X;
            // Sliders start 12 px below the zone radii label and are 18 px apart.
            int sy = topPos + BODY_TOP + 12;
            // X and Z radii have a minimum of 1, while the height radii may be 0.
            sliderX = new RadiusSlider(sx, sy,        72, 14, "X", r.xRadius(), 1, max.xRadius(), this::onRadiiChanged);
            sliderZ = new RadiusSlider(sx, sy + 18,   72, 14, "Z", r.zRadius(), 1, max.zRadius(), this::onRadiiChanged);
            addRenderableWidget(sliderX);
            addRenderableWidget(sliderZ);
            if (showsHeightSliders()) {
                sliderYU = new RadiusSlider(sx, sy + 36, 72, 14, "Y up", r.yUp(),   0, max.yUp(),   this::onRadiiChanged);
                sliderYD = new RadiusSlider(sx, sy + 54, 72, 14, "Y dn", r.yDown(), 0, max.yDown(), this::onRadiiChanged);
                addRenderableWidget(sliderYU);
                addRenderableWidget(sliderYD);
            }

            ZoneMarkerBlockEntity be = menu.be();
            // Offsets may range from -32 to 32 on each axis and start from the block entity's
            // current values.
            int off = 32;
            int oy = topPos + BODY_TOP + offsetSlidersDy();
            sliderOffX = new RadiusSlider(sx, oy,      72, 14, "X", be.offsetX(), -off, off, this::onOffsetChanged);
            sliderOffY = new RadiusSlider(sx, oy + 18, 72, 14, "Y", be.offsetY(), -off, off, this::onOffsetChanged);
            sliderOffZ = new RadiusSlider(sx, oy + 36, 72, 14, "Z", be.offsetZ(), -off, off, this::onOffsetChanged);
            addRenderableWidget(sliderOffX);
            addRenderableWidget(sliderOffY);
            addRenderableWidget(sliderOffZ);
        }
        int btnX = leftPos + BTN_COL_X;
        assignButton = Button.builder(Component.translatable("sylenix.menu.zone_marker.assign"),
                        b -> requestWorkerPicker(0))
                .bounds(btnX, topPos + BODY_TOP + BTN_ASSIGN_DY, BTN_COL_W, 14)
                .tooltip(Tooltip.create(Component.translatable("sylenix.menu.zone_marker.assign.tooltip")))
                .build();
        unassignButton = Button.builder(Component.translatable("sylenix.menu.zone_marker.unassign"),
                        b -> sendButton(1))
                .bounds(btnX, topPos + BODY_TOP + BTN_FREE_DY, BTN_COL_W, 14)
                .tooltip(Tooltip.create(Component.translatable("sylenix.menu.zone_marker.unassign.tooltip")))
                .build();
        addRenderableWidget(assignButton);
        addRenderableWidget(unassignButton);

        if (showsZoneToggle()) {
            showZoneButton = Button.builder(showZoneLabel(),
                            b -> sendButton(3))
                    .bounds(btnX, topPos + BODY_TOP + BTN_ZONE_DY, BTN_COL_W, 14)
                    .tooltip(Tooltip.create(Component.translatable("sylenix.menu.zone_marker.show_zone.tooltip")))
                    .build();
            addRenderableWidget(showZoneButton);
        }
    }

    protected boolean showsZoneToggle() { return true; }

    /**
     * Read from menu data so the label follows the state after the server handles a toggle;
     * extractRenderState refreshes it each frame.
     */
    private Component showZoneLabel() {
        return Component.translatable(menu.showZoneEnabled()
                ? "sylenix.menu.zone_marker.show_zone.on"
                : "sylenix.menu.zone_marker.show_zone.off");
    }

    /**
     * Screen y of the free slot between the unassign button (dy 30) and the zone toggle (dy 66),
     * for subclass buttons.
     */
    protected final int perMarkerButtonY() { return topPos + BODY_TOP + BTN_PER_MARKER_DY; }

    protected final void sendMenuButton(int id) { sendButton(id); }

    private void sendButton(int id) {
        Minecraft mc = Minecraft.getInstance();
        // The id is sent with this menu's containerId; with no game mode the click is dropped.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    protected final void requestWorkerPicker(int role) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // Without a connection the request is dropped and no picker will open.
        if (conn == null) return;
        conn.send((Packet) new ServerboundCustomPayloadPacket(
                new RequestWorkerCandidatesPayload(menu.be().getBlockPos(), role)));
    }

    public void openWorkerPicker(WorkerCandidatesPayload payload) {
        // Ignores candidate lists meant for a marker at another position.
        if (!payload.markerPos().equals(menu.be().getBlockPos())) return;
        picker = new WorkerPickerOverlay(payload.candidates(), payload.role());
    }

    private void sendAssignChosen(UUID workerId, int role) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        conn.send((Packet) new ServerboundCustomPayloadPacket(
                new AssignChosenWorkerPayload(menu.be().getBlockPos(), workerId, role)));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While the picker is open every click is consumed: a worker hit sends the choice and
        // closes it, a click outside the panel closes it, and a click inside the panel but off a
        // worker leaves it open.
        if (picker != null) {
            UUID chosen = picker.clickedWorker(event.x(), event.y(), leftPos, topPos, imageWidth, imageHeight);
            if (chosen != null) {
                sendAssignChosen(chosen, picker.role());
                picker = null;
            } else if (!picker.withinPanel(event.x(), event.y(), leftPos, topPos, imageWidth, imageHeight)) {
                picker = null;
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (picker != null) {
            // Scrolling always goes to the picker list while it is open.
            picker.scroll(scrollY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the worker picker before the screen itself
        if (picker != null && event.key() == 256) {
            picker = null;
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Run by a slider's applyValue on each value change during a drag.
     */
    private void onRadiiChanged() {
        radiiPending = true;
        sendPending(false);
    }

    private void onOffsetChanged() {
        offsetPending = true;
        sendPending(false);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Sends a change the throttle held back once 200 ms have passed since the last payload.
        sendPending(false);
    }

    @Override
    public void removed() {
        // A change still held back by the throttle is sent as the screen closes.
        sendPending(true);
        super.removed();
    }

    /**
     * Sends the held-back slider changes. Slider updates are throttled to at most one payload
     * every 200 ms, shared by radius and offset changes; a change within that time stays pending
     * and goes out on a later tick, or at once when {@code force} is set.
     */
    private void sendPending(boolean force) {
        if (!radiiPending && !offsetPending) return;
        long now = System.currentTimeMillis();
        if (!force && now - lastPayloadAt < 200L) return;
        // The timestamp is set before the connection check, so with no connection the flags stay
        // set and the change is retried after another 200 ms.
        lastPayloadAt = now;
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        if (radiiPending) {
            // Hidden height sliders send 0 for both vertical radii.
            int yUp = sliderYU != null ? sliderYU.value() : 0;
            int yDown = sliderYD != null ? sliderYD.value() : 0;
            conn.send((Packet) new ServerboundCustomPayloadPacket(
                    new ZoneRadiiPayload(menu.be().getBlockPos(),
                            new ZoneRadii(sliderX.value(), sliderZ.value(), yUp, yDown))));
        }
        if (offsetPending) {
            conn.send((Packet) new ServerboundCustomPayloadPacket(
                    new ZoneOffsetPayload(menu.be().getBlockPos(),
                            sliderOffX.value(), sliderOffY.value(), sliderOffZ.value())));
        }
        // Both flags are cleared only after any pending payloads are sent.
        radiiPending = false;
        offsetPending = false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        // Refreshed every frame so the toggle text follows the menu's current data.
        if (showZoneButton != null) showZoneButton.setMessage(showZoneLabel());
        // Panel and labels are painted first, then the superclass draws widgets, slots and items
        // over them, and the picker goes last so it covers everything.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        paintHeader(gfx, theme, shadow);
        if (showsZoneSliders()) {
            paintLeftColumn(gfx, theme, shadow);
        }
        paintRightColumn(gfx, theme, shadow);
        paintInventory(gfx, theme, shadow);

        paintBeforeItems(gfx);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        paintAfterItems(gfx, mouseX, mouseY);
        if (picker != null) {
            picker.paint(gfx, font, leftPos, topPos, imageWidth, imageHeight, mouseX, mouseY);
        }
    }

    protected void paintBeforeItems(GuiGraphicsExtractor gfx) {}

    protected void paintAfterItems(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {}

    private void paintHeader(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        String workerName = menu.assignedWorkerName();
        // An empty name means no worker is assigned.
        Component eyebrow = workerName.isEmpty()
                ? Component.translatable("sylenix.menu.zone_marker.eyebrow.unassigned")
                : Component.translatable("sylenix.menu.zone_marker.eyebrow.assigned", workerName);
        gfx.text(font, eyebrow, leftPos + 8, topPos + EYEBROW_Y, theme.mutedColor(), shadow);
        gfx.text(font, title, leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);
        renderStatusPill(gfx, theme);

        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);
    }

    private void paintLeftColumn(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        gfx.text(font,
                Component.translatable("sylenix.menu.zone_marker.label.zone_radii"),
                leftPos + LEFT_COL_X, topPos + BODY_TOP, theme.mutedColor(), shadow);
        int yUp = sliderYU != null ? sliderYU.value() : 0;
        int yDown = sliderYD != null ? sliderYD.value() : 0;
        // Counts the blocks in the zone box, each radius spanning both sides plus the centre: X 2,
        // Z 3, up 1, down 0 gives 5 * 7 * 2 = 70.
        int count = (2 * sliderX.value() + 1) * (2 * sliderZ.value() + 1) * (yUp + yDown + 1);
        gfx.text(font,
                Component.translatable("sylenix.menu.zone_marker.block_count", count),
                leftPos + LEFT_COL_X, topPos + BODY_TOP + blockCountDy(), theme.mutedColor(), shadow);
        gfx.text(font,
                Component.translatable("sylenix.menu.zone_marker.label.zone_offset"),
                leftPos + LEFT_COL_X, topPos + BODY_TOP + offsetLabelDy(), theme.mutedColor(), shadow);
    }

    private void paintRightColumn(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        gfx.text(font, toolLabel(), leftPos + RIGHT_COL_X, topPos + BODY_TOP, theme.mutedColor(), shadow);
        // Input slots follow the tool slot at an 18 px pitch starting at x 176, one label above
        // each.
        for (int i = 0; i < menu.be().inputSize(); i++) {
            Component label = inputLabel(i);
            if (label != null) {
                gfx.text(font, label,
                        leftPos + INPUT_START_X + i * 18, topPos + BODY_TOP, theme.mutedColor(), shadow);
            }
        }
        gfx.text(font,
                Component.translatable("sylenix.menu.zone_marker.label.output"),
                leftPos + RIGHT_COL_X, topPos + OUTPUT_Y0 - 10, theme.mutedColor(), shadow);

        theme.paintSlotInset(gfx, leftPos + RIGHT_COL_X, topPos + TOOL_SLOT_Y);
        for (int i = 0; i < menu.be().inputSize(); i++) {
            theme.paintSlotInset(gfx, leftPos + INPUT_START_X + i * 18, topPos + TOOL_SLOT_Y);
        }
        // A 3 by 3 grid of output slot insets.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                theme.paintSlotInset(gfx,
                        leftPos + RIGHT_COL_X + col * 18, topPos + OUTPUT_Y0 + row * 18);
            }
        }
    }

    private void paintInventory(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow) {
        Component divider = Component.translatable("sylenix.menu.zone_marker.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // Splits the width left beside the divider text into two rules with a 4 px gap on each
        // side: with text 40 px wide, (244 - 40 - 8) / 2 = 98, the text runs from 110 to 150, the
        // left rule from 8 to 106 and the right rule from 154 to 252.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + DIVIDER_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + DIVIDER_Y, eachRule);
        gfx.text(font, divider,
                leftPos + (imageWidth - divW) / 2, topPos + DIVIDER_Y - 3,
                theme.mutedColor(), shadow);

        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        // The hotbar row sits at 260, 4 px below the three inventory rows, which end at 202 + 3 *
        // 18 = 256.
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }
    }

    private void renderStatusPill(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // The displayed status depends on both the synced status and whether a worker name is set.
        ZoneMarkerStatus status = ZoneMarkerStatus.resolveForDisplay(
                menu.statusFromData(), menu.assignedWorkerName().isEmpty() == false);
        Component label = Component.translatable(status.langKey());
        int labelW = font.width(label);
        // The label is right-aligned 8 px from the panel edge, with a 3 by 3 dot 7 px to the left
        // of it.
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        int dotX = textX - 7;
        int dotY = topPos + 9;
        // Statuses are grouped so each group shares one dot colour; any other status uses the
        // theme's muted colour.
        int dot = switch (status) {
            case WORKING, PATROLLING -> 0xFF6CB85A;
            case OUTPUT_FULL, NO_TOOL, NO_PERMISSION, WRONG_TOOL, NO_LIGHT, THREAT, HUNGRY -> 0xFFC65A2A;
            case NO_TARGET, NO_WORKER, EMPLOYER_OFFLINE -> 0xFFB89A4A;
            case INJURED -> 0xFFA02C2C;
            case NIGHT, OFF_SHIFT, RESTING -> theme.mutedColor();
            case IDLE -> theme.accentColor();
            default -> theme.mutedColor();
        };
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dot);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Maps the slider's 0 to 1 fraction onto an integer range and reports each change through
     * onChange.
     */
    private static class RadiusSlider extends AbstractSliderButton {
        private final int min;
        private final int max;
        private final String labelPrefix;
        private final Runnable onChange;

        RadiusSlider(int x, int y, int w, int h, String labelPrefix, int initial, int min, int max, Runnable onChange) {
            super(x, y, w, h, Component.literal(labelPrefix + ": " + initial),
                    max == min ? 0.0 : (double) (initial - min) / (max - min));
            this.min = min;
            this.max = max;
            this.labelPrefix = labelPrefix;
            this.onChange = onChange;
        }

        int value() {
            // Rounds to the nearest integer: with range -32 to 32, a fraction of 0.5 gives 0 and
            // 0.51 gives -32 + round(32.64) = 1.
            return min + (int) Math.round(this.value * (max - min));
        }

        @Override protected void updateMessage() {
            // Keeps the label as the prefix and the current integer value, for example "X: 4".
            setMessage(Component.literal(labelPrefix + ": " + value()));
        }

        @Override protected void applyValue() {
            // Runs on each value change, which marks the matching payload as pending on the
            // screen.
            onChange.run();
        }
    }
}
