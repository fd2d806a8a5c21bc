package com.sylenix.platform.client;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registers the optional built-in HD resource packs (shipped at {@code resourcepacks/sylenix_hd_<N>/}),
 * placed at the top position and not enabled by default.
 */
public final class SylenixBuiltInPacks {
    private SylenixBuiltInPacks() {}

    /**
     * Each size needs a matching resourcepacks/sylenix_hd_<N> folder; the number also appears
     * in the pack title.
     */
    private static final int[] HD_SIZES = {64, 128, 256};

    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only client resource packs; the same event fires for other pack types.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;

        for (int hd : HD_SIZES) {
            // false leaves the pack off until the player enables it; TOP places it above the
            // others once enabled.
            event.addPackFinders(
                    Identifier.fromNamespaceAndPath("sylenix", "resourcepacks/sylenix_hd_" + hd),
                    PackType.CLIENT_RESOURCES,
                    Component.literal("Sylenix HD " + hd + "x"),
                    PackSource.BUILT_IN,
                    false,
                    Pack.Position.TOP);
        }
    }
}
