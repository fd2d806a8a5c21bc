package com.sylenix.economy.merchant;

import com.sylenix.correspondence.LetterDelivery;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Merchant trade routes: meeting a factor opens contact in its region; completing the intro
 *  quest unlocks daily offers.
 */
public final class MerchantRoutes {
    /** The intro quest; completing it mails the daily offers letter. */
    public static final Identifier INTRO_QUEST =
        Identifier.parse("sylenix:establish_trade_route");
    public static final Identifier FIRST_CONTACT_LETTER =
        Identifier.parse("sylenix:factor_first_contact");
    public static final Identifier DAILY_OFFERS_LETTER =
        Identifier.parse("sylenix:factor_daily_offers");

    private MerchantRoutes() {}

    /**
     * Returns the player's route state stored on the economy attachment.
     */
    public static MerchantRouteState get(Player player) {
        return EconomyAttachments.route(player);
    }

    /** Interacting with a factor: open contact in the factor's region. Returns false when the
     *  position lies in no trade region. */
    public static boolean onMeetFactor(ServerPlayer sp, BlockPos factorPos) {
        // The region is taken from the biome at the factor's position, not at the player's
        // position.
        Optional<Identifier> region = TradeRegions.regionFor(sp.level(), factorPos);
        // Returns false both when no region matches and when meet itself returns false.
        return region.map(r -> get(sp).meet(r)).orElse(false);
    }

    /** Quest hook: finishing the intro quest mails the factor's daily offers. */
    public static void onQuestCompleted(ServerPlayer sp, Identifier questId) {
        // Other quest ids are ignored. Only the intro quest sets the flag and mails the offers
        // letter.
        if (INTRO_QUEST.equals(questId)) {
            get(sp).setIntroComplete(true);
            LetterDelivery.enqueue(sp, DAILY_OFFERS_LETTER);
        }
    }
}
