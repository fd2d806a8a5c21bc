/*
 * Server-side confirmation menu that takes apart an assembled multiblock. The screen sends a
 * button id, and clickMenuButton routes the confirm id through the level access bound to the
 * controller position into performDisassembly, which drops each block as an item and then removes
 * it. The menu has no slots. stillValid keeps it open only while an assembled controller still
 * sits at that position.
 */
package com.sylenix.multiblock.disassembly;

import com.sylenix.multiblock.AbstractMultiblockController;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MultiblockDisassemblyMenu extends AbstractContainerMenu {

    /**
     * Button ids shared with the screen, which sends them through the game mode; clickMenuButton
     * rejects any other id.
     */
    public static final int BUTTON_CONFIRM_DISASSEMBLE = 1;
    public static final int BUTTON_CANCEL = 2;

    private final ContainerLevelAccess access;
    private final BlockPos controllerPos;

    public MultiblockDisassemblyMenu(int containerId, Inventory inv, BlockPos controllerPos) {
        super((MenuType<?>) MultiblockDisassemblyMenuType.TYPE.get(), containerId);
        // Binding the controller position here lets the button handler and the validity check look
        // the controller up again each time instead of holding its block entity.
        this.access = ContainerLevelAccess.create(inv.player.level(), controllerPos);
        this.controllerPos = controllerPos;
    }

    public MultiblockDisassemblyMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Client-side constructor: the controller position is read as the first value of the open
        // buffer.
        this(containerId, inv, buf.readBlockPos());
    }

    public BlockPos controllerPos() { return controllerPos; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_CONFIRM_DISASSEMBLE) {
            // Confirm counts as handled even when performDisassembly returns early.
            access.execute((level, pos) -> performDisassembly(level, pos, player));
            return true;
        }
        if (id == BUTTON_CANCEL) {
            // Cancel needs no server work; the screen closes itself.
            return true;
        }
        return false;
    }

    /** Drops the controller and every member block as items, then removes them from the world. */
    private void performDisassembly(Level level, BlockPos pos, Player player) {
        // Drops are spawned and blocks removed only on the server.
        if (!(level instanceof ServerLevel)) return;
        if (!(level.getBlockEntity(pos) instanceof AbstractMultiblockController controller)) return;
        if (!controller.isAssembled()) return;

        // The member list is copied before anything is removed, so the loop walks a fixed snapshot
        // even if removing blocks changes controller.members().
        var members = List.copyOf(controller.members());
        BlockState controllerState = level.getBlockState(pos);
        // The controller drops first, carrying its own block entity's components, and is removed
        // before any member.
        dropBlock(level, pos, controllerState, controller);
        level.removeBlock(pos, false);

        for (BlockPos memberPos : members) {
            // Skips the controller position if members() also lists it, so it is not dropped
            // twice.
            if (memberPos.equals(pos)) continue;
            BlockState memberState = level.getBlockState(memberPos);
            BlockEntity memberBe = level.getBlockEntity(memberPos);
            dropBlock(level, memberPos, memberState, memberBe);
            level.removeBlock(memberPos, false);
        }
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6F, 1.0F);
        // Closes the menu once the controller is gone; stillValid would fail from now on anyway.
        player.closeContainer();
    }

    private static void dropBlock(Level level, BlockPos pos, BlockState state, BlockEntity be) {
        // One item of the block's item form per block.
        ItemStack drop = new ItemStack(state.getBlock().asItem());
        if (be != null) {
            // Copy the block entity's data components onto the dropped stack.
            drop.applyComponents(be.collectComponents());
        }
        // Spawns at the block's horizontal centre, 0.3 above its base.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, drop);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    @Override
    public boolean stillValid(Player player) {
        // Falls back to false when the access has no level. Otherwise the menu is valid only while
        // the block entity at the position is an assembled controller.
        return access.evaluate((l, p) -> {
            BlockEntity be = l.getBlockEntity(p);
            return be instanceof AbstractMultiblockController c && c.isAssembled();
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // There are no slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }
}
