package com.sylenix.dev.tablet;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Player data attachments for Sylenix Dev. Currently a single
 * attachment: per-player walkthrough progress (focused phase id + checked
 * steps + collapsed sections + active tab).
 */
public final class SylenixDevAttachments {

    private SylenixDevAttachments() {}

    /** Per-player walkthrough progress. Serialized with the player, copies on death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerWalkthroughProgress>>
            WALKTHROUGH_PROGRESS = PlatformRegistries.ATTACHMENT_TYPES.register(
                    "walkthrough_progress",
                    () -> AttachmentType.builder(PlayerWalkthroughProgress::new)
                            .serialize(PlayerWalkthroughProgress.CODEC)
                            .copyOnDeath()
                            .build());

    /** Convenience getter — returns the per-player progress (lazy-init). */
    public static PlayerWalkthroughProgress get(Player player) {
        return player.getData(WALKTHROUGH_PROGRESS);
    }

    /** Force class loading and thus registration. Safe to call multiple times. */
    public static void touch() { /* no-op */ }
}
