package com.sylenix.tier.t1_mechanical.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Static helper that opens an {@link AbstractContainerMenu} via the
 * server-side {@code openMenu(MenuProvider, BlockPos)} call.
 */
public final class DrivetrainMenuOpener {

    /**
     * Static helper only; it cannot be instantiated.
     */
    private DrivetrainMenuOpener() {}

    /**
     * Open a container menu on the server side. The constructor reference
     * passed as {@code menuFactory} receives the container id, the player
     * inventory, and the block position.
     */
    public static <M extends AbstractContainerMenu> void open(
            ServerPlayer player,
            BlockPos pos,
            Component title,
            MenuConstructor<M> menuFactory
    ) {
        MenuProvider provider = new SimpleMenuProvider(
                (containerId, inv, p) -> menuFactory.create(containerId, inv, pos),
                title);
        // This overload also sends pos to the client, where the buffer constructors read it back
        // with readBlockPos.
        player.openMenu(provider, pos);
    }

    /** Functional interface matching {@code (id, inv, pos)} so it can be a method ref. */
    @FunctionalInterface
    public interface MenuConstructor<M extends AbstractContainerMenu> {
        M create(int containerId, Inventory playerInv, BlockPos pos);
    }
}
