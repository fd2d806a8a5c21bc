package com.sylenix.npc.zone.quarry.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.network.QuarryFootprintPayload;
import com.sylenix.npc.zone.network.QuarryTargetYPayload;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;
import com.sylenix.npc.zone.quarry.QuarryMarkerMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * Quarry marker screen: a depth stepper, typed footprint radii, a phase/collect/porter column and
 * camp slots. Every helper tolerates a null quarry, either returning early or falling back to an
 * unset or empty state.
 */
public class QuarryMarkerScreen extends ZoneMarkerScreen<QuarryMarkerMenu> {

    // Upper bounds for the marker's radii.
    private static final ZoneRadii MAX = new ZoneRadii(99, 99, 8, 32);

    // Slot indices — must match QuarryMarkerMenu: 0 pickaxe, 1 shovel, 2 torches.
    private static final int SLOT_PICKAXE = 0;
    private static final int SLOT_SHOVEL  = 1;
    private static final int SLOT_TORCH   = 2;

    private static final int WOOD         = 0xFF6E5238;
    private static final int STEEL        = 0xFF9FA4AA;
    private static final int FLAME        = 0xFFE0922A;
    private static final int FLAME_CORE   = 0xFFF5D24A;

    // Mining y-target: the buttons step in LEVEL_HEIGHT-block levels below the hub.
    // The readout shows the raw y-target.
    private static final int LEVEL_HEIGHT = 12;

    private Button depthPrevButton;
    private Button depthReadout;
    private Button depthNextButton;
    private Button phaseLabel;
    private Button collectButton;
    private Button porterButton;
    // Footprint radius inputs: type the area directly instead of dragging a slider.
    private EditBox maxXField;
    private EditBox maxZField;

    public QuarryMarkerScreen(QuarryMarkerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override protected ZoneRadii maxRadii()      { return MAX; }
    @Override protected boolean showsZoneSliders() { return false; }
    @Override protected boolean showsZoneToggle()  { return false; }   // no on/off switch
    @Override protected Component toolLabel()      { return Component.translatable("sylenix.menu.quarry_marker.label.tools"); }
    // Slots are pickaxe/shovel/torches, not feed; name them.
    @Override protected @Nullable Component inputLabel(int rel) {
        // Every slot other than the pickaxe slot, including the shovel, gets the light label.
        return rel == SLOT_PICKAXE ? null : Component.translatable("sylenix.menu.quarry_marker.label.light");
    }

    // Adds the depth-level stepper and the footprint number fields. The depth stepper is a
    // small level selector: < [y-target] > steps the mining level by one, clamped to the
    // world's min build + 5.
    @Override
    protected void init() {
        super.init();
        // Two small steppers flank one narrow readout (text + hover tooltip).
        int y0 = perMarkerButtonY();
        int bx = leftPos + 84;
        depthPrevButton = Button.builder(Component.literal("<"), b -> stepDepth(-1))
                .bounds(bx, y0, 10, 14).build();
        depthReadout = Button.builder(depthReadoutText(), b -> { /* readout; hover tooltip */ })
                .bounds(bx + 11, y0, 30, 14).build();
        depthReadout.active = false;
        depthNextButton = Button.builder(Component.literal(">"), b -> stepDepth(1))
                .bounds(bx + 52 - 10, y0, 10, 14).build();
        addRenderableWidget(depthPrevButton);
        addRenderableWidget(depthReadout);
        addRenderableWidget(depthNextButton);

        // Footprint number fields in the side column: labels are painted, fields editable.
        ZoneRadii radii = menu.radiiFromData();
        int lx = leftPos + 8;
        int fy = topPos + 30 + 12;  // first footprint row, beneath the "Footprint" heading
        maxXField = footprintField(lx + 36, fy,      radii.xRadius(), "x");
        maxZField = footprintField(lx + 36, fy + 18, radii.zRadius(), "z");
        addRenderableWidget(maxXField);
        addRenderableWidget(maxZField);

        int colW = 72;
        // Phase readout, collect-mode toggle and porter assignment.
        phaseLabel = Button.builder(phaseLabelText(), b -> {})
                .bounds(lx, topPos + 30 + 52, colW, 14).build();
        // Display only: an inactive button ignores clicks, and the empty handler does nothing
        // anyway.
        phaseLabel.active = false;
        addRenderableWidget(phaseLabel);
        collectButton = Button.builder(collectLabelText(), b -> sendMenuButton(2))
                .bounds(lx, topPos + 30 + 70, colW, 14).build();
        addRenderableWidget(collectButton);
        // One button, two moods: Clear an assigned porter, otherwise open the worker picker.
        porterButton = Button.builder(porterLabelText(), b -> {
            QuarryMarkerBlockEntity quarry = menu.quarry();
            // This reads the same hasPorter check as porterLabelText, so the click matches the
            // label shown on the last frame. Menu button 4 clears the porter; the picker is opened
            // with argument 1.
            if (quarry != null && quarry.hasPorter()) {
                sendMenuButton(4);
            } else {
                requestWorkerPicker(1);
            }
        }).bounds(lx, topPos + 30 + 88, colW, 14).build();
        addRenderableWidget(porterButton);
    }

    private Component porterLabelText() {
        QuarryMarkerBlockEntity q = menu.quarry();
        if (q != null && q.hasPorter())
            return Component.translatable("sylenix.menu.quarry_marker.porter.clear");
        return Component.translatable("sylenix.menu.quarry_marker.porter.assign");
    }

    // A footprint radius field: 2-digit cap, digits only, sending the quarry's footprint
    // to the server on every edit.
    private EditBox footprintField(int x, int y, int initial, String axis) {
        EditBox box = new EditBox(font, x, y, 30, 14,
                Component.translatable("sylenix.menu.quarry_marker.footprint.max_" + axis)); // narrator name only
        box.setMaxLength(2);
        // Only digits are accepted, so a typed radius is always 0..99, the same cap as MAX's x and
        // z. "0" and "00" pass and are sent as 0.
        box.setFilter(s -> s.isEmpty() || s.matches("\\d{1,2}"));
        box.setValue(Integer.toString(initial));
        // The responder is attached after setValue, so filling in the initial radius sends no
        // packet. This also matters because maxXField and maxZField are still unassigned while
        // init builds them, and onFootprintTyped reads both.
        box.setResponder(s -> onFootprintTyped());
        return box;
    }

    private void onFootprintTyped() {
        Integer x = parseIntOrNull(maxXField.getValue());
        Integer z = parseIntOrNull(maxZField.getValue());
        // Both fields must parse before anything is sent. Clearing one field sends nothing, and
        // the last sent footprint stands until a digit is typed again.
        if (x == null || z == null) return; // blank mid-edit, not zero
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        QuarryMarkerBlockEntity q = menu.quarry();
        if (conn == null || q == null) return;
        // Sent on every accepted keystroke, so typing "25" sends 2 first and then 25.
        conn.send(new ServerboundCustomPayloadPacket(
                new QuarryFootprintPayload(q.getBlockPos(), x, z)));
    }

    private Component collectLabelText() {
        QuarryMarkerBlockEntity q = menu.quarry();
        boolean dropsOnly = q != null
                && q.collectMode() == QuarryMarkerBlockEntity.CollectMode.DROPS_ONLY;
        return Component.translatable(dropsOnly
                ? "sylenix.menu.quarry_marker.collect.drops_only"
                : "sylenix.menu.quarry_marker.collect.everything");
    }

    // Step the displayed level count and send the matching y-target. The row is a count
    // (1 = first cut, 2 = two deep), and the server takes the matching y-target. Round
    // division recovers the level off a y-target that isn't on the level grid.
    private void stepDepth(int delta) {
        QuarryMarkerBlockEntity q = menu.quarry();
        if (q == null) return;
        int currentN = currentDepthLevels(q);
        int newN;
        // From unset, only a forward step does anything, and it always lands on level 1. A
        // backward step from unset is ignored.
        if (currentN <= 0) {
            if (delta <= 0) return; // already unset; no below-zero
            newN = 1;
        } else {
            // Clamped to [1, maxDepthLevels]. If the stored target is deeper than the current max,
            // any step pulls it back to the max.
            newN = Math.max(1, Math.min(maxDepthLevels(q), currentN + delta));
        }
        if (newN == currentN) return; // no change
        int yTop = q.getBlockPos().getY() - 1;
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        // The server receives a y-target, not a level count. With the marker at y=64 and newN=2,
        // the target is 63 - 24 = 39.
        conn.send(new ServerboundCustomPayloadPacket(
                new QuarryTargetYPayload(q.getBlockPos(), yTop - newN * LEVEL_HEIGHT)));
    }

    // Levels dug below the hub (one block under the marker), rounded and at least 1.
    // Unset = 0.
    private int currentDepthLevels(QuarryMarkerBlockEntity q) {
        if (q == null || !q.targetYSet()) return 0;
        int yTop = q.getBlockPos().getY() - 1;
        // Round division snaps an off-grid target to the nearest level. With the marker at y=64,
        // yTop is 63. Target 45 gives 18/12 = 1.5, which rounds to 2. Target 50 gives 13/12 ≈
        // 1.08, which rounds to 1.
        int n = Math.round((yTop - q.targetY()) / (float) LEVEL_HEIGHT);
        // Any set target, even one at or above yTop, counts as at least level 1, so 0 only ever
        // means unset.
        return Math.max(1, n);
    }

    // The deepest level count that stays above the world's min build height + 5.
    private int maxDepthLevels(QuarryMarkerBlockEntity q) {
        int yTop = q.getBlockPos().getY() - 1;
        // With no client level loaded, the floor falls back to min build -64, making it -59.
        int floor = (Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getMinY() : -64) + 5;
        // Integer division floors, so the deepest level never reaches the floor. With yTop=63 and
        // floor -59, the result is 122/12 = 10 levels, giving a target of 63 - 120 = -57. The
        // result is never below 1, even when the marker sits within one level of the floor.
        return Math.max(1, (yTop - floor) / LEVEL_HEIGHT);
    }

    // The readout: the raw y-target, or an unset label.
    private Component depthReadoutText() {
        QuarryMarkerBlockEntity q = menu.quarry();
        return (q != null && q.targetYSet())
                ? Component.literal(Integer.toString(q.targetY()))
                : Component.translatable("sylenix.menu.quarry_marker.depth.unset");
    }

    // Refresh the readout and disable each stepper at its own end of the range.
    private void refreshDepthControls() {
        if (depthReadout == null) return;
        QuarryMarkerBlockEntity q = menu.quarry();
        int n = currentDepthLevels(q);
        depthReadout.setMessage(depthReadoutText());
        // Prev is disabled both at level 1 and when unset, so the stepper can never clear a target
        // back to unset.
        if (depthPrevButton != null) depthPrevButton.active = n > 1;
        if (depthNextButton != null)
            depthNextButton.active = q != null && n < maxDepthLevels(q);
    }

    private static Integer parseIntOrNull(String s) {
        // Returns null for a blank string, a lone "-" or anything Integer.parseInt rejects.
        // Surrounding whitespace is trimmed before parsing.
        try { return s.isBlank() || s.equals("-") ? null : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return null; }
    }



    private Component phaseLabelText() {
        QuarryMarkerBlockEntity q = menu.quarry();
        if (q == null) return Component.empty();
        // Phase names are plain English literals.
        String phase = switch (q.miningPhase()) {
            case DESCEND -> "Descending";
            case LEVEL   -> "Mining";
            case DONE    -> "Done";
        };
        return Component.literal(phase);
    }

    // Camp slot insets plus the two insets in the ladder column.
    @Override
    protected void paintBeforeItems(GuiGraphicsExtractor gfx) {
        paintCampSlots(gfx);
        MenuThemes.current()
                .paintSlotInset(gfx, leftPos + 176 + 36, topPos + 40);
        MenuThemes.current()
                .paintSlotInset(gfx, leftPos + 176 + 36, topPos + 40 + 18);
    }

    // Bedroll, campfire and food slots.
    private static final int CAMP_SLOTS = 3;

    @Override
    protected void paintAfterItems(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Widget labels follow the block entity's state, so refresh them every frame.
        if (phaseLabel != null) phaseLabel.setMessage(phaseLabelText());
        if (collectButton != null) collectButton.setMessage(collectLabelText());
        if (porterButton != null) porterButton.setMessage(porterLabelText());
        // Runs after the label refresh on every frame, so the stepper's enabled state follows a
        // y-target changed elsewhere without reopening the screen.
        refreshDepthControls();
        paintToolGlyphs(gfx);
        paintFootprintLabels(gfx);
        paintCampReadout(gfx);
        maybeRenderSlotTooltip(gfx, mouseX, mouseY); // empty supply slots name their own intent
        maybeRenderDepthTooltip(gfx, mouseX, mouseY);
    }

    // Hovering the depth readout explains the current level count, or the unset state.
    private void maybeRenderDepthTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (depthReadout != null && depthReadout.isMouseOver(mouseX, mouseY)) {
            int n = currentDepthLevels(menu.quarry());
            gfx.setTooltipForNextFrame(font,
                    n <= 0 ? Component.translatable("sylenix.menu.quarry_marker.depth.tooltip_unset")
                            : Component.translatable("sylenix.menu.quarry_marker.depth.tooltip", n),
                    mouseX, mouseY);
        }
    }

    // While camped: days out, how full the haul is, and the carried torches and food.
    private void paintCampReadout(GuiGraphicsExtractor gfx) {
        QuarryMarkerBlockEntity q = menu.quarry();
        if (q == null || !q.isCamped()) return;
        net.minecraft.world.Container haul = q.haul();
        MenuTheme theme = MenuThemes.current();
        int x = leftPos + 8, y = topPos + 30 + 138;
        int fill = 0;
        // Counts occupied slots, not items, so a full stack and a single item each add 1 to the
        // "fill" figure.
        for (int i = 0; i < haul.getContainerSize(); i++)
            if (!haul.getItem(i).isEmpty()) fill++;
        gfx.text(font, Component.translatable("sylenix.spectacles.camp_haul",
                        q.campDays(), fill, haul.getContainerSize()),
                x, y, theme.mutedColor(), false);
        gfx.text(font, Component.translatable("sylenix.spectacles.camp_supply",
                        q.carriedTorches(), q.carriedFood()),
                x, y + 10, theme.mutedColor(), false);
    }

    private void paintFootprintLabels(GuiGraphicsExtractor gfx) {
        MenuTheme theme = MenuThemes.current();
        int x = leftPos + 8, y = topPos + 30;
        gfx.text(font, Component.translatable("sylenix.menu.quarry_marker.label.footprint"), x, y, theme.mutedColor(), false);
        // Field y = y+12, height 14: text centred at +3.
        gfx.text(font, Component.translatable("sylenix.menu.quarry_marker.footprint.max_x"), x, y + 12 + 3, theme.mutedColor(), false);
        // The second field sits 18 below the first (fy + 18), so its label gets the same +3
        // centring on top of that offset.
        gfx.text(font, Component.translatable("sylenix.menu.quarry_marker.footprint.max_z"), x, y + 18 + 12 + 3, theme.mutedColor(), false);
    }

    private void paintCampSlots(GuiGraphicsExtractor gfx) {
        MenuTheme theme = MenuThemes.current();
        // 40 + 40 + 64 = 144, the same row hoveringSlot tests for the bedroll, campfire and food
        // hints. Columns 140, 158 and 176 come from 140 + col*18.
        int y = topPos + 40 + 40 + 64; // camp slot row
        gfx.text(font, Component.translatable("sylenix.menu.quarry_marker.label.camp"),
                leftPos + 140, y - 10, theme.mutedColor(), false);
        for (int col = 0; col < CAMP_SLOTS; col++)
            theme.paintSlotInset(gfx, leftPos + 140 + col * 18, y);
    }

    // Simple pixel tool / torch / ladder outlines, drawn only while the matching slot is empty.
    private void paintToolGlyphs(GuiGraphicsExtractor gfx) {
        // Glyph x positions (140, 176, 194, 212, each +2 inset) must match the slot positions used
        // in maybeRenderSlotTooltip and paintBeforeItems. Moving a slot means changing all three
        // places.
        int rowY = topPos + 40 + 2; // slot inner
        if (menu.slots.get(SLOT_PICKAXE).getItem().isEmpty()) {
            paintPickaxeGlyph(gfx, leftPos + 140 + 2, rowY);
        }
        if (menu.slots.get(SLOT_SHOVEL).getItem().isEmpty()) {
            paintShovelGlyph(gfx, leftPos + 176 + 2, rowY);
        }
        if (menu.slots.get(SLOT_TORCH).getItem().isEmpty()) {
            paintTorchGlyph(gfx, leftPos + 176 + 18 + 2, rowY);
        }
        if (ladderSlotEmpty()) {
            paintLadderGlyph(gfx, leftPos + 176 + 36 + 2, rowY);
        }
    }

    private boolean ladderSlotEmpty() {
        QuarryMarkerBlockEntity q = menu.quarry();
        return q == null || q.ladderSupply().getItem(0).isEmpty();
    }

    private boolean fillerSlotEmpty() {
        QuarryMarkerBlockEntity q = menu.quarry();
        return q == null || q.fillerSupply().getItem(0).isEmpty();
    }

    private static void paintLadderGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 2, x + 5, y + 10, WOOD); // left rail
        gfx.fill(x + 8, y + 2, x + 10, y + 10, WOOD); // right rail
        gfx.fill(x + 5, y + 4, x + 8, y + 6, WOOD); // rung
        gfx.fill(x + 5, y + 7, x + 8, y + 9, WOOD); // rung
    }

    private static void paintPickaxeGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 1, y + 2, x + 11, y + 4, STEEL); // head
        gfx.fill(x + 5, y + 4, x + 7, y + 6, WOOD);
        gfx.fill(x + 6, y + 6, x + 8, y + 8, WOOD);
        gfx.fill(x + 7, y + 8, x + 9, y + 11, WOOD); // haft
    }

    private static void paintShovelGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 1, x + 7, y + 7, WOOD);  // haft
        gfx.fill(x + 3, y + 7, x + 9, y + 9, STEEL); // blade top
        gfx.fill(x + 4, y + 9, x + 8, y + 10, STEEL);
        gfx.fill(x + 5, y + 10, x + 7, y + 11, STEEL); // blade tip
    }

    private static void paintTorchGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 5, x + 7, y + 11, WOOD);     // stick
        gfx.fill(x + 4, y + 2, x + 8, y + 5, FLAME);     // flame
        gfx.fill(x + 5, y + 3, x + 7, y + 5, FLAME_CORE);
    }

    // Empty tool, ladder and camp slots show a hint tooltip; filled ones stay silent.
    private void maybeRenderSlotTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int rowY = 40;
        // The slot offsets are relative to leftPos/topPos. Only the first matching branch shows a
        // tooltip, and a filled slot shows none.
        if (hoveringSlot(mouseX, mouseY, 140, rowY)
                && menu.slots.get(SLOT_PICKAXE).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.pickaxe"), mouseX, mouseY);
        } else if (hoveringSlot(mouseX, mouseY, 176, rowY)
                && menu.slots.get(SLOT_SHOVEL).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.shovel"), mouseX, mouseY);
        } else if (hoveringSlot(mouseX, mouseY, 194, rowY)
                && menu.slots.get(SLOT_TORCH).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.torches"), mouseX, mouseY);
        } else if (hoveringSlot(mouseX, mouseY, 212, rowY) && ladderSlotEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.ladders"), mouseX, mouseY);
        } else if (hoveringSlot(mouseX, mouseY, 140, 144) && campSlotEmpty(0)) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.bedroll"), mouseX, mouseY);
        } else if (hoveringSlot(mouseX, mouseY, 158, 144) && campSlotEmpty(1)) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.campfire"), mouseX, mouseY);
        } else if (hoveringSlot(mouseX, mouseY, 176, 144) && campSlotEmpty(2)) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.quarry_marker.slot_hint.food"), mouseX, mouseY);
        }
    }

    private boolean campSlotEmpty(int slot) {
        QuarryMarkerBlockEntity q = menu.quarry();
        return q == null || q.provisions().getItem(slot).isEmpty();
    }

    private boolean hoveringSlot(int mouseX, int mouseY, int slotX, int slotY) {
        int sx = leftPos + slotX, sy = topPos + slotY;
        // The hit box is a half-open 16x16 square: the slot's right and bottom edge pixels count
        // as outside.
        return mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
    }
}
