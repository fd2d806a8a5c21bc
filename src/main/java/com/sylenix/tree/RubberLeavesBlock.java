package com.sylenix.tree;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.TintedParticleLeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Rubber tree leaves — vanilla leaf decay (distance to the nearest log, persistent when placed by
 * a player). A rubber leaf beside the trunk is what marks a rubber log as part of a living tree
 * ({@link RubberLogBlock#isLivingTree}).
 */
public class RubberLeavesBlock extends TintedParticleLeavesBlock {

    public static final MapCodec<RubberLeavesBlock> CODEC = simpleCodec(RubberLeavesBlock::new);

    /** Chance per animate tick of a falling-leaf particle, as for the vanilla broadleaf trees. */
    private static final float LEAF_PARTICLE_CHANCE = 0.01f;

    public RubberLeavesBlock(BlockBehaviour.Properties properties) {
        super(LEAF_PARTICLE_CHANCE, properties);
    }

    @Override
    public MapCodec<? extends RubberLeavesBlock> codec() {
        return CODEC;
    }
}
