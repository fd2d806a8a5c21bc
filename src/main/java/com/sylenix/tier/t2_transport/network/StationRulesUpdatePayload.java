/*
 * Carries one loading rule for the station at a block position: which cargo module type it covers
 * and which loading action applies. handleRulesUpdate stores it on the station block entity after
 * a reach check.
 */
package com.sylenix.tier.t2_transport.network;

import com.sylenix.tier.t2_transport.data.CargoLoadingAction;
import com.sylenix.tier.t2_transport.data.CargoModuleType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StationRulesUpdatePayload(BlockPos pos, CargoModuleType moduleType, CargoLoadingAction action)
        implements CustomPacketPayload {

    public static final Type<StationRulesUpdatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "station_rules_update"));

    /**
     * The action goes through its Codec wrapped by ByteBufCodecs.fromCodec, while the module type
     * has its own stream codec. Decoding reads the position, then the type, then the action.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StationRulesUpdatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, StationRulesUpdatePayload::pos,
                    CargoModuleType.STREAM_CODEC, StationRulesUpdatePayload::moduleType,
                    ByteBufCodecs.fromCodec(CargoLoadingAction.CODEC), StationRulesUpdatePayload::action,
                    StationRulesUpdatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
