package com.sylenix.codex.attachment;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registry for the Codex's persistent player-state attachment. Paired with
 * {@link PlayerCodexState}.
 */
public final class CodexAttachments {

    /**
     * Holds only statics, so it is never instantiated.
     */
    private CodexAttachments() { }

    /**
     * copyOnDeath carries the state across respawn, and CODEC makes it persist with the player. A
     * player with no saved data starts from the shared DEFAULT instance.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerCodexState>> CODEX_STATE =
            PlatformRegistries.ATTACHMENT_TYPES.register("codex_state", () ->
                    AttachmentType.<PlayerCodexState>builder(() -> PlayerCodexState.DEFAULT)
                            .serialize(PlayerCodexState.CODEC)
                            .copyOnDeath()
                            .build());

    /** Fetches the player's Codex state, lazy-initialized to defaults. */
    public static PlayerCodexState get(Player player) {
        return player.getData(CODEX_STATE.get());
    }

    public static void set(Player player, PlayerCodexState state) {
        // The state is an immutable record, so callers build the new value with a with* method and
        // store the whole record here.
        player.setData(CODEX_STATE.get(), state);
    }

    /**
     * Force registration side-effect from the Codex feature's static-init chain.
     */
    public static void touch() {
        // Intentionally empty — touching this class runs its static initializer,
        // which registers the attachment type with PlatformRegistries.ATTACHMENT_TYPES.
    }
}
