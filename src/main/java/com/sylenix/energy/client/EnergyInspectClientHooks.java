/*
 * Adds a toggleable HUD panel that reports the IV energy of the block under the crosshair.
 * Bootstrap registers the key mapping and GUI layer on the mod bus and a tick listener on the game
 * bus. The tick listener drains key clicks into EnergyOverlayState. Each frame, the layer's render
 * callback reads that flag, asks resolveTarget for a snapshot and draws a right-aligned panel with
 * an optional fill bar.
 */
package com.sylenix.energy.client;

import com.sylenix.platform.client.SylenixKeybinds;
import com.sylenix.platform.energy.IEnergyContainer;
import com.sylenix.platform.registry.SylenixCapabilities;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only registry for the IV-energy inspection overlay. Bound on mod bus so
 * {@link RegisterKeyMappingsEvent} / {@link RegisterGuiLayersEvent} fire, then on game
 * bus to consume the bound key each tick.
 *
 * <ul>
 *   <li>{@link #TOGGLE_INSPECT} — flips {@link EnergyOverlayState}.</li>
 *   <li>{@link #OVERLAY_LAYER_ID} — text overlay anchored to the right edge, shows the
 *       IV tier, stored energy and capacity of the block under the crosshair.</li>
 * </ul>
 */
public final class EnergyInspectClientHooks {

    private EnergyInspectClientHooks() {}

    private static final Identifier OVERLAY_LAYER_ID =
            Identifier.parse("sylenix:iv_energy_inspect");

    // Default key: F6 (GLFW key code 295).
    public static final KeyMapping TOGGLE_INSPECT = new KeyMapping(
            "key.sylenix.energy_inspect",
            295,
            SylenixKeybinds.MAIN);

    public static void bootstrap(IEventBus modBus) {
        modBus.addListener(EnergyInspectClientHooks::onRegisterKeyMappings);
        modBus.addListener(EnergyInspectClientHooks::onRegisterGuiLayers);
        NeoForge.EVENT_BUS.addListener(EnergyInspectClientHooks::onClientTickPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_INSPECT);
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // No toggling while a screen is open or before a player exists; clicks are left unconsumed
        // on those ticks.
        if (mc.screen != null || mc.player == null) return;
        // Every queued click toggles once, so two presses in one tick cancel each other out.
        while (TOGGLE_INSPECT.consumeClick()) {
            EnergyOverlayState.toggle();
        }
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CHAT, OVERLAY_LAYER_ID, EnergyInspectClientHooks::render);
    }

    private static void render(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        if (!EnergyOverlayState.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn when the HUD is hidden or outside a world.
        if (mc.options.hideGui || mc.player == null || mc.level == null) return;

        Font font = mc.font;
        int margin = 4;
        int screenW = mc.getWindow().getGuiScaledWidth();

        String head = "IV Inspect";
        String name = "(no target)";
        String iv = "";
        // Stays null when there is no target or the capacity is zero or less, which drops the bar
        // and avoids dividing by zero.
        Integer fill = null;

        InspectSnapshot snap = resolveTarget(mc);
        if (snap != null) {
            name = snap.name;
            iv = String.format("tier=%s  %d / %d", snap.tier, snap.stored, snap.capacity);
            if (snap.capacity > 0) {
                // Percentage is clamped to 100: 2,500 stored of 10,000 gives 25, while 12,000 of
                // 10,000 gives 100.
                fill = (int) Math.min(100L, (snap.stored * 100L) / snap.capacity);
            }
        }

        int w1 = font.width(head);
        int w2 = font.width(name);
        int w3 = font.width(iv);
        // Widest of the three lines plus 3 pixels of padding on each side.
        int panelW = Math.max(Math.max(w1, w2), w3) + 6;
        // Two or three text rows of lineHeight+1, plus 6 pixels of padding and 6 more for the bar;
        // with lineHeight 9 and a target with capacity, 3*10+6+6 = 42.
        int panelH = (iv.isEmpty() ? 2 : 3) * (font.lineHeight + 1) + 6 + (fill != null ? 6 : 0);
        int x = screenW - panelW - margin;
        int y = margin;

        gfx.fill(x, y, x + panelW, y + panelH, 0xA0000000);
        int ty = y + 3;
        gfx.text(font, head, x + 3, ty, 0xFF909090);
        ty += font.lineHeight + 1;
        gfx.text(font, name, x + 3, ty, snap != null ? 0xFFFFFFFF : 0xFF808080);
        if (!iv.isEmpty()) {
            ty += font.lineHeight + 1;
            gfx.text(font, iv, x + 3, ty, 0xFF55FFFF);
        }

        if (fill != null) {
            // The bar sits 5 pixels above the panel bottom, inside the 6 pixels reserved for it,
            // and is 2 pixels tall.
            int barY = y + panelH - 5;
            int barW = panelW - 6;
            gfx.fill(x + 3, barY, x + 3 + barW, barY + 2, 0xFF303030);
            // Widened to long before multiplying; for example, barW 60 at fill 25 gives 15.
            int fillW = (int) (((long) barW) * fill / 100L);
            gfx.fill(x + 3, barY, x + 3 + fillW, barY + 2, 0xFF55FFFF);
        }
    }

    private record InspectSnapshot(String name, String tier, long stored, long capacity) {}

    private static InspectSnapshot resolveTarget(Minecraft mc) {
        HitResult hit = mc.hitResult;
        // Only block hits count; entity hits and misses give no target.
        if (!(hit instanceof BlockHitResult block) || hit.getType() == HitResult.Type.MISS) return null;

        ClientLevel level = mc.level;
        if (level == null) return null;
        BlockPos pos = block.getBlockPos();
        BlockState state = level.getBlockState(pos);
        Direction face = block.getDirection();

        // No block entity is passed, and the hit face is the capability context, so sided
        // providers answer for the face being looked at.
        IEnergyContainer cap = SylenixCapabilities.IV_ENERGY.getCapability(level, pos, state, null, face);
        // Blocks without IV energy are shown as no target.
        if (cap == null) return null;

        String name = state.getBlock().getName().getString();
        return new InspectSnapshot(name, cap.tier().name(), cap.stored(), cap.capacity());
    }
}
