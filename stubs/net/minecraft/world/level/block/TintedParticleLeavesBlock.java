// Stand-in for the host's net.minecraft.world.level.block.TintedParticleLeavesBlock, written from this project's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Leaves whose falling-leaf particles take the leaves' tint (drawing does nothing here). */
public class TintedParticleLeavesBlock extends LeavesBlock {
    public static final MapCodec<TintedParticleLeavesBlock> CODEC =
            simpleCodec(p -> new TintedParticleLeavesBlock(0.01f, p));

    public TintedParticleLeavesBlock(float leafParticleChance, BlockBehaviour.Properties properties) {
        super(leafParticleChance, properties);
    }

    @Override
    public MapCodec<? extends TintedParticleLeavesBlock> codec() {
        return CODEC;
    }
}
