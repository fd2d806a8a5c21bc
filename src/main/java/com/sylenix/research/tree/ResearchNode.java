/*
 * Defines one research node as decoded from datapack JSON, together with helpers that build its
 * translation keys from its id. The same CODEC is used by the registry loader and by the sync
 * payload. Changing a field therefore alters both the datapack format and what is sent to clients.
 */
package com.sylenix.research.tree;

import com.sylenix.quest.QuestChain;
import com.sylenix.research.trigger.ResearchTrigger;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Immutable definition of a single research node, parsed from
 * {@code data/<ns>/research/<path>.json}.
 */
public record ResearchNode(
    int tier,
    String domain,
    QuestChain chain,
    boolean master,
    Optional<Integer> mapX,
    Optional<Integer> mapY,
    List<Identifier> dependencies,
    List<Identifier> buildsOn,
    List<ResearchTrigger> triggers,
    Optional<String> triggerHint
) {
    /**
     * Only tier and domain are required. The other fields default to the SIDE chain, a master
     * value of false, empty lists and empty Optionals for map_x, map_y and trigger_hint. For
     * example, {"tier":1,"domain":"metal"} decodes to a tier-1 SIDE node with no dependencies or
     * triggers. The JSON keys are snake_case, such as builds_on, while the record components are
     * camelCase.
     */
    public static final Codec<ResearchNode> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.INT.fieldOf("tier").forGetter(ResearchNode::tier),
        Codec.STRING.fieldOf("domain").forGetter(ResearchNode::domain),
        QuestChain.CODEC.optionalFieldOf("chain", QuestChain.SIDE)
            .forGetter(ResearchNode::chain),
        Codec.BOOL.optionalFieldOf("master", Boolean.FALSE)
            .forGetter(ResearchNode::master),
        Codec.INT.optionalFieldOf("map_x").forGetter(ResearchNode::mapX),
        Codec.INT.optionalFieldOf("map_y").forGetter(ResearchNode::mapY),
        Identifier.CODEC.listOf().optionalFieldOf("dependencies", List.of())
            .forGetter(ResearchNode::dependencies),
        Identifier.CODEC.listOf().optionalFieldOf("builds_on", List.of())
            .forGetter(ResearchNode::buildsOn),
        ResearchTrigger.CODEC.listOf().optionalFieldOf("triggers", List.of())
            .forGetter(ResearchNode::triggers),
        Codec.STRING.optionalFieldOf("trigger_hint")
            .forGetter(ResearchNode::triggerHint)
    ).apply(i, ResearchNode::new));

    /**
     * Builds translation keys from the id unchanged. For example, sylenix:metal/bronze gives
     * research.sylenix.metal/bronze.name, with the slash kept as is.
     */
    public static String nameKey(Identifier id) {
        return "research." + id.getNamespace() + "." + id.getPath() + ".name";
    }

    /**
     * Uses the same scheme as nameKey with a .description suffix; sylenix:metal/bronze gives
     * research.sylenix.metal/bronze.description.
     */
    public static String descriptionKey(Identifier id) {
        return "research." + id.getNamespace() + "." + id.getPath() + ".description";
    }

    public static String flavorKey(Identifier id) {
        // Uses the same scheme with a .flavor suffix.
        return "research." + id.getNamespace() + "." + id.getPath() + ".flavor";
    }
}
