package com.sylenix.economy;

import com.sylenix.economy.merchant.EconomyAttachments;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.economy.network.EconomyNetworking;

import net.neoforged.bus.api.IEventBus;

/** Bootstraps every Economy content registry once the mod event bus is available. */
public final class EconomyContent {

    private EconomyContent() {}

    /**
     * Called once with the mod event bus. Merchant registries are registered first and networking
     * last.
     */
    public static void bootstrap(IEventBus modEventBus) {
        MerchantRegistry.bootstrap(modEventBus);
        EconomyAttachments.touch();
        EconomyNetworking.bootstrap(modEventBus);
    }
}
