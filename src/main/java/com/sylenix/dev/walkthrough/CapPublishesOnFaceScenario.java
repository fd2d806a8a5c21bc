/*
 * Describes a capability-per-face check as a record that its map codec decodes from JSON and that
 * the Scenario dispatch selects by its type id.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/**
 * Scenario that checks on which faces a block entity exposes a capability,
 * listing the faces where it must be present and where it must be absent.
 */
public record CapPublishesOnFaceScenario(
        String id,
        String description,
        Identifier beBlock,
        String capability,
        List<Direction> expectedPresentFaces,
        List<Direction> expectedAbsentFaces
) implements Scenario {
    /**
     * ScenarioTypes registers CODEC under this key, so it must match the type string in the
     * scenario JSON.
     */
    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("sylenix", "cap_publishes_on_face");

    /**
     * The capability is kept as a plain string and is not resolved here. Both face lists are
     * optional and default to empty, so a file that names neither decodes with no face
     * expectations. Direction.CODEC reads each entry by the direction's serialized name, such as
     * north.
     */
    public static final MapCodec<CapPublishesOnFaceScenario> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(CapPublishesOnFaceScenario::id),
            Codec.STRING.fieldOf("description").forGetter(CapPublishesOnFaceScenario::description),
            Identifier.CODEC.fieldOf("be_block").forGetter(CapPublishesOnFaceScenario::beBlock),
            Codec.STRING.fieldOf("capability").forGetter(CapPublishesOnFaceScenario::capability),
            Direction.CODEC.listOf().optionalFieldOf("expected_present", java.util.List.of())
                    .forGetter(CapPublishesOnFaceScenario::expectedPresentFaces),
            Direction.CODEC.listOf().optionalFieldOf("expected_absent", java.util.List.of())
                    .forGetter(CapPublishesOnFaceScenario::expectedAbsentFaces)
    ).apply(inst, CapPublishesOnFaceScenario::new));

    @Override
    public Identifier type() {
        return TYPE_ID;
    }
}
