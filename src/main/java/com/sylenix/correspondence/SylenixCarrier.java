package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.OutboundMailState;
import com.sylenix.correspondence.attachment.OutboundPackage;
import com.sylenix.correspondence.block.LetterboxBlock;
import com.sylenix.correspondence.block.LetterboxBlockEntity;
import com.sylenix.correspondence.block.OutboundFlag;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.QuestLifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Outbound carrier — same "every-tick scan, empty-state early-out"
 * shape as {@link InboundCarrier}.
 *
 * <p>On each player tick and on login, every {@link OutboundPackage}
 * whose {@link OutboundPackage#deliveryGameTime()} has elapsed is
 * released: completion notices go to
 * {@link QuestLifecycle#deliverRewardsFromCarrier}, trade orders to
 * {@link #deliverTradeGoods}. After the last package leaves a box, its
 * {@link OutboundFlag} is flipped back to {@code DOWN}.
 */
public final class SylenixCarrier {

    private SylenixCarrier() {}

    /**
     * Tick and login both run deliverExpired. Login covers packages that fell due while the player
     * was offline.
     */
    public static void bootstrap() {
        PlatformEvents.onServerPlayerTick(SylenixCarrier::tick);
        PlatformEvents.onPlayerLoggedIn(SylenixCarrier::handleLogin);
    }

    private static void tick(ServerPlayer player) {
        OutboundMailState state = CorrespondenceAttachments.outboundMail(player);
        // This early-out keeps the per-tick cost near zero for players with no outbound mail.
        if (state.isEmpty()) return;
        // The comparison below uses <=, so a package is due on its exact delivery tick.
        long now = player.level().getGameTime();
        deliverExpired(player, state, now);
    }

    /**
     * Login hook — late-deliver every package whose
     * {@link OutboundPackage#deliveryGameTime()} elapsed while the
     * player was offline.
     */
    private static void handleLogin(ServerPlayer player) {
        OutboundMailState state = CorrespondenceAttachments.outboundMail(player);
        if (state.isEmpty()) return;
        long now = player.level().getGameTime();
        deliverExpired(player, state, now);
    }

    /** Release every due {@link OutboundPackage} for {@code player}. */
    private static void deliverExpired(ServerPlayer player, OutboundMailState state, long now) {
        // Snapshot due packages before dispatching so removal doesn't
        // disturb the iteration.
        List<OutboundPackage> due = new ArrayList<>();
        for (OutboundPackage p : state.packages()) {
            if (p.deliveryGameTime() <= now) due.add(p);
        }
        // Nothing is due, so no state or block is touched.
        if (due.isEmpty()) return;
        for (OutboundPackage pkg : due) {
            // Leave the package alone while the postman service is handling
            // it, or while a trade order can still be delivered visibly.
            if (PostmanService.INSTANCE.isHandling(player.getUUID(), pkg)
                    || (pkg.kind() == OutboundPackage.Kind.TRADE_ORDER
                            && PostmanService.INSTANCE.canVisiblyDeliver(player))) continue;
            // Skipped packages stay in the state and are checked again on the next tick while they
            // are due. A due trade order is held as long as the postman can still deliver it
            // visibly.
            switch (pkg.kind()) {
                case COMPLETION_NOTICE -> QuestLifecycle.deliverRewardsFromCarrier(player, pkg.questId());
                case TRADE_ORDER -> deliverTradeGoods(player, pkg);
                // Any kind other than these two is removed below without being delivered.
                default -> { }
            }
            // Removal comes before the flag check, so hasUnpickedPackageFromBox no longer counts
            // this package.
            state.remove(pkg);
            maybeFlipFlagDown(player, state, pkg.originBoxPos());
        }
    }

    /**
     * Deliver the goods + optional reply-letter for a TRADE_ORDER
     * {@link OutboundPackage}. The goods go into the origin letterbox's
     * item queue if it accepts them; otherwise they are placed in the
     * player's inventory.
     */
    public static void deliverTradeGoods(ServerPlayer player, OutboundPackage pkg) {
        ItemStack goods = new ItemStack(
            BuiltInRegistries.ITEM.getValue(pkg.itemId()), pkg.count());

        boolean placed = false;
        if (player.level().getBlockEntity(pkg.originBoxPos()) instanceof LetterboxBlockEntity box) {
            // placed stays false when no letterbox block entity is at the origin or the box
            // refuses the stack.
            placed = box.tryEnqueueItem(goods);
        }
        if (!placed) {
            // placeItemBackInInventory drops whatever does not fit at the player, so the goods are
            // never discarded.
            player.getInventory().placeItemBackInInventory(goods);
        }
        // Optional reply letter, delivered immediately.
        pkg.replyLetterId().ifPresent(letterId ->
            LetterDelivery.enqueueImmediately(player, letterId));
    }

    /**
     * Flip the originating {@code LetterboxBlock} {@code OUTBOUND_FLAG}
     * back to {@link OutboundFlag#DOWN} once no unpicked package from
     * that box remains. No-op when the player's level is not a
     * {@link ServerLevel} or the block is not a raised letterbox flag.
     */
    private static void maybeFlipFlagDown(ServerPlayer player, OutboundMailState state, BlockPos boxPos) {
        // The flag stays UP while any unpicked package from this box remains.
        if (state.hasUnpickedPackageFromBox(boxPos)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        BlockState bs = level.getBlockState(boxPos);
        // Guards against the box having been replaced. Only an UP flag is rewritten, so a DOWN box
        // causes no block update.
        if (!(bs.getBlock() instanceof LetterboxBlock)) return;
        if (!bs.hasProperty(LetterboxBlock.OUTBOUND_FLAG)) return;
        if (bs.getValue(LetterboxBlock.OUTBOUND_FLAG) != OutboundFlag.UP) return;
        level.setBlockAndUpdate(boxPos,
            bs.setValue(LetterboxBlock.OUTBOUND_FLAG, OutboundFlag.DOWN));
    }
}
