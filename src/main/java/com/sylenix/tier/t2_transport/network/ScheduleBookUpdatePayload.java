package com.sylenix.tier.t2_transport.network;

import com.sylenix.tier.t2_transport.data.ScheduleData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

/**
 * Client → server: write the player-edited schedule back onto the
 * held book ItemStack.
 *
 * <p>Hand field tells the server which hand holds the book — the
 * server-side handler re-checks the held item is still a
 * ScheduleBookItem so a player can't trick the server into
 * overwriting a different item's data via crafted packet.
 */
public record ScheduleBookUpdatePayload(InteractionHand hand, ScheduleData data)
        implements CustomPacketPayload {

    public static final Type<ScheduleBookUpdatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "schedule_book_update"));

    /**
     * The hand is encoded as one boolean: true is the off hand and false is the main hand.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, InteractionHand> HAND_CODEC =
            ByteBufCodecs.BOOL.cast().map(
                    b -> b ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    h -> h == InteractionHand.OFF_HAND);

    /**
     * The schedule goes through ScheduleData's own stream codec after the hand byte. Both sides
     * must agree on that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScheduleBookUpdatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    HAND_CODEC, ScheduleBookUpdatePayload::hand,
                    ScheduleData.STREAM_CODEC.cast(), ScheduleBookUpdatePayload::data,
                    ScheduleBookUpdatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
