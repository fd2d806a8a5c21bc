package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.menu.ForemanStationMenu;
import com.sylenix.npc.network.ArmClipboardPayload;
import com.sylenix.npc.network.ForemanJobPayload;
import com.sylenix.npc.network.SetGhostCellPayload;
import com.sylenix.npc.network.ShiftConfigPayload;
import com.sylenix.npc.profession.ShiftConfig;
import com.sylenix.npc.profession.station.StationJobType;
import com.sylenix.npc.profession.station.StationStatus;
import com.sylenix.npc.profession.station.WorkRole;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;

/**
 * Main screen for the Foreman Station. The job-type cycle button sits at the
 * right of the top row, the four Arm-click bind buttons share the row below
 * it, an interactive 3x3 ghost grid (smelt whitelist, or the craft recipe
 * grid) sits in the LEFT column, the shift schedule + night toggle in the
 * RIGHT column, and the player inventory BELOW.
 * Controls route through ForemanJobPayload (job), ArmClipboardPayload (bind),
 * SetGhostCellPayload (ghost grid) or ShiftConfigPayload (schedule).
 */
public class ForemanStationScreen extends AbstractContainerScreen<ForemanStationMenu> {

    private static final int IMG_W = 260;
    private static final int IMG_H = 232;

    /** Ticks per +/- click on a shift boundary = 1/24 of the loop = one game hour. */
    private static final int SHIFT_STEP = 1000;

    /** Bind buttons — one per WorkRole, each fires ArmClipboardPayload for that role. */
    private Button bindSourceButton;
    private Button bindFuelButton;
    private Button bindMachinesButton;
    private Button bindOutputButton;
    /** The job-type cycler — right end of the top row. */
    private Button jobButton;
    /** Live-refreshed so the on/off label tracks the current allowNight value. */
    private Button nightToggleButton;

    public ForemanStationScreen(ForemanStationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Hides the vanilla title. The block name is drawn by hand in the header band instead.
        this.titleLabelY = -1000;
        // Push the vanilla inventory caption off the panel; the themed
        // chrome drawn in extractRenderState replaces it.
        this.inventoryLabelY = -1000;
    }

    /** Current job type of the station, SMELT when no block entity is attached. */
    private StationJobType job() {
        // With no block entity the screen still renders as SMELT, but every send path checks be()
        // for null and sends nothing.
        return this.menu.be() != null ? this.menu.be().jobType() : StationJobType.SMELT;
    }

    @Override
    protected void init() {
        super.init();

        StationJobType job = job();

        // TOP ROW (directly under the header rule): the job cycler at the
        // right edge of the panel, leftPos+186 .. leftPos+252 (66 px).
        int topRowY = this.topPos + 22;

        // 186 + 66 = 252 puts the button's right edge 8 px inside the 260 px panel, the same
        // margin as the rules.
        this.jobButton = Button.builder(Component.translatable("sylenix.menu.foreman.job.button"),
            b -> onJobButton())
            .bounds(this.leftPos + 186, topRowY, 66, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.foreman.job.button.tooltip")))
            .build();
        this.addRenderableWidget(this.jobButton);

        // BIND ROW (Source / Fuel / Machines / Output): four 60 px buttons
        // across the panel width. Each button fires ArmClipboardPayload
        // for one role.
        int bindRowY = this.topPos + 42;
        this.bindSourceButton = bindButton(WorkRole.SOURCE, "bind_source", this.leftPos + 8, bindRowY);
        this.bindFuelButton = bindButton(WorkRole.FUEL, "bind_fuel", this.leftPos + 70, bindRowY);
        this.bindMachinesButton = bindButton(WorkRole.MACHINES, "bind_machines", this.leftPos + 132, bindRowY);
        // The bind buttons sit on a 62 px pitch (60 px wide with a 2 px gap), so the last one ends
        // at leftPos+254.
        this.bindOutputButton = bindButton(WorkRole.OUTPUT, "bind_output", this.leftPos + 194, bindRowY);
        this.addRenderableWidget(this.bindSourceButton);
        this.addRenderableWidget(this.bindFuelButton);
        this.addRenderableWidget(this.bindMachinesButton);
        this.addRenderableWidget(this.bindOutputButton);

        // Per-job visibility — the bind buttons only appear for the roles
        // the selected job actually binds.
        this.bindSourceButton.visible = job.bindsRole(WorkRole.SOURCE);
        this.bindSourceButton.active = this.bindSourceButton.visible;
        this.bindFuelButton.visible = job.bindsRole(WorkRole.FUEL);
        this.bindFuelButton.active = this.bindFuelButton.visible;
        this.bindMachinesButton.visible = job.bindsRole(WorkRole.MACHINES);
        this.bindMachinesButton.active = this.bindMachinesButton.visible;
        this.bindOutputButton.visible = job.bindsRole(WorkRole.OUTPUT);
        this.bindOutputButton.active = this.bindOutputButton.visible;

        // RIGHT-COLUMN SHIFT: two rows, each "label [-] [+]" packed at the right
        // edge of the panel, then the night toggle.
        int shiftRightX = this.leftPos + 140;    // start of the shift label column
        // "-" spans 206..224 and "+" spans 226..244. The 104 px night toggle from +140 ends at 244
        // as well, so the right edges line up.
        int shiftControlX = this.leftPos + 206;  // start of the [-]/[+] column
        int startRowY = this.topPos + 88;
        int endRowY = this.topPos + 108;
        int nightRowY = this.topPos + 128;

        // START row: `-` / `+` adjacent (clusters the two related controls).
        this.addRenderableWidget(Button.builder(Component.literal("-"),
                b -> stepStart(-SHIFT_STEP)).bounds(shiftControlX, startRowY, 18, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.foreman.shift.start.tooltip")))
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("+"),
                b -> stepStart(SHIFT_STEP)).bounds(shiftControlX + 20, startRowY, 18, 16)
            .build());

        // END row: same pattern.
        this.addRenderableWidget(Button.builder(Component.literal("-"),
                b -> stepEnd(-SHIFT_STEP)).bounds(shiftControlX, endRowY, 18, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.foreman.shift.end.tooltip")))
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("+"),
                b -> stepEnd(SHIFT_STEP)).bounds(shiftControlX + 20, endRowY, 18, 16)
            .build());

        // Night toggle — a full-width button along the right side, its label
        // reflects the current state and is refreshed each render.
        this.nightToggleButton = Button.builder(nightLabel(currentShift().allowNight()),
                b -> toggleNight())
            .bounds(shiftRightX, nightRowY, 104, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.foreman.shift.night.tooltip")))
            .build();
        this.addRenderableWidget(this.nightToggleButton);
    }

    /** Builds one of the four 60 px Arm-click buttons for {@code role}. */
    private Button bindButton(WorkRole role, String key, int x, int y) {
        return Button.builder(Component.translatable("sylenix.menu.foreman." + key),
                b -> onBindButton(role))
            .bounds(x, y, 60, 16)
            .tooltip(Tooltip.create(Component.translatable("sylenix.menu.foreman." + key + ".tooltip")))
            .build();
    }

    private void onBindButton(WorkRole role) {
        if (this.menu.be() == null) return;
        // The role travels as its ordinal, so reordering the WorkRole constants changes which role
        // a given number names. The screen closes as soon as the arm request is sent.
        send(new ArmClipboardPayload(this.menu.be().getBlockPos(), role.ordinal()));
        this.onClose();
    }

    // ---- Job-type button ----------------------------------------------

    /**
     * Advances the job cycle and fires it to the server. If the next job
     * does not bind a role that currently has bound inventories (i.e. the
     * switch would clear them), opens a confirm dialog first — accepting
     * sends the job and closes the screen, canceling returns to this screen.
     * Otherwise the job is sent directly and the screen closes.
     */
    private void onJobButton() {
        if (this.menu.be() == null) return;
        // The switch expression must cover every StationJobType, so a new constant will not
        // compile until it is placed in the cycle. The order here is the order the player steps
        // through.
        StationJobType next = switch (job()) {
            case SMELT    -> StationJobType.CRAFT;
            case CRAFT    -> StationJobType.HAUL;
            case HAUL     -> StationJobType.SORT;
            case SORT     -> StationJobType.OPERATE;
            case OPERATE  -> StationJobType.MAINTAIN;
            case MAINTAIN -> StationJobType.SMELT;
        };

        // The dialog is needed only when a role the next job drops still has bound inventories.
        // Roles the next job keeps, or empty bound lists, switch without asking.
        boolean clears = Arrays.stream(WorkRole.values()).anyMatch(r ->
            !next.bindsRole(r) && !this.menu.be().bound(r).isEmpty());
        if (clears) {
            Minecraft mc = Minecraft.getInstance();
            // Accepting sends the job and closes every screen. Cancelling reopens this screen,
            // which runs init() again with the unchanged job.
            mc.setScreen(new ConfirmScreen(ok -> {
                if (ok) { sendJob(next); this.onClose(); }
                else    { mc.setScreen(this); }
            }, Component.translatable("sylenix.menu.foreman.job.confirm.title"),
               Component.translatable("sylenix.menu.foreman.job.confirm.body",
                   Component.translatable("sylenix.menu.foreman.job." + next.name().toLowerCase(Locale.ROOT)))));
        } else {
            sendJob(next);
            this.onClose();
        }
    }

    private void sendJob(StationJobType job) {
        if (this.menu.be() != null)
            send(new ForemanJobPayload(this.menu.be().getBlockPos(), job.ordinal()));
    }

    private void send(CustomPacketPayload payload) {
        var conn = Minecraft.getInstance().getConnection();
        // With no connection the payload is dropped silently and the click has no effect.
        if (conn != null) conn.send(new ServerboundCustomPayloadPacket(payload));
    }

    /**
     * Ghost-grid sync: a left-click with an item on the cursor sets the cell;
     * right-click — or ANY click when the cursor is empty — clears the cell.
     * Only consumed when the click lands inside the grid; everything else
     * falls through to vanilla inventory interaction.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (this.menu.be() != null && job().usesGhostGrid()) {
            int cell = ghostCellAt(event.x(), event.y());
            if (cell >= 0) {
                // Button 1 is the right mouse button. A click with an empty cursor clears the cell
                // whichever button is used.
                boolean clear = event.button() == 1 || this.menu.getCarried().isEmpty();
                send(new SetGhostCellPayload(this.menu.be().getBlockPos(), cell, clear));
                // Consuming the click keeps vanilla from treating it as a slot interaction. The
                // carried stack stays on the cursor and only the cell reference is sent.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The ghost-cell under (mx, my), or -1 — mirrors the grid slot insets drawn in extractRenderState. */
    private int ghostCellAt(double mx, double my) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Hit boxes start 1 px inside each 18 px inset drawn at leftPos+16+c*18 and are 16
                // px square, so the 2 px between cells hits nothing. Cells are numbered row-major
                // 0..8, so r=1, c=1 is cell 4 and covers x leftPos+35..50, y topPos+103..118.
                int sx = this.leftPos + 16 + 1 + c * 18;
                int sy = this.topPos + 84 + 1 + r * 18;
                if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16)
                    return r * 3 + c;
            }
        }
        return -1;
    }

    // ---- Shift controls ------------------------------------------------

    private ShiftConfig currentShift() {
        // ShiftConfig.DEFAULT only feeds the read-out here. sendShift sends nothing without a
        // block entity.
        return this.menu.be() != null ? this.menu.be().shift() : ShiftConfig.DEFAULT;
    }

    /** Steps the START boundary by {@code delta} (±1000 = one hour), clamped to [0, 24000]. */
    private void stepStart(int delta) {
        ShiftConfig s = currentShift();
        // Each click steps from the value currently synced to the client. Clicks made before the
        // server's update arrives all start from the same base.
        sendShift(clampTick(s.startTick() + delta), s.endTick(), s.allowNight());
    }

    /** Steps the END boundary, clamped to [0, 24000]. */
    private void stepEnd(int delta) {
        ShiftConfig s = currentShift();
        sendShift(s.startTick(), clampTick(s.endTick() + delta), s.allowNight());
    }

    private void toggleNight() {
        ShiftConfig s = currentShift();
        sendShift(s.startTick(), s.endTick(), !s.allowNight());
    }

    private void sendShift(int start, int end, boolean allowNight) {
        if (this.menu.be() != null)
            send(new ShiftConfigPayload(this.menu.be().getBlockPos(), start, end, allowNight));
    }

    private static int clampTick(int t) {
        // Clamps rather than wraps: "-" at 0 stays at 0 and "+" at 24000 stays at 24000, so a
        // boundary never crosses from one end of the range to the other.
        return Math.max(0, Math.min(24000, t));
    }

    /** Live update for the read-out labels + the night toggle label. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        StationJobType job = job();

        // Standard panel chrome — the same vocabulary as the Housing
        // Controller screen.
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Header rule separating the title row from the main body. Sits at
        // topPos+18 — the job button row begins at topPos+22.
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + 18, this.imageWidth - 16);
        gfx.text(this.font, Component.translatable("block.sylenix.foreman_station"),
            this.leftPos + 8, this.topPos + 6, theme.titleColor(), shadow);

        // Status pill at the title row's right edge.
        renderStatus(gfx, theme);

        // Current job name, left of the job button.
        gfx.text(this.font, Component.translatable(
                "sylenix.menu.foreman.job." + job.name().toLowerCase(Locale.ROOT)),
            this.leftPos + 8, this.topPos + 24,
            theme.bodyColor(), shadow);
        // Bound-count string at y=topPos+62, just below the bind row:
        // how many containers are bound to each role.
        if (this.menu.be() != null) {
            String counts = String.format("Src %d  Fuel %d  Mach %d  Out %d",
                this.menu.be().bound(WorkRole.SOURCE).size(),
                this.menu.be().bound(WorkRole.FUEL).size(),
                this.menu.be().bound(WorkRole.MACHINES).size(),
                this.menu.be().bound(WorkRole.OUTPUT).size());
            gfx.text(this.font, counts, this.leftPos + 8, this.topPos + 62,
                theme.mutedColor(), shadow);
        }

        // Ghost-grid panel — only for the jobs that use it. Slot rects are
        // drawn explicitly (the grid slots aren't vanilla Slots) and match
        // ghostCellAt's hit-testing, with a label band above the top row.
        if (job.usesGhostGrid()) {
            // Only CRAFT gets the recipe caption. Every other job that uses the grid is labelled
            // as a whitelist.
            String labelKey = job == StationJobType.CRAFT ? "sylenix.menu.foreman.grid.recipe"
                                                          : "sylenix.menu.foreman.grid.whitelist";
            gfx.text(this.font, Component.translatable(labelKey),
                this.leftPos + 16, this.topPos + 84 - 10,
                theme.mutedColor(), shadow);
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    theme.paintSlotInset(gfx,
                        this.leftPos + 16 + c * 18, this.topPos + 84 + r * 18);
                }
            }
        }

        // Shift read-out labels (right column): label at +140, clock
        // value at +180, left of the [-] [+] columns.
        ShiftConfig shift = currentShift();
        gfx.text(this.font, Component.translatable("sylenix.menu.foreman.shift"),
            this.leftPos + 140, this.topPos + 72, theme.titleColor(), shadow);
        // START row.
        gfx.text(this.font, Component.translatable("sylenix.menu.foreman.shift.start"),
            this.leftPos + 140, this.topPos + 92, theme.bodyColor(), shadow);
        gfx.text(this.font, clockLabel(shift.startTick()),
            this.leftPos + 180, this.topPos + 92, theme.bodyColor(), shadow);
        // END row.
        gfx.text(this.font, Component.translatable("sylenix.menu.foreman.shift.end"),
            this.leftPos + 140, this.topPos + 112, theme.bodyColor(), shadow);
        gfx.text(this.font, clockLabel(shift.endTick()),
            this.leftPos + 180, this.topPos + 112, theme.bodyColor(), shadow);
        // Refresh the night-toggle button label so a click updates the visual immediately.
        if (this.nightToggleButton != null)
            this.nightToggleButton.setMessage(nightLabel(shift.allowNight()));

        // Divider rule separating the player-inventory block from the
        // station controls above it.
        int divY = this.topPos + 144;
        theme.paintRule(gfx, this.leftPos + 8, divY,
            this.imageWidth - 16);

        // Player-inventory slot wells. 27 cells in the upper block (3 rows
        // × 9 cols) + 9 cells in the hotbar, 18 px pitch.
        for (int row = 0; row < 3; row++) {
            // x starts at 49 because (260 - 9*18) / 2 = 49, which centres the 162 px row on the
            // 260 px panel.
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx,
                    this.leftPos + 49 + col * 18,
                    this.topPos + 150 + row * 18);
            }
        }
        // The hotbar sits at 208 = 150 + 3*18 + 4, a 4 px gap below the third inventory row.
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx,
                this.leftPos + 49 + col * 18,
                this.topPos + 208);
        }

        // Called last so the vanilla slots, items and widgets draw over the themed chrome painted
        // above. Moving it earlier would hide them under the panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Tick 0 → "06:00", tick 12000 → "18:00". */
    private static String clockLabel(int tick) {
        // 0 ticks = 06:00 in-game, so shift by six hours to land on the player-facing clock.
        int hour = (tick / 1000 + 6) % 24;
        return String.format("%02d:00", hour);
    }

    private static Component nightLabel(boolean allowNight) {
        return Component.translatable(allowNight
            ? "sylenix.menu.foreman.shift.night_on"
            : "sylenix.menu.foreman.shift.night_off");
    }

    /**
     * Foreman Station status indicator — labelled readout in the title
     * row, placed at the right edge (matches the Housing Controller
     * binding pill). Pill shape: a 3 px-wide colour swatch on the left
     * + the status text. The colour indexes the operational state.
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        StationStatus status = this.menu.be() != null
            ? this.menu.be().status()
            : StationStatus.IDLE;
        Component label = Component.translatable(
            "sylenix.menu.foreman.status." + status.name().toLowerCase(Locale.ROOT));
        // Status colour: sage green while working, red for every failure
        // state, the theme's muted colour otherwise.
        int color = switch (status) {
            case WORKING        -> 0xFF6CB85A;        // sage green
            case NO_MACHINES,
                 NO_SOURCE,
                 NO_FUEL,
                 OUTPUT_FULL,
                 NO_RECIPE,
                 NO_INGREDIENTS -> 0xFFB04A4A;        // muted red
            // Covers IDLE and any status not listed above.
            default             -> theme.mutedColor();
        };
        int labelW = this.font.width(label);
        // Right-aligned 8 px in from the panel edge. With a 40 px label, textX = leftPos+212 and
        // the 3 px swatch spans leftPos+205..208, leaving a 4 px gap before the text.
        int textX = this.leftPos + this.imageWidth - 8 - labelW;
        int dotX  = textX - 7;
        // Swatch hangs off the left of the text so the colour
        // signal is read BEFORE the label text.
        gfx.fill(dotX, this.topPos + 9, dotX + 3, this.topPos + 12, color);
        gfx.text(this.font, label, textX, this.topPos + 7,
            theme.mutedColor(), shadow);
    }
}
