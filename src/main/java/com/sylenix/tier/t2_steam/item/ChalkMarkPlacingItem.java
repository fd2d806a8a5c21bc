/*
 * Implements right-click placement of a chalk mark, with each subclass supplying the block through
 * chalkMarkBlock. useOn first checks that the clicked block carries the cave-chalkable tag and
 * that the placement position is replaceable. Only on the server does it then place the mark
 * state, play a sound and use up one item unless the player has creative instabuild.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.registry.SylenixBlockTags;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared base for chalk items. Right-clicking a block tagged
 * {@link SylenixBlockTags#CAVE_CHALKABLE} places the subclass's chalk mark block against it.
 */
public abstract class ChalkMarkPlacingItem extends SylenixItem {

    protected ChalkMarkPlacingItem(Properties properties) {
        // Every chalk item stacks to 64 and is tier 2, whatever properties the subclass passes.
        super(properties.stacksTo(64), /* tier */ 2);
    }

    /** The chalk mark block this item places. */
    protected abstract Block chalkMarkBlock();

    /** Public access to {@link #chalkMarkBlock()}. */
    public Block chalkMarkBlockPublic() {
        return chalkMarkBlock();
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos clickedPos = ctx.getClickedPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        if (!clickedState.is(SylenixBlockTags.CAVE_CHALKABLE)) {
            return InteractionResult.FAIL;
        }

        // BlockPlaceContext decides where the mark goes, normally the block adjacent to the
        // clicked face, so the replaceability check targets that position rather than the tagged
        // block.
        BlockPlaceContext placeCtx = new BlockPlaceContext(ctx);
        BlockPos placePos = placeCtx.getClickedPos();
        BlockState existing = level.getBlockState(placePos);
        if (!existing.canBeReplaced(placeCtx)) {
            return InteractionResult.FAIL;
        }

        // The client stops after the same checks, reporting success without changing the world;
        // placement and consumption happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockState markState = chalkMarkBlock().getStateForPlacement(placeCtx);
        // A null placement state means the mark block declined this spot; nothing is placed or
        // consumed.
        if (markState == null) return InteractionResult.FAIL;
        level.setBlock(placePos, markState, Block.UPDATE_ALL);
        level.playSound(null, placePos,
                SoundEvents.WOOL_PLACE,
                SoundSource.BLOCKS,
                0.4f, 1.4f);
        // With no player, the item is still consumed.
        if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
