/*
 * Describes a multiblock-formation check as a record holding a controller block and its member
 * blocks, decoded from JSON and routed by its type id.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Scenario that places the member blocks of a multiblock pattern around a controller
 * block and checks that the multiblock forms.
 */
public record MultiblockFormsScenario(
        String id,
        String description,
        Identifier controllerBlock,
        List<PatternBlock> memberBlocks
) implements Scenario {
    /**
     * ScenarioTypes.bootstrap stores this key in Scenario.TYPES.
     */
    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("sylenix", "multiblock_forms");

    /**
     * Unlike the list fields of the other scenarios, member_blocks is required, so a file without
     * it fails to decode instead of yielding an empty pattern. Each entry decodes as a
     * PatternBlock.
     */
    public static final MapCodec<MultiblockFormsScenario> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(MultiblockFormsScenario::id),
            Codec.STRING.fieldOf("description").forGetter(MultiblockFormsScenario::description),
            Identifier.CODEC.fieldOf("controller_block").forGetter(MultiblockFormsScenario::controllerBlock),
            PatternBlock.CODEC.listOf().fieldOf("member_blocks").forGetter(MultiblockFormsScenario::memberBlocks)
    ).apply(inst, MultiblockFormsScenario::new));

    @Override
    public Identifier type() {
        return TYPE_ID;
    }
}
