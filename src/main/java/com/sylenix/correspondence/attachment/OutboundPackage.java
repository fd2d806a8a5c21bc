package com.sylenix.correspondence.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;

/**
 * A queued outbound package.
 * <p>
 * {@link Kind#ITEM_SEND}: the default kind when none is serialized.
 * <p>
 * {@link Kind#COMPLETION_NOTICE}: built by {@link #completionNotice} with
 * {@code objectiveIdx} {@code -1}, item {@code minecraft:air}, count {@code 0}
 * and no reply letter.
 * <p>
 * {@link Kind#TRADE_ORDER}: built by {@link #tradeOrder}; carries the ordered
 * item/count and an optional reply letter, with {@code questId} fixed to
 * {@code sylenix:trade_order} and {@code objectiveIdx} to {@code -1}.
 */
public record OutboundPackage(Kind kind, Identifier questId, int objectiveIdx, Identifier itemId, int count,
                              long sendGameTime, long pickupGameTime, long deliveryGameTime,
                              Optional<Identifier> replyLetterId, BlockPos originBoxPos, boolean pickedUp) {
    /**
     * The serialized names are what saves contain; renaming one makes stored packages of that kind
     * fail to decode.
     */
    public enum Kind implements StringRepresentable {
        ITEM_SEND("item_send"),
        COMPLETION_NOTICE("completion_notice"),
        TRADE_ORDER("trade_order");

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Only kind, reply_letter and picked_up may be absent. A package saved without a kind loads as
     * ITEM_SEND, and one without picked_up loads as not picked up.
     */
    public static final Codec<OutboundPackage> CODEC = RecordCodecBuilder.create(i -> i.group(
            Kind.CODEC.optionalFieldOf("kind", Kind.ITEM_SEND).forGetter(OutboundPackage::kind),
            Identifier.CODEC.fieldOf("quest_id").forGetter(OutboundPackage::questId),
            Codec.INT.fieldOf("objective_idx").forGetter(OutboundPackage::objectiveIdx),
            Identifier.CODEC.fieldOf("item_id").forGetter(OutboundPackage::itemId),
            Codec.INT.fieldOf("count").forGetter(OutboundPackage::count),
            Codec.LONG.fieldOf("send_game_time").forGetter(OutboundPackage::sendGameTime),
            Codec.LONG.fieldOf("pickup_game_time").forGetter(OutboundPackage::pickupGameTime),
            Codec.LONG.fieldOf("delivery_game_time").forGetter(OutboundPackage::deliveryGameTime),
            Identifier.CODEC.optionalFieldOf("reply_letter").forGetter(OutboundPackage::replyLetterId),
            BlockPos.CODEC.fieldOf("origin_box").forGetter(OutboundPackage::originBoxPos),
            Codec.BOOL.optionalFieldOf("picked_up", false).forGetter(OutboundPackage::pickedUp))
            .apply(i, OutboundPackage::new));

    /**
     * Builds a {@link Kind#COMPLETION_NOTICE} package for {@code questId};
     * {@code objectiveIdx}/{@code itemId}/{@code count} are fixed constants
     * and {@code replyLetterId} is empty.
     */
    public static OutboundPackage completionNotice(Identifier questId, long sendGameTime, long pickupGameTime,
                                                   long deliveryGameTime, BlockPos originBoxPos) {
        // Objective -1, air and count 0 mark a package with no objective or item. Readers must
        // check kind before using those fields.
        return new OutboundPackage(Kind.COMPLETION_NOTICE, questId, -1, Identifier.parse("minecraft:air"), 0,
                sendGameTime, pickupGameTime, deliveryGameTime, Optional.empty(), originBoxPos, false);
    }

    /**
     * Builds a {@link Kind#TRADE_ORDER} package ordered from
     * {@code originBoxPos}. {@code questId} is the fixed constant
     * {@code sylenix:trade_order} and {@code objectiveIdx} is {@code -1}.
     */
    public static OutboundPackage tradeOrder(Identifier itemId, int count, long sendGameTime, long pickupGameTime,
                                             long deliveryGameTime, Optional<Identifier> replyLetterId,
                                             BlockPos originBoxPos) {
        // Every trade order has the same questId, so questId cannot tell two orders apart; use the
        // item, times or originBoxPos.
        return new OutboundPackage(Kind.TRADE_ORDER, Identifier.parse("sylenix:trade_order"), -1, itemId, count,
                sendGameTime, pickupGameTime, deliveryGameTime, replyLetterId, originBoxPos, false);
    }

    /** Alias for {@code pickupGameTime}. */
    public long pickupTime() {
        return pickupGameTime;
    }

    /** Returns a copy with {@code pickedUp} set to {@code v}. */
    public OutboundPackage withPickedUp(boolean v) {
        // The record is immutable. The copy must be put back into the queue, for example with
        // OutboundMailState.replace, or the change is lost.
        return new OutboundPackage(kind, questId, objectiveIdx, itemId, count, sendGameTime, pickupGameTime,
                deliveryGameTime, replyLetterId, originBoxPos, v);
    }
}
