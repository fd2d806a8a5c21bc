/*
 * Builds, lays out, draws and hit-tests the job office's detail view for one selected worker, and
 * hands every action back to the owning screen. initButtons must run first: it creates the seven
 * buttons through the screen's widget sink and keeps them in one list. positionAndRefresh then
 * places them and sets their state for the current entry, and paint draws the header, telemetry,
 * needs, role and zone rows. When the owner reports set-zone sub-mode, the role, zone and action
 * buttons are hidden. paint then lists zone candidates as text rows, and hitTestSubMode resolves
 * clicks on those rows from the same row geometry.
 */
package com.sylenix.npc.menu.client;

import com.sylenix.Config;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.api.WorkerStatus;
import com.sylenix.npc.data.WorkerRosterEntry;
import com.sylenix.npc.entity.Needs;
import com.sylenix.npc.entity.WorkerBrain;
import com.sylenix.npc.network.JobOfficeSetRolePayload;
import com.sylenix.npc.network.JobOfficeWorkerActionPayload;
import com.sylenix.npc.network.ZoneCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class JobOfficeDrillInPanel {

    /**
     * Offsets in pixels from the screen's leftPos and topPos. Each button sits two pixels above
     * its label row, so the 11- and 14-pixel-high buttons line up with the text.
     */
    private static final int BACK_X = 8;
    private static final int HEADER_Y = 30;
    private static final int ROLE_LABEL_Y = 64;
    private static final int ZONE_LABEL_Y = 78;
    private static final int ACTION_ROW_Y = 100;
    private static final int LABEL_X = 8;
    private static final int VALUE_X = 56;

    /**
     * Public so the sub-mode painter and hit test share one row geometry: candidate rows start 88
     * pixels below topPos and step by 9, so the first row covers y 88 to 96.
     */
    public static final int SUB_ROW_HEIGHT = 9;
    public static final int SUB_FIRST_ROW_Y = 88;
    private static final int BTN_SMALL_W = 11;
    private static final int BTN_SMALL_H = 11;
    private static final int BTN_W = 52;
    private static final int BTN_H = 14;
    private static final int FIRE_BTN_W = 40;
    private static final int SET_ZONE_BTN_W = 44;

    // Needs line and separating rule.
    private static final int RULE_Y = 50;
    private static final int NEEDS_LINE_Y = 54;

    private final JobOfficeScreen owner;
    /**
     * Every button made by mkBtn, so applyVisibility can show or hide the whole panel in one loop.
     */
    private final List<Button> ownedWidgets = new ArrayList<>();

    private Button backButton;
    private Button demoteButton;
    private Button promoteButton;
    private Button setZoneButton;
    private Button payHereButton;
    private Button locateButton;
    private Button fireButton;

    public JobOfficeDrillInPanel(JobOfficeScreen owner) {
        this.owner = owner;
    }

    /**
     * Create and register all drill-in buttons.
     * Sets initial visibility to false; call {@link #applyVisibility} to
     * reveal the panel.
     *
     * @param widgetSink   callback that adds a widget to the screen
     * @param leftPos      screen's leftPos
     * @param topPos       screen's topPos
     */
    public void initButtons(Consumer<Button> widgetSink, int leftPos, int topPos) {
        // Emptied first so that a repeated call leaves only the newly built buttons in the list.
        ownedWidgets.clear();

        backButton = mkBtn(widgetSink, leftPos + BACK_X, topPos + HEADER_Y - 4,
                16, 12, Component.literal("←"),
                b -> owner.clearSelectedWorker());

        // The x given here is just leftPos; positionAndRefresh moves these buttons against the
        // right edge of the panel before they are used.
        demoteButton = mkBtn(widgetSink, leftPos, topPos + ROLE_LABEL_Y - 2,
                BTN_SMALL_W, BTN_SMALL_H, Component.literal("‹"),
                b -> cycleRole(-1));

        promoteButton = mkBtn(widgetSink, leftPos, topPos + ROLE_LABEL_Y - 2,
                BTN_SMALL_W, BTN_SMALL_H, Component.literal("›"),
                b -> cycleRole(1));

        setZoneButton = mkBtn(widgetSink, leftPos, topPos + ZONE_LABEL_Y - 2,
                SET_ZONE_BTN_W, BTN_H,
                Component.translatable("sylenix.menu.job_office.drill_in.set_zone"),
                b -> owner.onSetZoneClicked());

        payHereButton = mkBtn(widgetSink, leftPos, topPos + ACTION_ROW_Y,
                BTN_W, BTN_H,
                Component.translatable("sylenix.menu.job_office.drill_in.pay_here"),
                b -> owner.sendOpenPayWorkerForSelected());

        locateButton = mkBtn(widgetSink, leftPos, topPos + ACTION_ROW_Y,
                BTN_W, BTN_H,
                Component.translatable("sylenix.menu.job_office.drill_in.locate"),
                b -> owner.sendWorkerActionForSelected(JobOfficeWorkerActionPayload.Verb.LOCATE));

        fireButton = mkBtn(widgetSink, leftPos, topPos + ACTION_ROW_Y,
                FIRE_BTN_W, BTN_H,
                Component.translatable("sylenix.menu.job_office.drill_in.fire"),
                b -> owner.sendWorkerActionForSelected(JobOfficeWorkerActionPayload.Verb.FIRE_REQUEST));

        // The panel starts hidden; the owner reveals it with applyVisibility(true).
        applyVisibility(false);
    }

    /**
     * Each button is built hidden, handed to the screen's sink and recorded in ownedWidgets, so
     * the screen draws it and this panel controls its visibility.
     */
    private Button mkBtn(Consumer<Button> sink, int x, int y, int w, int h,
                         Component label, Button.OnPress onPress) {
        Button b = Button.builder(label, onPress).bounds(x, y, w, h).build();
        b.visible = false;
        sink.accept(b);
        ownedWidgets.add(b);
        return b;
    }

    /**
     * Toggle all panel buttons in one pass.
     */
    public void applyVisibility(boolean active) {
        // This shows every owned button, including the role and action buttons; positionAndRefresh
        // is what hides those again while in set-zone sub-mode.
        for (Button b : ownedWidgets) {
            b.visible = active;
        }
    }

    /**
     * Reposition + re-text buttons for the current drill-in worker so
     * button hit boxes match what is drawn.
     */
    public void positionAndRefresh(int leftPos, int topPos,
                                   WorkerRosterEntry entry,
                                   WorkerRole role) {
        // With no entry, the buttons keep their last position, label and state.
        if (entry == null) return;
        boolean subMode = owner.isSetZoneSubMode();

        backButton.setX(leftPos + BACK_X);
        backButton.setY(topPos + HEADER_Y - 4);

        // Right edge is leftPos + 252, an 8-pixel margin inside a 260-wide panel. Promote lands at
        // leftPos + 241 and demote at leftPos + 228, so demote ends at 239, leaving a 2-pixel gap.
        int rightEdge = leftPos + 260 - 8;
        promoteButton.setX(rightEdge - BTN_SMALL_W);
        promoteButton.setY(topPos + ROLE_LABEL_Y - 2);
        demoteButton.setX(rightEdge - BTN_SMALL_W * 2 - 2);
        demoteButton.setY(topPos + ROLE_LABEL_Y - 2);

        int ord = role.ordinal();
        WorkerRole[] all = WorkerRole.values();
        // Enabled state mirrors cycleRole's bounds: at ordinal 0 demote is disabled, and at the
        // last ordinal promote is disabled.
        demoteButton.active = ord > 0;
        promoteButton.active = ord < all.length - 1;
        demoteButton.visible = !subMode;
        promoteButton.visible = !subMode;

        setZoneButton.setX(rightEdge - SET_ZONE_BTN_W);
        setZoneButton.setY(topPos + ZONE_LABEL_Y - 2);
        setZoneButton.visible = !subMode;

        int actionLeft = leftPos + LABEL_X;
        payHereButton.setX(actionLeft);
        payHereButton.setY(topPos + ACTION_ROW_Y);
        // Locate starts 6 pixels after the 52-wide pay-here button, at actionLeft + 58.
        locateButton.setX(actionLeft + BTN_W + 6);
        locateButton.setY(topPos + ACTION_ROW_Y);
        fireButton.setX(rightEdge - FIRE_BTN_W);
        fireButton.setY(topPos + ACTION_ROW_Y);
        payHereButton.visible = !subMode;
        locateButton.visible = !subMode;
        fireButton.visible = !subMode;

        // Pay-here is disabled only for OFFLINE and DEAD workers.
        payHereButton.active = entry.status() != WorkerStatus.OFFLINE
                && entry.status() != WorkerStatus.DEAD;
        // The label shows the confirm text while the entry has pendingFireConfirm set; the button
        // sends the same FIRE_REQUEST verb in both cases.
        fireButton.setMessage(entry.pendingFireConfirm()
                ? Component.translatable("sylenix.menu.job_office.drill_in.fire.confirm")
                : Component.translatable("sylenix.menu.job_office.drill_in.fire"));
    }

    /**
     * Paint the drill-in panel for the current worker.
     */
    public void paint(GuiGraphicsExtractor gfx,
                      MenuTheme theme, boolean shadow,
                      int leftPos, int topPos,
                      WorkerRosterEntry entry,
                      WorkerRole role,
                      int roleIconCount) {
        if (entry == null) return;

        // Header: name + class label + telemetry below.
        String classLabel = lastSegment(entry.classId().getPath())
                .toUpperCase(Locale.ROOT);
        // The header joins the worker name, a dash and the upper-cased last path segment of the
        // class id; a path of "npc/farmer" would give "FARMER".
        Component header = Component.literal(entry.name())
                .copy()
                .append(Component.literal(" — "))
                .append(Component.literal(classLabel));
        gfx.text(owner.font(), header,
                leftPos + BACK_X + 22, topPos + HEADER_Y - 2,
                theme.titleColor(), shadow);
        // Telemetry line: near <place> · x <x>, z <z> · <dist>m
        String near = entry.nearLabel().isEmpty() ? entry.dimensionId().getPath()
                : entry.nearLabel();
        // The place name falls back to the dimension id's path when the entry has no near label.
        String coords = "x " + entry.x() + ", z " + entry.z();
        // A negative distance drops the distance segment, giving "near X · x 10, z -4" instead of
        // "… · 35m".
        String dist = entry.distanceBlocksOrNeg1() < 0
                ? "" : entry.distanceBlocksOrNeg1() + "m";
        StringBuilder telem = new StringBuilder("near ").append(near).append(" · ")
                .append(coords);
        if (!dist.isEmpty()) telem.append(" · ").append(dist);
        gfx.text(owner.font(), Component.literal(telem.toString()),
                leftPos + BACK_X + 22, topPos + HEADER_Y + 10,
                theme.mutedColor(), shadow);

        // The rule spans 244 pixels (260 − 16) from the back-button margin.
        theme.paintRule(gfx, leftPos + BACK_X, topPos + RULE_Y,
                260 - 16);

        // In sub-mode the needs line and the role row are skipped, but the zone label is still
        // drawn.
        if (!owner.isSetZoneSubMode()) {
            paintNeedsLine(gfx, theme, shadow, leftPos, topPos, entry);
        }

        if (!owner.isSetZoneSubMode()) {
            // Role row: < ROLE_NAME >
            gfx.text(owner.font(),
                    Component.translatable("sylenix.menu.job_office.drill_in.role.label"),
                    leftPos + LABEL_X, topPos + ROLE_LABEL_Y,
                    theme.mutedColor(), shadow);
            // The translation key comes from the enum constant name, using the same key family as
            // the pay-worker menu.
            Component roleName = Component.translatable(
                    "sylenix.menu.pay_worker.role." + role.name());
            gfx.text(owner.font(), roleName,
                    leftPos + VALUE_X, topPos + ROLE_LABEL_Y,
                    theme.bodyColor(), shadow);
        }

        // Zone row
        gfx.text(owner.font(),
                Component.translatable("sylenix.menu.job_office.drill_in.zone.label"),
                leftPos + LABEL_X, topPos + ZONE_LABEL_Y,
                theme.mutedColor(), shadow);
        // In sub-mode the zone value column is replaced by the candidate list and its extra rows.
        if (owner.isSetZoneSubMode()) {
            paintSetZoneSubMode(gfx, theme, shadow, leftPos, topPos, entry.name());
        } else {
            gfx.text(owner.font(), zoneLabelFor(entry),
                    leftPos + VALUE_X, topPos + ZONE_LABEL_Y,
                    theme.bodyColor(), shadow);
        }
    }

    // Needs + pay-due line under the header rule, hidden in set-zone sub-mode.
    private void paintNeedsLine(GuiGraphicsExtractor gfx, MenuTheme theme,
                                boolean shadow,
                                int leftPos, int topPos,
                                WorkerRosterEntry entry) {
        // Food, rest and pay are shown as the entry's raw values followed by a percent sign.
        StringBuilder sb = new StringBuilder()
                .append("Food ").append(entry.food()).append("%  ")
                .append("Rest ").append(entry.sleep()).append("%  ")
                .append("Pay ").append(entry.wages()).append('%');
        // The severity setting from the config scales both day counts.
        double sev = Config.NPC_NEEDS_SEVERITY.get();
        int since = Needs.daysSincePaid(entry.wages(), sev);
        int until = Needs.daysUntilUnpaid(entry.wages(), WorkerBrain.WAGES_THRESHOLD, sev);
        // A negative since value adds no paid/due suffix. With since 2 and until 0 the suffix is
        // "(paid 2d, overdue)"; with since 2 and until 3 it is "(paid 2d, due 3d)".
        if (since >= 0) {
            if (until <= 0) {
                sb.append("   (paid ").append(since).append("d, overdue)");
            } else {
                sb.append("   (paid ").append(since).append("d, due ")
                        .append(until).append("d)");
            }
        }
        gfx.text(owner.font(), Component.literal(sb.toString()),
                leftPos + BACK_X, topPos + NEEDS_LINE_Y,
                theme.mutedColor(), shadow);
    }

    /**
     * Rows are drawn in a fixed order: candidates, then pick-in-world, then cancel, each 9 pixels
     * apart. hitTestSubMode walks the same order, so both must change together.
     */
    private void paintSetZoneSubMode(GuiGraphicsExtractor gfx,
                                     MenuTheme theme, boolean shadow,
                                     int leftPos, int topPos,
                                     String workerName) {
        gfx.text(owner.font(),
                Component.translatable(
                        "sylenix.menu.job_office.drill_in.choose_marker", workerName),
                leftPos + VALUE_X, topPos + ZONE_LABEL_Y,
                theme.bodyColor(), shadow);
        // Candidate rows
        List<ZoneCandidate> candidates = owner.candidatesForSelected();
        int rowY = topPos + SUB_FIRST_ROW_Y;
        int leftX = leftPos + VALUE_X;
        // With no candidates, only one muted row is drawn, and the pick-in-world and cancel rows
        // are not. hitTestSubMode treats that single row as pick-in-world.
        if (candidates.isEmpty()) {
            gfx.text(owner.font(),
                    Component.translatable(
                            "sylenix.menu.job_office.drill_in.no_candidates"),
                    leftX, rowY, theme.mutedColor(), shadow);
            return;
        }
        for (ZoneCandidate cand : candidates) {
            // Only x and z are shown, for example "· Barrel at 12, -40   (7m)".
            String label = "· " + cand.blockName().getString()
                    + " at " + cand.pos().getX() + ", " + cand.pos().getZ()
                    + "   (" + cand.distanceBlocks() + "m)";
            gfx.text(owner.font(), Component.literal(label),
                    leftX, rowY, theme.bodyColor(), shadow);
            rowY += SUB_ROW_HEIGHT;
        }
        gfx.text(owner.font(),
                Component.translatable(
                        "sylenix.menu.job_office.drill_in.pick_in_world")
                        .copy()
                        .append(Component.literal("  ›")),
                leftX, rowY, theme.titleColor(), shadow);
        rowY += SUB_ROW_HEIGHT;
        gfx.text(owner.font(),
                Component.translatable(
                        "sylenix.menu.job_office.drill_in.cancel"),
                leftX, rowY, theme.mutedColor(), shadow);
    }

    /**
     * Hit-test helper for clicks in set-zone sub-mode.
     * Returns true if the click consumed the event.
     */
    public boolean hitTestSubMode(int leftPos, int topPos,
                                  double mouseX, double mouseY) {
        // Outside sub-mode the click is never consumed, so normal widget handling applies.
        if (!owner.isSetZoneSubMode()) return false;
        int leftX = leftPos + VALUE_X;
        int rightEdge = leftPos + 260 - 8;
        // Clicks count only between leftPos + 56 inclusive and leftPos + 252 exclusive, the value
        // column.
        if (mouseX < leftX || mouseX >= rightEdge) return false;

        List<ZoneCandidate> candidates = owner.candidatesForSelected();
        int rowY = topPos + SUB_FIRST_ROW_Y;
        if (candidates.isEmpty()) {
            // The single no-candidates row acts as "Pick in world".
            if (mouseY >= rowY && mouseY < rowY + SUB_ROW_HEIGHT) {
                owner.onPickInWorldClicked();
                return true;
            }
            return false;
        }
        // The walk uses the same offsets as painting. With two candidates, the rows start at
        // topPos + 88 and + 97, pick-in-world at + 106 and cancel at + 115, so mouseY at topPos +
        // 100 picks the second candidate.
        for (ZoneCandidate cand : candidates) {
            if (mouseY >= rowY && mouseY < rowY + SUB_ROW_HEIGHT) {
                owner.onCandidatePicked(cand);
                return true;
            }
            rowY += SUB_ROW_HEIGHT;
        }
        // Pick in world row
        if (mouseY >= rowY && mouseY < rowY + SUB_ROW_HEIGHT) {
            owner.onPickInWorldClicked();
            return true;
        }
        rowY += SUB_ROW_HEIGHT;
        // Cancel row
        if (mouseY >= rowY && mouseY < rowY + SUB_ROW_HEIGHT) {
            owner.exitSetZoneSubMode();
            return true;
        }
        // Clicks below the cancel row are not consumed.
        return false;
    }

    /**
     * Uses the block's name from the client level when the marker's position is loaded, and "Zone
     * marker" otherwise. With no marker it shows the unassigned text.
     */
    private Component zoneLabelFor(WorkerRosterEntry entry) {
        return entry.currentZoneMarkerPos()
                .map(pos -> {
                    String blockName = "Zone marker";
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.level != null && mc.level.isLoaded(pos)) {
                        blockName = mc.level.getBlockState(pos).getBlock()
                                .getName().getString();
                    }
                    return Component.literal(blockName + " at " + pos.getX() + ", " + pos.getZ());
                })
                .orElse(Component.translatable(
                        "sylenix.menu.job_office.drill_in.zone.unassigned"));
    }

    /**
     * The current role comes from the owner's live role for the selected worker, and defaults to
     * WORKER if no roster entry is found. For example, ordinal 2 with delta −1 sends target 1. A
     * target outside the enum range sends nothing.
     */
    private void cycleRole(int delta) {
        UUID id = owner.selectedWorkerId().orElse(null);
        if (id == null) return;
        WorkerRole role = owner.findEntry(id)
                .map(e -> owner.resolveLiveRole(e.workerId()))
                .orElse(WorkerRole.WORKER);
        WorkerRole[] all = WorkerRole.values();
        int target = role.ordinal() + delta;
        if (target < 0 || target >= all.length) return;
        owner.sendToServerForSelected(
                new JobOfficeSetRolePayload(
                        id, target));
    }

    /**
     * Returns the text after the last slash, so "a/b/c" gives "c"; a path without a slash is
     * returned whole.
     */
    private static String lastSegment(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
