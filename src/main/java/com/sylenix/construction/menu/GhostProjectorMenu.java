/*
 * Backs a screen for one projector block that has no item slots and only mirrors the block
 * entity's projection state. On the server it is built from the live block entity, whose data
 * accessor is registered as synced data slots. On the client it is built from a position read off
 * the open packet, with a blank data store that the synced slots then fill. The accessors read the
 * projection flag and the anchor offset from whichever store is bound.
 */
package com.sylenix.construction.menu;

import com.sylenix.construction.block.GhostProjectorBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Container for the Ghost Projector.
 *
 * <p>State flows server→client via {@link ContainerData} indices 0-3 (active
 * + anchor offsets). The client-side variant uses a {@link SimpleContainerData}
 * that is filled by the synced data slots.</p>
 */
public class GhostProjectorMenu extends AbstractContainerMenu {

    /**
     * On the client this comes from the first value read off the open packet.
     */
    private final BlockPos blockPos;
    private final ContainerLevelAccess access;
    /**
     * On the server this is the block entity's live accessor; on the client it is a blank store of
     * DATA_SIZE slots.
     */
    private final ContainerData data;

    private GhostProjectorMenu(int containerId, Inventory inv, BlockPos blockPos,
                               ContainerLevelAccess access, ContainerData data) {
        super(Tier2Steam.GHOST_PROJECTOR_MENU.get(), containerId);
        this.blockPos = blockPos;
        this.access = access;
        this.data = data;
        // Registering the data slots is what makes the values sync to the client; without it the
        // client store would stay zeroed.
        addDataSlots(data);
    }

    public static GhostProjectorMenu serverSide(int containerId, Inventory inv, GhostProjectorBlockEntity be) {
        ContainerLevelAccess access = ContainerLevelAccess.create(be.getLevel(), be.getBlockPos());
        return new GhostProjectorMenu(containerId, inv, be.getBlockPos(), access, be.dataAccess());
    }

    public static GhostProjectorMenu clientSide(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // ContainerLevelAccess.NULL returns the given default from evaluate, so stillValid on the
        // client always yields true.
        return new GhostProjectorMenu(containerId, inv, pos, ContainerLevelAccess.NULL, new SimpleContainerData(GhostProjectorBlockEntity.DATA_SIZE));
    }

    public BlockPos blockPos() {
        return blockPos;
    }

    public boolean isProjecting() {
        // Any non-zero value counts as projecting, so before the first sync the client reports
        // false.
        return data.get(GhostProjectorBlockEntity.IDX_HAS_PROJECTION) != 0;
    }

    /**
     * Builds a new BlockPos from three synced ints each call; before the first sync it reads as
     * (0, 0, 0).
     */
    public BlockPos anchorOffset() {
        return new BlockPos(
                data.get(GhostProjectorBlockEntity.IDX_ANCHOR_X),
                data.get(GhostProjectorBlockEntity.IDX_ANCHOR_Y),
                data.get(GhostProjectorBlockEntity.IDX_ANCHOR_Z));
    }

    @Nullable
    public GhostProjectorBlockEntity resolveServerBE(Player player) {
        // Returns null on the client and when the block at the position is no longer a projector,
        // so callers must check for null.
        if (player.level().isClientSide()) {
            return null;
        }
        BlockEntity be = player.level().getBlockEntity(blockPos);
        return (be instanceof GhostProjectorBlockEntity gpbe) ? gpbe : null;
    }

    @Override
    public boolean stillValid(Player player) {
        // The true argument is the fallback used when the access has no level, as on the client.
        return access.evaluate((level, pos) ->
                level.getBlockEntity(pos) instanceof GhostProjectorBlockEntity, true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
