// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Mod-bus event: the mod adds HUD layers, ordered against the game's own layers. The launcher
 * constructs it with {@code new RegisterGuiLayersEvent()}. The host keeps the ordered layers:
 * {@link #renderAll} runs each of them (drawing does nothing, their code runs).
 */
public class RegisterGuiLayersEvent extends Event {
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.CHAT));
    private static final Map<Identifier, GuiLayer> LAYERS = new LinkedHashMap<>();

    public RegisterGuiLayersEvent() {
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        synchronized (LAYERS) {
            int at = ORDER.indexOf(other);
            ORDER.remove(id);
            ORDER.add(at < 0 ? ORDER.size() : at + 1, id);
            LAYERS.put(id, layer);
        }
        standin.Joined.add("gui layers", id);
    }

    /** Host lookup: the ids of all layers, bottom to top. */
    public static List<Identifier> layerOrder() {
        synchronized (LAYERS) {
            return List.copyOf(ORDER);
        }
    }

    /** Host entry point: runs every mod layer, bottom to top. */
    public static void renderAll(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        List<GuiLayer> layers = new ArrayList<>();
        synchronized (LAYERS) {
            for (Identifier id : ORDER) {
                GuiLayer layer = LAYERS.get(id);
                if (layer != null) {
                    layers.add(layer);
                }
            }
        }
        for (GuiLayer layer : layers) {
            layer.render(gfx, deltaTracker);
        }
    }
}
