/*
 * Draws a parchment-style panel in the top-left of the game HUD listing the entries of any notepad
 * held in the main hand or off hand. Each frame, render checks that the panel should show, then
 * builds one Section per hand holding a notepad. It builds them a second time in missing-only mode
 * if their combined line count is too high, sizes the frame from the final count, and draws the
 * sections top to bottom. Sections are immutable records built from the entries and rebuilt on
 * every frame; no state is kept between frames. The line counting in Section.lineCount must match
 * the lines that renderSection actually draws, or the text overflows the frame or leaves a gap.
 */
package com.sylenix.notepad.client;

import com.sylenix.codex.CodexNavState;
import com.sylenix.notepad.NotepadItem;
import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.entry.IngredientSlot;
import com.sylenix.notepad.entry.InventoryLocateEntry;
import com.sylenix.notepad.entry.MultiblockBlueprintEntry;
import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.notepad.entry.TextEntry;
import com.sylenix.notepad.entry.TrackedEntry;
import com.sylenix.platform.event.PlatformClientEvents;
import com.sylenix.quest.client.NotepadInHandCheck;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Notepad HUD panel. Rendered whenever the player is holding a notepad, no screen or
 * debug overlay is open, and the Codex HUD toggle is on. Covers all entry kinds; build
 * entries show cascading sub-ingredients with {@code N / M} inline counters.
 *
 * <p>Hybrid layout: when total lines exceed {@link #MAX_TOTAL_HUD_LINES}, build
 * ingredients flip to "Show Missing": completed sub-ingredients collapse out.
 *
 * <p>Sits at GUI-space (8, 8).
 */
public final class NotepadHudRenderer {
    private static final int ANCHOR_X = 8;
    private static final int ANCHOR_Y = 8;

    private static final int WIDTH    = 200;
    private static final int PAD_X    = 6;
    private static final int PAD_Y    = 4;
    private static final int LINE_GAP = 1;

    /**
     * Compared with the combined line count of both hands; the missing-only rebuild is done once
     * and is not repeated if the result still exceeds this.
     */
    private static final int MAX_TOTAL_HUD_LINES = 25;

    private NotepadHudRenderer() {}

    public static void register() {
        // Hooks render into the platform's GUI render callback, so it runs on every HUD frame and
        // returns early when the panel should not show.
        PlatformClientEvents.onRenderGui(info -> render(info.gfx()));
    }

    private static void render(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        // Guards run in order: no player, an open screen, the debug overlay, the Codex HUD toggle
        // off, or no notepad held each suppress the panel for this frame.
        if (mc.player == null) return;
        if (mc.screen != null) return;
        if (mc.getDebugOverlay().showDebugScreen()) return;
        if (!CodexNavState.INSTANCE.hudEnabled()) return;
        if (!NotepadInHandCheck.isHolding(mc.player)) return;

        Font font = mc.font;
        int lineH = font.lineHeight;

        net.minecraft.world.entity.player.Player player = mc.player;
        ItemStack mainStack = player.getMainHandItem();
        ItemStack offStack  = player.getOffhandItem();

        // Each hand is checked on its own because either hand, or both, may hold a notepad; a hand
        // without one contributes Section.EMPTY, which has zero lines.
        boolean hasMain = mainStack.getItem() instanceof NotepadItem;
        boolean hasOff  = offStack.getItem()  instanceof NotepadItem;

        List<NotepadEntry> mainEntries = hasMain ? NotepadItem.getEntries(mainStack) : List.of();
        List<NotepadEntry> offEntries  = hasOff  ? NotepadItem.getEntries(offStack)  : List.of();

        Section mainSection = hasMain ? buildSection(font, InteractionHand.MAIN_HAND, mainEntries, false) : Section.EMPTY;
        Section offSection  = hasOff  ? buildSection(font, InteractionHand.OFF_HAND,  offEntries,  false) : Section.EMPTY;

        int totalLines = mainSection.lineCount() + offSection.lineCount();
        // Zero lines means no held notepad has any entries, so no frame is drawn.
        if (totalLines == 0) return;

        // For example, two notepads giving 18 and 10 lines make 28, which is above 25, so both are
        // rebuilt without met ingredient slots; entry titles are kept either way.
        if (totalLines > MAX_TOTAL_HUD_LINES) {
            mainSection = hasMain ? buildSection(font, InteractionHand.MAIN_HAND, mainEntries, true) : Section.EMPTY;
            offSection  = hasOff  ? buildSection(font, InteractionHand.OFF_HAND,  offEntries,  true) : Section.EMPTY;
            totalLines = mainSection.lineCount() + offSection.lineCount();
            if (totalLines == 0) return;
        }

        // Each line takes the font height plus the gap; with a 9-pixel font and 5 lines, bodyH is
        // 50 and frameH is 58.
        int bodyH  = totalLines * (lineH + LINE_GAP);
        int frameH = 2 * PAD_Y + bodyH;

        // Layered drawing: a dark rectangle one pixel larger on every side forms the border, then
        // the paper fill, then an inner outline on top.
        gfx.fill(ANCHOR_X - 1, ANCHOR_Y - 1, ANCHOR_X + WIDTH + 1, ANCHOR_Y + frameH + 1, 0xFF140A04);
        gfx.fill(ANCHOR_X,     ANCHOR_Y,     ANCHOR_X + WIDTH,     ANCHOR_Y + frameH,     0xFFF3E9D2);
        gfx.outline(ANCHOR_X,  ANCHOR_Y,     WIDTH,                frameH,                0xFFBFA672);

        int y = ANCHOR_Y + PAD_Y;
        // renderSection returns the next free y, so the off-hand section starts directly below the
        // main-hand section.
        if (mainSection.lineCount() > 0) y = renderSection(gfx, font, mainSection, y);
        if (offSection.lineCount()  > 0) y = renderSection(gfx, font, offSection,  y);
    }

    // -------------------------------------------------------------------------
    // Data model.
    // -------------------------------------------------------------------------

    private record Section(Component header, List<EntryRow> rows) {
        static final Section EMPTY = new Section(Component.empty(), List.of());
        /**
         * A section with no rows counts as zero so the header is not drawn; otherwise it counts
         * one header line plus every title and ingredient line, e.g. two rows with 2 and 1 title
         * lines and 3 ingredients give 1 + 2 + 1 + 3 = 7.
         */
        int lineCount() {
            if (rows.isEmpty()) return 0;
            int n = 1; // header
            for (EntryRow r : rows) n += r.titleLines.size() + r.ingredientLines.size();
            return n;
        }
    }

    /**
     * tagW is 0 when the tag string is empty; renderSection then skips drawing the tag.
     */
    private record EntryRow(Component tag, int tagW, boolean done, List<FormattedCharSequence> titleLines, List<IngredientLine> ingredientLines) {}
    private record IngredientLine(int depth, String name, int counter, int required) {
        boolean met() { return counter >= required; }
    }

    private static Section buildSection(Font font, InteractionHand hand, List<NotepadEntry> entries, boolean missingOnly) {
        String headerKey = hand == InteractionHand.MAIN_HAND ? "sylenix.notepad.hud.header_main" : "sylenix.notepad.hud.header_off";
        Component header = Component.translatable(headerKey).withStyle(ChatFormatting.BOLD);

        List<EntryRow> rows = new ArrayList<>();
        final int titleX = ANCHOR_X + PAD_X + 4;
        for (NotepadEntry entry : entries) {
            final int progressVal;
            final int targetVal;
            // Build entries count finished outputs against the desired output count rather than
            // using the generic progress and target.
            if (entry instanceof BuildEntry b) {
                progressVal = b.outputProgress();
                targetVal   = b.desiredOutputCount();
            } else {
                progressVal = entry.progress();
                targetVal   = entry.target();
            }
            // An entry is done only when it has a positive target, so an entry with target 0 never
            // gets a tag; progress 3 of 5 gives "(3/5)", and 5 of 5 gives "[done]".
            boolean done = targetVal > 0 && progressVal >= targetVal;
            String tagStr = done ? "[done]" : targetVal > 0 ? "(" + progressVal + "/" + targetVal + ")" : "";
            Component tag = Component.literal(tagStr);
            int tagW = tagStr.isEmpty() ? 0 : font.width(tag);
            int tagX = tagW > 0 ? ANCHOR_X + WIDTH - PAD_X - tagW : ANCHOR_X + WIDTH - PAD_X;

            // Titles wrap in the space between the title start and the right-aligned tag, less 4
            // pixels, with a floor of 20; titleX is 18, so a 24-pixel tag sits at x 178 and leaves
            // 156 pixels.
            int maxW = Math.max(20, (tagX - titleX) - 4);
            Component title = titleFor(entry);
            if (done) title = title.copy().withStyle(ChatFormatting.STRIKETHROUGH);
            List<FormattedCharSequence> titleLines = font.split(title, maxW);
            // Guarantees at least one title line, since renderSection reads the first line
            // unconditionally.
            if (titleLines.isEmpty()) titleLines = List.of(title.getVisualOrderText());

            List<IngredientLine> ingredientLines = ingredientLinesFor(entry, missingOnly);
            rows.add(new EntryRow(tag, tagW, done, titleLines, ingredientLines));
        }
        // Returning EMPTY for a notepad with no entries keeps its line count at zero, so no lone
        // header is drawn.
        return rows.isEmpty() ? Section.EMPTY : new Section(header, rows);
    }

    private static int renderSection(GuiGraphicsExtractor gfx, Font font, Section section, int startY) {
        int lineH = font.lineHeight;
        int y = startY;
        final int titleX = ANCHOR_X + PAD_X + 4;

        // Section header.
        gfx.text(font, section.header, ANCHOR_X + PAD_X, y, 0xFF1B1008, false);
        // The header uses one line, matching the 1 that lineCount adds for it.
        y += lineH + LINE_GAP;

        for (EntryRow row : section.rows) {
            int tagColor   = row.done ? 0xFFB96A28 : 0xFF231510;
            int titleColor = row.done ? 0xFF7A6648 : 0xFF231510;

            // The tag shares the y of the first title line and is right-aligned to the inner
            // padding.
            if (row.tagW > 0) {
                int tagX = ANCHOR_X + WIDTH - PAD_X - row.tagW;
                gfx.text(font, row.tag, tagX, y, tagColor, false);
            }

            gfx.text(font, row.titleLines.get(0), titleX, y, titleColor, false);
            y += lineH + LINE_GAP;
            for (int line = 1; line < row.titleLines.size(); line++) {
                gfx.text(font, row.titleLines.get(line), titleX, y, titleColor, false);
                y += lineH + LINE_GAP;
            }

            int fracRightX = ANCHOR_X + WIDTH - PAD_X; // right-align N / M counters
            for (IngredientLine ing : row.ingredientLines) {
                int color = ing.met() ? 0xFFB96A28 : 0xFF7A6648;
                // The name limit shrinks by 4 characters per depth level: 32 at depth 0 and 24 at
                // depth 2, down to a floor of 8; a longer name keeps limit minus one characters
                // plus an ellipsis.
                int maxNameLen = Math.max(8, 32 - ing.depth * 4);
                String trimmed = ing.name.length() > maxNameLen
                        ? ing.name.substring(0, maxNameLen - 1) + "…"
                        : ing.name;
                Component nameComp = Component.literal("· " + trimmed);
                Component fracComp = Component.literal(ing.counter + " / " + ing.required);
                int fracW = font.width(fracComp);
                // Each nesting level shifts the ingredient name 6 pixels to the right, while the
                // counter stays right-aligned.
                int indentX = titleX + ing.depth * 6;
                gfx.text(font, nameComp, indentX, y, color, false);
                gfx.text(font, fracComp, fracRightX - fracW, y, color, false);
                y += lineH + LINE_GAP;
            }
        }
        // Returns y just below the last line drawn, for the next section to start from.
        return y;
    }

    private static List<IngredientLine> ingredientLinesFor(NotepadEntry entry, boolean missingOnly) {
        // Only build entries that have ingredient slots produce ingredient lines.
        if (!(entry instanceof BuildEntry b)) return List.of();
        if (b.slots().isEmpty()) return List.of();
        List<IngredientLine> out = new ArrayList<>();
        flattenSlots(b.slots(), 0, out, missingOnly);
        return out;
    }

    /**
     * Depth-first pre-order walk: each slot is followed by its expansion's slots one depth deeper;
     * in missing-only mode a met slot is skipped along with its whole expansion, because the
     * continue comes before the recursion.
     */
    private static void flattenSlots(List<IngredientSlot> slots, int depth, List<IngredientLine> out, boolean missingOnly) {
        for (IngredientSlot slot : slots) {
            boolean met = slot.counter() >= slot.required();
            if (missingOnly && met) continue;
            ItemStack preview = previewStack(slot.ingredient());
            // Shows "?" when the ingredient yields no item to name.
            String name = preview.isEmpty() ? "?" : preview.getHoverName().getString();
            out.add(new IngredientLine(depth, name, slot.counter(), slot.required()));
            if (slot.expansion().isPresent()) {
                flattenSlots(slot.expansion().get().slots(), depth + 1, out, missingOnly);
            }
        }
    }

    /**
     * Takes the first item the ingredient matches as its display item, or EMPTY if it matches
     * none.
     */
    private static ItemStack previewStack(Ingredient ing) {
        return ing.items()
                .findFirst()
                .map(holder -> new ItemStack(holder.value()))
                .orElse(ItemStack.EMPTY);
    }

    // -------------------------------------------------------------------------
    // Entry-side label.
    // -------------------------------------------------------------------------

    private static Component titleFor(NotepadEntry entry) {
        return switch (entry) {
            case TrackedEntry t -> Component.translatable(t.objective().descriptionKey());
            case BuildEntry  b -> {
                Identifier outId = b.outputItemId();
                String label;
                // The recipe id is used as the label when the output id is null, not in the item
                // registry, or the air item.
                if (outId == null
                        || !BuiltInRegistries.ITEM.containsKey(outId)
                        || "minecraft:air".equals(outId.toString())) {
                    label = b.recipeId().toString();
                } else {
                    Item item = BuiltInRegistries.ITEM.getValue(outId);
                    label = new ItemStack(item).getHoverName().getString();
                }
                // The count suffix appears only for more than one output, e.g. a label of "Torch"
                // with count 4 becomes "Torch × 4".
                if (b.desiredOutputCount() > 1) label = label + " × " + b.desiredOutputCount();
                yield Component.translatable("sylenix.notepad.entry.build.title", label);
            }
            case TextEntry   t -> {
                String content = t.content();
                // An empty text note shows a translated placeholder in italic gray instead of a
                // blank line.
                yield content.isEmpty()
                        ? Component.translatable("sylenix.notepad.entry.text.empty").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY)
                        : Component.literal(content);
            }
            // These two read as the notepad screen titles them.
            case InventoryLocateEntry l -> NotepadScreen.titleFor(l);
            case MultiblockBlueprintEntry m -> NotepadScreen.titleFor(m);
            // Any other entry kind gets the title "?".
            default -> Component.literal("?");
        };
    }
}
