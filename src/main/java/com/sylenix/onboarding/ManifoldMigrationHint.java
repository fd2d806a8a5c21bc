package com.sylenix.onboarding;

import com.sylenix.platform.registry.PlatformRegistries;
import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * One-shot chat hint shown to a player the first time they log in.
 *
 * <p>Fires on {@link PlayerEvent.PlayerLoggedInEvent}. The "already shown"
 * flag is a player data attachment ({@link #SHOWN}), copied on death so
 * the player does not get the hint again by respawning.
 *
 * <p>{@link #touch()} forces class loading so the {@link #SHOWN}
 * registration runs; {@link #register(IEventBus)} subscribes the listener.
 */
public final class ManifoldMigrationHint {

    private ManifoldMigrationHint() {}

    /** "This player has already been shown the migration hint" — a player
     *  data attachment, copied on death so respawning doesn't re-trigger
     *  the hint. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> SHOWN =
        PlatformRegistries.ATTACHMENT_TYPES.register("manifold_migration_hint_shown",
            () -> AttachmentType.builder(() -> Boolean.FALSE)
                .serialize(Codec.BOOL.fieldOf("shown"))
                .copyOnDeath()
                .build());

    /** Forces class loading so the {@link #SHOWN} registration runs. */
    public static void touch() {}

    /** Subscribes the one-shot hint listener on the game event bus. */
    public static void register(IEventBus gameEventBus) {
        // Each call adds another listener. Extra listeners still send the message only once,
        // because the first one sets the flag.
        gameEventBus.addListener(ManifoldMigrationHint::onPlayerLoggedIn);
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // An unset attachment reads as the builder default FALSE. Boolean.TRUE.equals also treats
        // null as not shown.
        if (Boolean.TRUE.equals(player.getData(SHOWN.get()))) return;
        // The message is sent before the flag is set. The flag is serialized with the player, so
        // later logins and respawns skip this.
        player.sendSystemMessage(Component.translatable("sylenix.onboarding.manifold_migration"));
        player.setData(SHOWN.get(), Boolean.TRUE);
    }
}
