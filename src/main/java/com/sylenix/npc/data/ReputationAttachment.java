package com.sylenix.npc.data;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Player-keyed reputation attachment. Serialized with the player and copied on death so a
 * player doesn't lose their reputation standing when dying.
 */
public final class ReputationAttachment {

    private ReputationAttachment() {}

    /**
     * Serialized with PlayerReputation.CODEC and copied across respawn. A player without stored
     * data starts at the default 5000.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerReputation>> REPUTATION =
            PlatformRegistries.ATTACHMENT_TYPES.register(
                    "reputation",
                    () -> AttachmentType.<PlayerReputation>builder(PlayerReputation::new)
                            .serialize(PlayerReputation.CODEC)
                            .copyOnDeath()
                            .build());

    /** Touch to force {@code <clinit>} before any common-code accesses the static. */
    public static void touch() {}

    /** Get (or lazily-create-and-attach) the reputation for a player. */
    public static PlayerReputation get(Player player) {
        // Returns the attached instance, created on first access, so mutations on it persist
        // without set.
        return player.getData(REPUTATION.get());
    }

    /**
     * Replace the entire reputation. Most code should mutate via {@link #get(Player)} and the
     * convenience methods on {@link PlayerReputation}.
     */
    public static void set(Player player, PlayerReputation rep) {
        // Replaces the attached object. Any reference kept from an earlier get no longer affects
        // the player.
        player.setData(REPUTATION.get(), rep);
    }
}
