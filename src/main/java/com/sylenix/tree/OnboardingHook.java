package com.sylenix.tree;

import com.sylenix.codex.CodexItems;
import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.network.ResearchSync;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Wires the "first-login gift" on top of {@link PlayerResearchProgress}.
 *
 * <p>Subscribes to {@link PlatformEvents#onPlayerLoggedIn}; when a player has
 * not been onboarded yet (per {@link SylenixAttachments}), they receive
 * the starter kit:
 * <ul>
 *   <li>One field journal (the codex).</li>
 *   <li>One Letterbox.</li>
 *   <li>A one-time client-side intro popup.</li>
 * </ul>
 *
 * <p>The popup is requested via {@link OpenIntroPopupPayload}.
 */
public final class OnboardingHook {

    private OnboardingHook() {}

    public static void register() {
        PlatformEvents.onPlayerLoggedIn(OnboardingHook::maybeOnboard);
    }

    /**
     * Runs on every login; after the first one, the flag check makes it a no-op.
     */
    private static void maybeOnboard(ServerPlayer player) {
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        if (progress.isOnboarded()) return;

        // Marked before granting, so the kit is handed out at most once.
        progress.markOnboarded();

        // Codex — the "field journal."
        ItemStack codex = new ItemStack(CodexItems.FIELD_JOURNAL.get());
        // With a full inventory the journal is dropped at the player, so the kit is never
        // withheld.
        if (!player.getInventory().add(codex)) {
            player.drop(codex, false);
        }

        // Letterbox.
        ItemStack letterbox = new ItemStack(LetterboxRegistry.LETTERBOX_ITEM.get());
        // Same fallback as the journal.
        if (!player.getInventory().add(letterbox)) {
            player.drop(letterbox, false);
        }

        // Force a research sync so the client codex can resolve unlocked
        // nodes without waiting for the next unlock event.
        ResearchSync.sendTo(player);

        // Last: ask the client to show the one-time intro modal.
        PacketDistributor.sendToPlayer(player, OpenIntroPopupPayload.INSTANCE);
    }
}
