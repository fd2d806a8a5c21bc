package com.sylenix.correspondence.passport;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.correspondence.passport.client.PassportScreenOpener;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.quest.event.hooks.StampHooks;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Surveyor's Passport — a logbook that collects landmark stamps.
 *
 * <p>Right-click semantics:</p>
 * <ol>
 *   <li>On the client, open the passport screen.</li>
 *   <li>On the server, resolve ALL landmarks the player currently matches (see
 *       {@link LandmarkResolver#resolveAll}).</li>
 *   <li>For each match: fire {@link StampHooks#onPassportRightClick}, then,
 *       if not already stamped, add it to the passport's component.</li>
 *   <li>If at least one new stamp was added, play a click sound and show
 *       a single action-bar message. Duplicates stay silent.</li>
 * </ol>
 */
public final class SurveyorsPassportItem extends SylenixItem {

    /** Radius in blocks used by the exposed-iron landmark scan. */
    private static final int LANDMARK_RADIUS = 16;

    public SurveyorsPassportItem(Item.Properties properties) {
        // One passport per stack, because its stamps live in the stack's component.
        super(properties.stacksTo(1), 0);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Swings before the side split so the arm animates on both sides.
        player.swing(hand);

        // The client only opens the screen; all stamping happens in the server call.
        if (level.isClientSide()) {
            PassportScreenOpener.open(stack);
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer sp) {
            // The exposed-iron scan covers a 33-block cube centred on the player.
            Set<Identifier> resolved = LandmarkResolver.resolveAll(sp, LANDMARK_RADIUS);
            if (resolved.isEmpty()) {
                // No landmark matched at this position.
                sp.sendOverlayMessage(Component.translatable(
                        "sylenix.passport.no_landmark"));
                return InteractionResult.CONSUME;
            }

            // A stack without the component starts from EMPTY.
            PassportData data = stack.getOrDefault(
                    PlatformDataComponents.PASSPORT_DATA.get(), PassportData.EMPTY);

            int newStamps = 0;
            Component lastAdded = null;

            for (Identifier stampId : resolved) {
                // Fire the hook FIRST so a listener can react to every
                // landmark seen — even ones the duplicate-guard drops.
                StampHooks.onPassportRightClick(sp, stampId);

                // Checked here as well as in add, so duplicates are neither counted nor announced.
                if (data.has(stampId)) continue; // quiet re-discovery

                // The display key is built from the path, e.g. sylenix:landmark/peak becomes
                // sylenix.stamp.landmark.peak.
                StampId stamp = new StampId(
                        stampId,
                        "sylenix.stamp." + stampId.getPath().replace('/', '.'),
                        sp.blockPosition());
                data = data.add(stamp);
                lastAdded = Component.translatable(stamp.displayKey());
                newStamps++;
            }

            if (newStamps > 0) {
                // Written back only when a stamp was added, so a pure re-discovery leaves the
                // stack untouched.
                stack.set(PlatformDataComponents.PASSPORT_DATA.get(), data);

                // One new stamp is announced by name; two or more show only the count.
                Component announce = newStamps == 1 && lastAdded != null
                        ? Component.translatable("sylenix.passport.stamp_added", lastAdded)
                        : Component.translatable("sylenix.passport.stamps_added", newStamps);
                sp.sendOverlayMessage(announce);
                // A null player sends the sound to everyone nearby, the user included.
                level.playSound(null, sp.blockPosition(),
                        SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS,
                        1.0F, 1.5F);
            }
        }

        // The server side always ends with CONSUME, whether or not a stamp was added.
        return InteractionResult.CONSUME;
    }
}
