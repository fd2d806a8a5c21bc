package com.sylenix.npc.profession.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Component written onto a WorkOrder Clipboard when its arming
 * state is set. {@code roleOrdinal} corresponds to {@link WorkRole#ordinal()}.
 * {@code station} is the anchor it binds to.
 */
public record WorkOrderArming(int roleOrdinal, Optional<BlockPos> station) {

    public static final Codec<WorkOrderArming> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("roleOrdinal").forGetter(WorkOrderArming::roleOrdinal),
            BlockPos.CODEC.optionalFieldOf("station")
                    .forGetter(WorkOrderArming::station)
    ).apply(i, WorkOrderArming::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkOrderArming> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    WorkOrderArming::roleOrdinal,
                    ByteBufCodecs.optional(BlockPos.STREAM_CODEC),
                    WorkOrderArming::station,
                    WorkOrderArming::new
            );
}
