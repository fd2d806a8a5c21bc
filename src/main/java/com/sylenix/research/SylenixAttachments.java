package com.sylenix.research;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * NeoForge attachment types. Callers reference attachments through
 * {@link #get(Player)} or the concrete {@link DeferredHolder}.
 */
public final class SylenixAttachments {

    private SylenixAttachments() {}

    /**
     * Per-player research unlocks. Persisted automatically because the type
     * stores a Codec. Copy-on-death keeps progress across player death.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerResearchProgress>> RESEARCH_PROGRESS =
            PlatformRegistries.ATTACHMENT_TYPES.register(
                    "research_progress",
                    () -> AttachmentType.<PlayerResearchProgress>builder(PlayerResearchProgress::new)
                            .serialize(PlayerResearchProgress.CODEC)
                            .copyOnDeath()
                            .build());

    /**
     * Returns the attachment's stored object, so changes made to it change the player's saved
     * progress.
     */
    public static PlayerResearchProgress get(Player player) {
        // The first read creates an empty progress through the builder's default supplier, so this
        // does not return null.
        return player.getData(RESEARCH_PROGRESS.get());
    }

    /**
     * Touch class init so the {@link DeferredHolder} registers against the
     * {@link AttachmentType} registry. Referenced from
     * {@link SylenixResearch#bootstrap}.
     */
    public static void touch() {
        // no-op: forces the static initializer above to execute
    }
}
