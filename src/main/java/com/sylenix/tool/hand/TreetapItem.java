/*
 * Passes a use on a rubber log to the log's tryTap and uses up one item when that returns SUCCESS
 * on the server for a player who is not in creative mode.
 */
package com.sylenix.tool.hand;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.tree.RubberLogBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Treetap — installs a spile on a horizontal face of a living rubber log
 * ({@link RubberLogBlock#tryTap}). The spile is used up; breaking the log gives it back.
 */
public class TreetapItem extends SylenixItem {

    public TreetapItem(Properties props) {
        super(props, 0);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Any other block gets PASS, so its own use handling can still run.
        if (!(state.getBlock() instanceof RubberLogBlock log)) return InteractionResult.PASS;

        Player player = ctx.getPlayer();
        // tryTap takes a hit result, so one is rebuilt from the context's click location, face,
        // position and inside flag.
        InteractionResult result = log.tryTap(state, level, pos, player,
                new BlockHitResult(ctx.getClickLocation(), ctx.getClickedFace(), pos, ctx.isInside()));
        // The client returns the same result without shrinking the stack, and a use with no player
        // never consumes the item.
        if (result == InteractionResult.SUCCESS && !level.isClientSide()
                && player != null && !player.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return result;
    }
}
