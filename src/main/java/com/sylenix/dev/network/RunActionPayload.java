/*
 * Carries a client request to run a registered action: an Identifier naming the action and a
 * CompoundTag of arguments. The composite codec writes the id first and the tag second, and
 * rebuilds the record in that order.
 */
package com.sylenix.dev.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** C→S 'run a registered action by id, with args'. */
public record RunActionPayload(Identifier id, CompoundTag args) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RunActionPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:run_action"));

    /**
     * The Identifier is encoded as its string form, and the arguments use the compound-tag codec,
     * so any NBT shape reaches the server handler unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RunActionPayload> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, RunActionPayload::id,
            ByteBufCodecs.COMPOUND_TAG, RunActionPayload::args,
            RunActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
