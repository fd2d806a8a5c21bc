package com.sylenix.economy.merchant;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The merchant {@link AttachmentType}s — copy-on-death, persisted.
 *
 * @see MerchantRouteState
 */
public final class EconomyAttachments {

    /**
     * This class is only a holder for static members and is never instantiated.
     */
    private EconomyAttachments() {}

    /** Which regions the player has met + the intro status — copy-on-death, persisted. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<MerchantRouteState>>
            MERCHANT_ROUTE = PlatformRegistries.ATTACHMENT_TYPES.register("merchant_route",
                    () -> AttachmentType.builder(MerchantRouteState::new)
                            .serialize(MerchantRouteState.CODEC)
                            .copyOnDeath()
                            .build());

    /** This player's merchant-route state. */
    public static MerchantRouteState route(Player p) {
        // NeoForge getData creates a default MerchantRouteState through the builder's supplier
        // when the player has none yet.
        return p.getData(MERCHANT_ROUTE.get());
    }

    /** Forces class initialisation so the registration above runs. */
    public static void touch() {
    }
}
