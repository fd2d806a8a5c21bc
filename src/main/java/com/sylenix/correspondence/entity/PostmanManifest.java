package com.sylenix.correspondence.entity;

import com.sylenix.correspondence.attachment.InboundLetter;
import com.sylenix.correspondence.attachment.OutboundPackage;

import java.util.List;

/**
 * The postman's load: letters to deliver, packages to return, packages to pick
 * up and trade deliveries.
 *
 * <p>Pure data.</p>
 */
public record PostmanManifest(
    List<InboundLetter> deliveries,
    List<OutboundPackage> returns,
    List<OutboundPackage> pickups,
    List<OutboundPackage> tradeDeliveries
) {
    /** Factory that takes defensive copies of the lists. */
    public static PostmanManifest of(
        List<InboundLetter> deliveries,
        List<OutboundPackage> returns,
        List<OutboundPackage> pickups,
        List<OutboundPackage> tradeDeliveries
    ) {
        return new PostmanManifest(
            List.copyOf(deliveries),
            List.copyOf(returns),
            List.copyOf(pickups),
            List.copyOf(tradeDeliveries)
        );
    }

    public boolean isEmpty() {
        return deliveries.isEmpty() && returns.isEmpty() && pickups.isEmpty() && tradeDeliveries.isEmpty();
    }
}
