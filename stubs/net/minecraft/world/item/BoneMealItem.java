// Stand-in for the host's net.minecraft.world.item.BoneMealItem, written from this project's calls (Items.BONE_MEAL).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Bone meal: used on a block that takes it, it may grow the block and is used up. */
public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock block) || !block.isValidBonemealTarget(level, pos, state)) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server && block.isBonemealSuccess(level, level.getRandom(), pos, state)) {
            block.performBonemeal(server, level.getRandom(), pos, state);
        }
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
