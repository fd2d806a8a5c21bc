package com.sylenix.tool.hand;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * A binding to a seep at a block position in a dimension.
 *
 * <p>{@link #depleted} marks a seep that has already been emptied; it defaults to false when
 * absent from saved data.
 */
public record BoundSeep(BlockPos pos, Identifier dimensionId, boolean depleted) {

    /**
     * The saved keys are "pos", "dim" and "depleted". Renaming one stops data saved under the old
     * name from reading. A missing "depleted" reads as false.
     */
    public static final Codec<BoundSeep> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(BoundSeep::pos),
            Identifier.CODEC.fieldOf("dim").forGetter(BoundSeep::dimensionId),
            Codec.BOOL.optionalFieldOf("depleted", Boolean.FALSE).forGetter(BoundSeep::depleted)
    ).apply(i, BoundSeep::new));

    /**
     * The network form always writes all three fields in this order and has no default. Both sides
     * must use the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoundSeep> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, BoundSeep::pos,
                    Identifier.STREAM_CODEC, BoundSeep::dimensionId,
                    ByteBufCodecs.BOOL, BoundSeep::depleted,
                    BoundSeep::new
            );

    /** Return a copy with the given depleted flag. */
    public BoundSeep withDepleted(boolean newDepleted) {
        return new BoundSeep(pos, dimensionId, newDepleted);
    }
}
