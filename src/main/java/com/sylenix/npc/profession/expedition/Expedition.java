package com.sylenix.npc.profession.expedition;

import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * Strategy interface for one expedition's behavior. The {@link ExpeditionPostBlockEntity}
 * holds the data (items, destination, route); resolving the trip is the Expedition's job.
 * A new mode is a new implementation of this interface.
 */
public interface Expedition {
    /**
     * Called once an expedition's trip is over. Returns what the trip brought back and
     * whether the worker was injured or lost kit.
     *
     * @param level the server level the post is in
     * @param rng   the random source for the trip's risk rolls
     */
    ExpeditionResult resolve(
            ExpeditionPostBlockEntity post,
            SylenixWorker worker,
            ServerLevel level,
            RandomSource rng);

    /** Whether this mode currently has what it needs to deploy. Each mode answers this for
     *  itself (a Buyer needs a route, an order item and enough coins; a Cartographer needs
     *  paper; a Courier needs a destination and a parcel). */
    boolean canDepart(ExpeditionPostBlockEntity post);

    /** Resolves the expedition implementation for a profession; professions without a
     *  dedicated one use the merchant expedition. */
    static Expedition forMode(Profession profession) {
        // Every profession not listed here, the Merchant included, falls through to the merchant
        // expedition.
        return switch (profession) {
            case BUYER -> BuyerExpedition.INSTANCE;
            case EXPLORER -> ExplorerExpedition.INSTANCE;
            case CARTOGRAPHER -> CartographerExpedition.INSTANCE;
            case COURIER -> CourierExpedition.INSTANCE;
            default -> MerchantExpedition.INSTANCE;
        };
    }

    /**
     * The research node a profession's expedition work proves, or empty for a profession
     * without one (the Merchant among them).
     */
    static Optional<Identifier> researchNode(Profession profession) {
        // Must list the same dedicated modes as forMode. The default branch gives the Merchant and
        // all others no research node.
        return switch (profession) {
            case BUYER -> Optional.of(node("buyer"));
            case EXPLORER -> Optional.of(node("explorer"));
            case CARTOGRAPHER -> Optional.of(node("cartographer"));
            case COURIER -> Optional.of(node("courier"));
            default -> Optional.empty();
        };
    }

    /** The modes whose expedition side is wired to an implementation. */
    static List<Profession> wiredModes() {
        // Returns a fresh mutable list on every call. Keep it in step with the cases in forMode.
        List<Profession> out = new ArrayList<>();
        out.add(Profession.MERCHANT);
        out.add(Profession.BUYER);
        out.add(Profession.EXPLORER);
        out.add(Profession.CARTOGRAPHER);
        out.add(Profession.COURIER);
        return out;
    }

    /**
     * All research nodes are in the sylenix namespace.
     */
    private static Identifier node(String path) {
        return Identifier.fromNamespaceAndPath("sylenix", path);
    }
}
