/*
 * Carries the research tree, one player's node states and the recipe gates from server to client
 * as one record. The network form is produced by a map-based Codec rather than a hand-written
 * buffer layout. Adding a record component therefore needs a matching field in BODY_CODEC.
 */
package com.sylenix.research.network;

import com.sylenix.research.NodeState;
import com.sylenix.research.tree.ResearchNode;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→client snapshot of the full research tree + the target
 * player's unlock state. Sent on:
 * - datapack reload (broadcast)
 * - admin unlock/lock command (only the affected player)
 */
public record SyncResearchStatePayload(
    Map<Identifier, ResearchNode> nodes,
    Map<Identifier, NodeState> states,
    /**
     * outputItemId -> required-research ids.
     */
    Map<Identifier, List<Identifier>> recipeGatesByOutputItem
) implements CustomPacketPayload {

    /**
     * The client handler registered in ResearchSync is looked up by this id, so it must be
     * identical on both sides.
     */
    public static final Type<SyncResearchStatePayload> TYPE =
        new Type<>(Identifier.parse("sylenix:sync_research_state"));

    /**
     * nodes and states are required fields, so decoding fails if either is absent. recipe_gates is
     * optional and decodes to an empty map when missing. Every map key goes through
     * Identifier.CODEC, so each key must be a valid identifier.
     */
    private static final Codec<SyncResearchStatePayload> BODY_CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.unboundedMap(Identifier.CODEC, ResearchNode.CODEC).fieldOf("nodes")
            .forGetter(SyncResearchStatePayload::nodes),
        Codec.unboundedMap(Identifier.CODEC, NodeState.CODEC).fieldOf("states")
            .forGetter(SyncResearchStatePayload::states),
        Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC.listOf())
            .optionalFieldOf("recipe_gates", Map.of())
            .forGetter(SyncResearchStatePayload::recipeGatesByOutputItem)
    ).apply(i, SyncResearchStatePayload::new));

    /**
     * fromCodecWithRegistries hands the buffer's registry access to the codec, which encodes
     * through NBT. Any part of ResearchNode.CODEC that depends on registries can therefore still
     * be written.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncResearchStatePayload> STREAM_CODEC =
        ByteBufCodecs.fromCodecWithRegistries(BODY_CODEC);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
