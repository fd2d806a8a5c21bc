package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Windmill mast — defines the windmill's valid installation height above its foot.
 *
 * <p>The block carries no state. Its presence in the world is what tells the
 * windmill foot block "you have enough height" — the foot requires a run of
 * {@link WindmillSize#mastMin} contiguous mast segments directly beneath itself.
 *
 * <p>{@code IRotationalNode} contract: the mast's block entity is a conduit
 * (zero production, zero demand).
 *
 * <p>Placing or breaking a mast wakes the {@link ShaftNetworkManager} for its
 * position and neighbours so the network re-evaluates immediately.
 */
public class WindmillMastBlock extends Block implements EntityBlock
{
    /**
     * The mast has no properties, so a plain properties codec is enough.
     */
    public static final MapCodec<WindmillMastBlock> CODEC = simpleCodec(WindmillMastBlock::new);

    public WindmillMastBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected MapCodec<WindmillMastBlock> codec()
    {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        // Every mast gets a conduit block entity, so masts take part in the shaft network.
        return new WindmillMastBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving)
    {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            // The position and all six neighbours are marked, including the block directly above,
            // so a windmill foot there rechecks its mast.
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston)
    {
        // Neighbours are marked before the superclass removal runs, so the network re-evaluates
        // without this segment.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
