package com.sylenix.construction.ghost.client;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.ghost.GhostProjection;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.slf4j.Logger;

/**
 * Client-side overlay showing the aggregated material bill for active
 * ghost projections. Each row is colored green/red depending on whether
 * the player's inventory holds enough of that block's item.
 *
 * <p>Drawn at the top-center of the screen. Renders only when at least
 * one active projection is within 32 blocks of the player. When a
 * projection leaves the {@link ClientGhostProjections} store, it stops
 * appearing here. The overlay is read-only.</p>
 */
public final class GhostRequirementsHud {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath(
            "sylenix", "ghost_requirements_hud");

    private static final int TOP_MARGIN = 30;
    private static final int LINE_H = 10;
    private static final int PADDING_X = 6;
    private static final int PADDING_Y = 4;
    private static final int MAX_ROWS = 12;

    /**
     * Overlay activates when the player is within this many blocks of
     * any active projection.
     */
    private static final double PROXIMITY_RADIUS = 32.0;
    /**
     * Squared once so playerNearProjection can compare against a squared distance without taking a
     * square root.
     */
    private static final double PROXIMITY_RADIUS_SQ = PROXIMITY_RADIUS * PROXIMITY_RADIUS;

    private static final int PANEL_FILL = 0xC0000000;
    private static final int PANEL_BORDER = 0xFF606060;
    private static final int HEADER_COLOR = 0xFFFFE0CF;
    private static final int OVERFLOW_COLOR = 0xFFB0B0B0;

    private GhostRequirementsHud() {}

    /** One row of the bill — rendered line, text color and needed count. */
    private record Row(Component line, int color, int need) {}

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(GhostRequirementsHud::onRegisterGuiLayers);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above the chat layer, so the panel draws over chat text where they overlap.
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, GhostRequirementsHud::render);
        LOGGER.info("[Sylenix] GhostRequirementsHud registered (layer id: {})", LAYER_ID);
    }

    private static void render(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing draws without a player and level, with the GUI hidden, with any screen open, or
        // with the debug screen showing.
        if (mc.player == null || mc.level == null) return;
        if (mc.options.hideGui) return;
        if (mc.screen != null) return;
        if (mc.getDebugOverlay().showDebugScreen()) return;

        ClientGhostProjections projections = ClientGhostProjections.instance();
        // The bill is rebuilt from scratch on every frame, so inventory and projection changes
        // show up on the next frame.
        List<Row> rows = aggregateRequirements(projections, mc.player, mc.player.getInventory());
        if (rows.isEmpty()) return;

        net.minecraft.client.gui.Font font = mc.font;
        Component header = Component.translatable("sylenix.ghost.requirements.header");
        int headerW = font.width(header);

        // Only the first MAX_ROWS rows draw. For example, 15 rows show 12, and the overflow line
        // reports the other 3.
        int rowsToShow = Math.min(rows.size(), MAX_ROWS);
        int contentW = headerW;
        for (int i = 0; i < rowsToShow; i++) {
            int w = font.width(rows.get(i).line());
            if (w > contentW) contentW = w;
        }
        boolean hasOverflow = rows.size() > MAX_ROWS;
        Component overflow = hasOverflow
                ? Component.translatable("sylenix.ghost.requirements.more", rows.size() - MAX_ROWS)
                : null;
        if (hasOverflow) {
            int w = font.width(overflow);
            if (w > contentW) contentW = w;
        }

        int rowsLines = rowsToShow + (hasOverflow ? 1 : 0);
        // This is the header line, a 2-pixel gap, then one LINE_H per row line. For 12 rows plus
        // overflow: 10 + 2 + 13 * 10 = 142, and the panel is 142 + 2 * 4 = 150 tall.
        int contentH = LINE_H + 2 + rowsLines * LINE_H;
        int screenW = gfx.guiWidth();
        // This centers the panel horizontally. Integer division puts an odd leftover pixel on the
        // right.
        int panelLeft = (screenW - (contentW + PADDING_X * 2)) / 2;
        int panelTop = TOP_MARGIN;
        int panelRight = panelLeft + contentW + PADDING_X * 2;
        int panelBottom = panelTop + contentH + PADDING_Y * 2;

        // The fill goes first; the four 1-pixel border strips are drawn over its outer edge.
        gfx.fill(panelLeft, panelTop, panelRight, panelBottom, PANEL_FILL);
        gfx.fill(panelLeft, panelTop, panelLeft + 1, panelBottom, PANEL_BORDER);
        gfx.fill(panelRight - 1, panelTop, panelRight, panelBottom, PANEL_BORDER);
        gfx.fill(panelLeft, panelTop, panelRight, panelTop + 1, PANEL_BORDER);
        gfx.fill(panelLeft, panelBottom - 1, panelRight, panelBottom, PANEL_BORDER);

        int textX = panelLeft + PADDING_X;
        int y = panelTop + PADDING_Y;
        gfx.text(font, header, textX, y, HEADER_COLOR, true);
        // This gap must stay equal to the "+ 2" in contentH, or the last line falls outside the
        // panel.
        y += LINE_H + 2;

        for (int i = 0; i < rowsToShow; i++) {
            Row row = rows.get(i);
            gfx.text(font, row.line(), textX, y, row.color(), true);
            y += LINE_H;
        }
        if (hasOverflow) {
            gfx.text(font, overflow, textX, y, OVERFLOW_COLOR, true);
        }
    }

    /**
     * Walks every active projection within {@link #PROXIMITY_RADIUS}
     * of the player, aggregates per-{@link Block} requirement counts,
     * then cross-references the player's inventory to assign a
     * green or red row color. Rows sort by descending total requirement,
     * then by text.
     */
    private static List<Row> aggregateRequirements(ClientGhostProjections projections,
                                                   LocalPlayer player,
                                                   Inventory inventory) {
        // This maps each block to the number of blueprint entries that need it, summed across all
        // nearby projections.
        Map<Block, Integer> needed = new HashMap<>();

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        for (GhostProjection proj : projections.activeProjections()) {
            if (!playerNearProjection(px, py, pz, proj)) continue;

            IntPredicate zAllow = BlueprintZLayerFilter.allowPredicate(proj);
            for (BlueprintData.Entry entry : proj.blueprint().blocks()) {
                // Entries whose Y value the layer filter rejects do not count toward the bill.
                if (!zAllow.test(entry.pos().getY())) continue;
                if (proj.dispelledPositions().contains(entry.pos())) continue;
                BlockState state = entry.state();
                // Air entries never count, so a blueprint with only air yields no rows and no
                // panel.
                if (state.isAir()) continue;
                Block block = state.getBlock();
                needed.merge(block, 1, Integer::sum);
            }
        }

        if (needed.isEmpty()) return List.of();

        // Inventory snapshot across every container slot.
        Map<Item, Integer> invByItem = new HashMap<>();
        // Counts from every slot the inventory reports are summed per item, so split stacks add
        // up.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            invByItem.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }

        List<Row> rows = new ArrayList<>(needed.size());
        for (Map.Entry<Block, Integer> e : needed.entrySet()) {
            Block block = e.getKey();
            int need = e.getValue();
            Item item = block.asItem();
            // A block without an item form always has 0 on hand. Since need is at least 1, its row
            // is always red.
            int have = item == net.minecraft.world.item.Items.AIR
                    ? 0
                    : invByItem.getOrDefault(item, 0);

            // The color is set both as the draw color and as the component style, and both follow
            // the same have >= need test.
            int color = have >= need ? 0xFF80E080 : 0xFFE08080;
            MutableComponent line = Component.translatable(
                    "sylenix.ghost.requirements.row",
                    block.getName(),
                    have,
                    need);
            if (have >= need) {
                line.withStyle(ChatFormatting.GREEN);
            } else {
                line.withStyle(ChatFormatting.RED);
            }
            rows.add(new Row(line, color, need));
        }
        // Heaviest requirements first so the player notices the
        // bottleneck item immediately.
        rows.sort(Comparator.<Row>comparingInt(r -> r.need()).reversed()
                .thenComparing(r -> r.line().getString()));
        return rows;
    }

    /**
     * Distance check against the projection's world bounding box
     * (anchor + size, accounting for blueprint origin). Returns true
     * when the player is inside that box or within
     * {@link #PROXIMITY_RADIUS} of it. Squared-distance comparison
     * avoids a sqrt.
     */
    private static boolean playerNearProjection(double px, double py, double pz, GhostProjection proj) {
        BlockPos anchor = proj.anchor();
        BlockPos origin = proj.blueprint().origin();
        BlockPos size = proj.blueprint().size();
        // The box minimum is anchor minus blueprint origin, and the maximum adds size. For
        // example, anchor (100,64,100), origin (2,0,2) and size (5,3,5) give (98,64,98) to
        // (103,67,103).
        int minX = anchor.getX() - origin.getX();
        int minY = anchor.getY() - origin.getY();
        int minZ = anchor.getZ() - origin.getZ();
        int maxX = minX + size.getX();
        int maxY = minY + size.getY();
        int maxZ = minZ + size.getZ();
        // The gap on each axis is 0 when the player is within the box's range on that axis, so
        // standing inside the box always passes.
        double dx = Math.max(0, Math.max(minX - px, px - maxX));
        double dy = Math.max(0, Math.max(minY - py, py - maxY));
        double dz = Math.max(0, Math.max(minZ - pz, pz - maxZ));
        return dx * dx + dy * dy + dz * dz <= PROXIMITY_RADIUS_SQ;
    }
}
