/*
 * Opens the locate menu for whoever sends this empty request. The unit codec carries no data, and
 * handleServer defers the work, checks that the sender is a server player, then opens a menu
 * provider whose factory builds a LocateMenu with its own fresh container data.
 */
package com.sylenix.notepad.locate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Request handled on the server that opens the Locate menu for the
 * sending player.
 */
public record OpenLocatePayload() implements CustomPacketPayload {

    public static final Type<OpenLocatePayload> TYPE =
        new Type<>(Identifier.parse("sylenix:open_locate"));

    /**
     * A unit codec writes no bytes, and decoding hands back this one empty instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenLocatePayload> STREAM_CODEC =
        StreamCodec.unit(new OpenLocatePayload());

    public static void handleServer(OpenLocatePayload payload, IPayloadContext ctx) {
        // enqueueWork runs the menu opening on the main server thread rather than the network
        // thread.
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            // Any sender that is not a ServerPlayer is dropped silently.
            if (!(contextPlayer instanceof ServerPlayer sp)) return;
            net.minecraft.world.MenuProvider provider = new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> openMenu(id, inv, p),
                Component.translatable("sylenix.notepad.locate.title"));
            sp.openMenu(provider);
        });
    }

    private static net.minecraft.world.inventory.AbstractContainerMenu openMenu(int id, Inventory inv, Player player) {
        // Each opening gets a new SimpleContainerData, so no menu shares synced values with
        // another.
        return new LocateMenu(id, inv, new net.minecraft.world.inventory.SimpleContainerData(LocateMenu.CONTAINER_DATA_SIZE));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
