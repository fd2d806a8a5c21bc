// Stand-in for the host's net.minecraft.world.item.BucketItem, written from this project's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/** A bucket holding a fluid (or empty). */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * A filled bucket used on a block face empties its fluid's liquid block in front of the face, where
     * the block can be replaced, and the hand keeps an empty bucket. A fluid with no liquid block (and the
     * empty bucket) places nothing.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState liquid = content.defaultFluidState().createLegacyBlock();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (liquid.isAir() || !level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.PASS;
        }
        level.setBlock(pos, liquid, Block.UPDATE_ALL_IMMEDIATE);
        Player player = context.getPlayer();
        if (player != null) {
            player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        }
        return InteractionResult.SUCCESS;
    }
}
