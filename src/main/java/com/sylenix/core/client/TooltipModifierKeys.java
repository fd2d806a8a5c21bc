package com.sylenix.core.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLEnvironment;
import org.lwjgl.glfw.GLFW;

/**
 * Modifier-key state for expandable tooltips. Safe to call from common code: on a
 * dedicated server it answers {@code false} without loading any client class.
 */
public final class TooltipModifierKeys {

    private TooltipModifierKeys() {}

    /** True on the client while left or right Shift is held. */
    public static boolean isShiftDown() {
        return FMLEnvironment.getDist().isClient() && Client.isShiftDown();
    }

    /** Holds the client-only references, so the outer class loads on a dedicated server. */
    private static final class Client {
        static boolean isShiftDown() {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return false;
            return InputConstants.isKeyDown(mc.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                    || InputConstants.isKeyDown(mc.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
        }
    }
}
