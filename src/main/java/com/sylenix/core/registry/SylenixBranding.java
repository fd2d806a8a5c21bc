package com.sylenix.core.registry;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Cross-plugin registry — holds Sylenix-namespaced items. Today this
 * is just the creative tab icon.
 */
public final class SylenixBranding {
    /**
     * Static holder only. TAB_ICON is registered when this class initializes, which calling
     * touch() guarantees.
     */
    private SylenixBranding() {}

    /**
     * Tab icon — a plain Item with a max stack size of 1.
     */
    public static final DeferredItem<Item> TAB_ICON =
            PlatformRegistries.ITEMS.registerItem("tab_icon",
                    props -> new Item(props.stacksTo(1)));

    /**
     * No-op hook — callers invoke this purely to force class loading so
     * the registry fields are initialized.
     */
    public static void touch() {}
}
