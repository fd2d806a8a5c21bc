// Stand-in for the host's net.minecraft.world.level.block.entity.HopperBlockEntity, written from this project's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A hopper: 5 slots. Every 8 ticks it pushes one item from its first non-empty slot into the
 * container below (through that container's top face), or else pulls one item from the
 * container above (through its bottom face).
 */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    public static final int MOVE_ITEM_SPEED = 8;
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    /** The ticker the hopper block gives. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        hopper.cooldownTime--;
        if (hopper.cooldownTime > 0) {
            return;
        }
        hopper.cooldownTime = 0;
        // The || skips pulling in any tick where a push succeeds, unlike the game's hopper, which
        // can push and then pull in the same tick. This stub never reads the block's facing or
        // enabled state, so it always pushes down, and it does not pick up item entities from
        // above.
        boolean moved = hopper.push(level) || hopper.pull(level);
        if (moved) {
            hopper.cooldownTime = MOVE_ITEM_SPEED;
            hopper.setChanged();
        }
    }

    private boolean push(Level level) {
        if (!(level.getBlockEntity(worldPosition.below()) instanceof Container target)) {
            return false;
        }
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack one = stack.copyWithCount(1);
            if (insert(target, one, Direction.UP)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    private boolean pull(Level level) {
        if (!(level.getBlockEntity(worldPosition.above()) instanceof Container source)) {
            return false;
        }
        for (int slot : slotsFor(source, Direction.DOWN)) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (source instanceof WorldlyContainer w && !w.canTakeItemThroughFace(slot, stack, Direction.DOWN)) {
                continue;
            }
            if (insert(this, stack.copyWithCount(1), Direction.UP)) {
                stack.shrink(1);
                source.setChanged();
                return true;
            }
        }
        return false;
    }

    /** Puts one item into the first slot of the target that takes it through the given face. */
    private static boolean insert(Container target, ItemStack one, Direction face) {
        for (int slot : slotsFor(target, face)) {
            if (!target.canPlaceItem(slot, one)) {
                continue;
            }
            if (target instanceof WorldlyContainer w && !w.canPlaceItemThroughFace(slot, one, face)) {
                continue;
            }
            ItemStack there = target.getItem(slot);
            if (there.isEmpty()) {
                target.setItem(slot, one);
                target.setChanged();
                return true;
            }
            if (ItemStack.isSameItemSameComponents(there, one) && there.getCount() < target.getMaxStackSize(there)) {
                there.grow(1);
                target.setChanged();
                return true;
            }
        }
        return false;
    }

    private static int[] slotsFor(Container c, Direction face) {
        if (c instanceof WorldlyContainer w) {
            return w.getSlotsForFace(face);
        }
        int[] all = new int[c.getContainerSize()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return all;
    }
}
