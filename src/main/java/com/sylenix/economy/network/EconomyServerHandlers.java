package com.sylenix.economy.network;

import com.sylenix.correspondence.CarrierSchedule;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.OutboundPackage;
import com.sylenix.economy.Coins;
import com.sylenix.economy.menu.MerchantShopMenu;
import com.sylenix.economy.merchant.CatalogBuilder;
import com.sylenix.economy.merchant.EconomyAttachments;
import com.sylenix.economy.merchant.Merchant;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.economy.merchant.MerchantRouteState;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Handlers for the order payload. The server is the authority: it resolves the price and
 *  validates the order.
 *
 *  Server rules: the route must allow trade in the merchant's region; the player must have
 *  crafted or smelted the item; quantity clamps 1..64; the cost is debited up front; the parcel
 *  is scheduled through the carrier pipeline with a confirmation letter attached.
 */
public final class EconomyServerHandlers {
    private static final Identifier ORDER_CONFIRMATION_LETTER =
        Identifier.fromNamespaceAndPath("sylenix", "factor_order_confirmation");

    private EconomyServerHandlers() {}

    /**
     * Runs on the main server thread through enqueueWork. Every denial sends a chat message and
     * stops before any coins or mail change.
     */
    public static void handleOrder(OrderItemPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            MerchantRouteState route = EconomyAttachments.route(sp);
            // The region comes from the client, so it is checked against this player's own route
            // state first.
            if (!route.canTrade(payload.region())) { deny(sp, "no_route"); return; }
            Merchant merchant = MerchantRegistry.get(payload.region()).orElse(null);
            if (merchant == null) { deny(sp, "no_catalog"); return; }

            // The row and its price resolve as the shop screen shows them: the catalog at the
            // day's price (deal included), then the daily bonus row.
            MerchantShopMenu.Row entry = CatalogBuilder.build(sp, payload.region()).stream()
                .filter(e -> e.item().equals(payload.item()))
                .findFirst().orElse(null);
            if (entry == null) { deny(sp, "no_entry"); return; }

            // The player must have crafted or smelted the item at least once.
            PlayerResearchProgress rp = SylenixAttachments.get(sp);
            // History keys are "craft:" or "smelt:" plus the full item id, e.g.
            // "craft:minecraft:iron_ingot".
            String idKey = payload.item().toString();
            if (!rp.hasHistory("craft:" + idKey) && !rp.hasHistory("smelt:" + idKey)) {
                deny(sp, "not_made");
                return;
            }

            // Clamps untrusted quantities to 1..64: 0 or -5 becomes 1, and 100 becomes 64.
            int qty = Math.max(1, Math.min(64, payload.quantity()));
            // Example: a day's price of 3 and a quantity of 10 costs 30 coins.
            int cost = entry.buyPrice() * qty;

            BlockPos box = CorrespondenceAttachments.correspondence(sp).letterboxPos().orElse(null);
            // Checked before any debit, so coins are never taken when there is nowhere to deliver.
            if (box == null) { deny(sp, "no_letterbox"); return; }

            if (Coins.count(sp) < cost) { deny(sp, "too_poor"); return; }
            // The count check is repeated by the debit result, and both failures give the same
            // "too_poor" message.
            if (!Coins.debit(sp, cost)) { deny(sp, "too_poor"); return; }

            long now = sp.level().getGameTime();
            // Delivery time is derived from pickup time, so pickup must be chosen first.
            long pickup = CarrierSchedule.randomPickupTime(now, sp.getRandom());
            long delivery = CarrierSchedule.randomDeliveryTime(now, pickup, sp.getRandom());
            OutboundPackage pkg = OutboundPackage.tradeOrder(
                payload.item(), qty, now, pickup, delivery,
                Optional.of(ORDER_CONFIRMATION_LETTER), box);
            CorrespondenceAttachments.outboundMail(sp).add(pkg);

            Component itemName = Component.translatable(
                BuiltInRegistries.ITEM.getValue(payload.item()).getDescriptionId());
            sp.sendSystemMessage(Component.translatable(
                "sylenix.merchant.ordered", qty, itemName));
        });
    }

    /**
     * The reason becomes a translation key suffix, e.g. "sylenix.merchant.deny.no_route".
     */
    private static void deny(ServerPlayer sp, String reasonKey) {
        sp.sendSystemMessage(Component.translatable("sylenix.merchant.deny." + reasonKey));
    }
}
