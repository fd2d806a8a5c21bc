/*
 * Describes one zone block offered as a candidate: its position, dimension key, display name and
 * distance in blocks. It has no payload type of its own, so it travels only as an element inside
 * another codec.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A candidate zone block: where it is, its name and its distance in blocks. */
public record ZoneCandidate(BlockPos pos, ResourceKey<Level> dimension,
                            Component blockName, int distanceBlocks) {
    /**
     * The dimension is encoded as a key of the dimension registry, and the block name as a full
     * chat component rather than a plain string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneCandidate> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ZoneCandidate::pos,
                    ResourceKey.streamCodec(Registries.DIMENSION), ZoneCandidate::dimension,
                    ComponentSerialization.TRUSTED_STREAM_CODEC, ZoneCandidate::blockName,
                    ByteBufCodecs.VAR_INT, ZoneCandidate::distanceBlocks,
                    ZoneCandidate::new);
}
