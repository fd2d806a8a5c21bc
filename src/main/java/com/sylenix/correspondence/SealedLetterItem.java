package com.sylenix.correspondence;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.network.OpenCorrespondenceTabPayload;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.quest.QuestLifecycle;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Generic "sealed letter" item. Every letter ships as this single item with a sealed-letter-id data
 * component carrying the target letter id. The display name is resolved from {@link LetterRegistry}.
 *
 * <p>Using the item on the server:</p>
 * <ol>
 *   <li>Delivers the letter into the player's correspondence.</li>
 *   <li>Marks the letter read.</li>
 *   <li>Activates any linked quest via {@link QuestLifecycle#activateFromLetter}.</li>
 *   <li>Sends an {@link OpenCorrespondenceTabPayload} so the client opens onto this letter.</li>
 *   <li>Plays a page-turn sound and consumes the held stack by 1.</li>
 * </ol>
 */
public final class SealedLetterItem extends SylenixItem {

    public SealedLetterItem(Item.Properties properties) {
        // A single-item stack, so shrink(1) in use always empties the held stack and an inventory
        // add is all or nothing.
        super(properties.stacksTo(1), 0);
    }

    /** Build a sealed-letter ItemStack carrying the given correspondence id. */
    public static ItemStack of(ItemStack template, Identifier letterId) {
        ItemStack copy = template.copy();
        // The template is copied first, so the caller's stack is left without the id.
        copy.set(PlatformDataComponents.SEALED_LETTER_ID.get(), letterId);
        return copy;
    }

    /** Empty when the stack is missing the sealed-letter-id component. */
    public static Optional<Identifier> letterIdOf(ItemStack stack) {
        return Optional.ofNullable(stack.get(PlatformDataComponents.SEALED_LETTER_ID.get()));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Optional<Identifier> maybeId = letterIdOf(stack);
        // A stack without the id component does nothing and lets other handlers act.
        if (maybeId.isEmpty()) {
            return InteractionResult.PASS;
        }
        Identifier letterId = maybeId.get();
        // Swings on both sides; the client then stops here and leaves every state change to the
        // server.
        player.swing(hand);
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp) {
            // 1. Land the letter in CorrespondenceState via the immediate-delivery entry point.
            LetterDelivery.deliverImmediately(sp, letterId);
            // 2. Mark it read and activate the quest linked to this letter.
            CorrespondenceState corr = CorrespondenceAttachments.correspondence(sp);
            corr.markRead(letterId);
            // Runs after delivery, so the letter is already in the log when it is marked read and
            // its quest is activated.
            QuestLifecycle.activateFromLetter(sp, letterId);
            // 3. Push the open packet so the client shows this letter.
            PacketDistributor.sendToPlayer(sp, new OpenCorrespondenceTabPayload(Optional.of(letterId)));
            // 4. Sound cue — book page rustle, muted.
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.7f, 1.0f);
            // 5. Consume the held stack.
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        // On the server, a Player that is not a ServerPlayer gets SUCCESS with no delivery and no
        // stack consumed.
        return InteractionResult.SUCCESS;
    }

    /**
     * Display name resolves the letter's subject through {@link LetterRegistry} so each letter shows its
     * own title. Falls back to the bare item name when the stack is missing the id component.
     */
    @Override
    public Component getName(ItemStack stack) {
        // Called wherever the name is shown. An id with no LetterRegistry entry falls back to the
        // plain item key in resolveTitle.
        return letterIdOf(stack)
                .map(SealedLetterItem::resolveTitle)
                .orElseGet(() -> super.getName(stack));
    }

    @Override
    protected boolean hasExpandedTooltip() {
        return true;
    }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, Item.TooltipContext ctx,
                                         TooltipFlag flag, Consumer<Component> lines) {
        lines.accept(Component.translatable("sylenix.tooltip.sealed_letter.open")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    private static Component resolveTitle(Identifier letterId) {
        // The letter's subject key is nested as an argument of the titled template, so each letter
        // shows its own subject.
        return LetterRegistry.get(letterId)
                .map(letter -> Component.translatable(
                        "sylenix.item.sealed_letter.titled",
                        Component.translatable(letter.subjectKey()))
                )
                .orElseGet(() -> Component.translatable("item.sylenix.sealed_letter"));
    }
}
