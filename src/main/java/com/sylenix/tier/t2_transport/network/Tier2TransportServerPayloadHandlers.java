/*
 * Checks and applies client requests that change station rules, station names, the docked
 * locomotive's looks and schedule books. Each handler defers its work to the server thread with
 * enqueueWork and drops the request unless the sender is a server player. It then checks reach or
 * the held item before changing a block entity, locomotive or item stack. A failed check returns
 * silently, with no reply to the client.
 */
package com.sylenix.tier.t2_transport.network;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.block.StationBlockEntity;
import com.sylenix.tier.t2_transport.data.ChimneyStyle;
import com.sylenix.tier.t2_transport.data.Livery;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.item.ScheduleBookItem;
import com.sylenix.tier.t2_transport.menu.StationMenu;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handlers for inbound custom-payloads in this tier.
 * Station handlers require the player to be within reach of the
 * station (the locomotive customization also requires the station
 * menu to be open); the schedule handler requires the player to be
 * holding a schedule book in the given hand.
 */
public final class Tier2TransportServerPayloadHandlers {

    /** Anything outside this reach is treated as spoofed. */
    private static final double MAX_OPERATE_DISTANCE_SQ = 8 * 8;

    private Tier2TransportServerPayloadHandlers() {}

    public static void handleRulesUpdate(StationRulesUpdatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Distance is measured to the block's center. Because 8 * 8 = 64, a player up to 8
            // blocks from the center passes, and anyone farther is ignored.
            if (player.distanceToSqr(payload.pos().getCenter()) > MAX_OPERATE_DISTANCE_SQ) return;
            var be = player.level().getBlockEntity(payload.pos());
            // The position must still hold a station; any other block entity, or none, ends the
            // request.
            if (!(be instanceof StationBlockEntity sbe)) return;
            sbe.setRule(payload.moduleType(), payload.action());
        });
    }

    public static void handleRename(StationRenamePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (player.distanceToSqr(payload.pos().getCenter()) > MAX_OPERATE_DISTANCE_SQ) return;
            var be = player.level().getBlockEntity(payload.pos());
            if (!(be instanceof StationBlockEntity sbe)) return;
            sbe.setStationName(payload.name());
        });
    }

    public static void handleLocoCustomize(StationLocomotiveCustomizePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The station comes from the menu the player has open, not from the payload, so only
            // the station whose menu is open can be changed.
            if (!(player.containerMenu instanceof StationMenu sm)) return;
            if (player.distanceToSqr(sm.blockPos().getCenter()) > MAX_OPERATE_DISTANCE_SQ) return;
            StationBlockEntity be = sm.findBE(player.level());
            if (be == null) return;
            UUID locoUuid = be.dockedLocomotiveUuid();
            if (locoUuid == null) return;
            // The docked locomotive is looked up by UUID on the server level. If it is not loaded
            // or is another entity type, nothing changes.
            Entity e = player.level() instanceof ServerLevel sl ? sl.getEntity(locoUuid) : null;
            if (!(e instanceof SteamLocomotiveEntity loco)) return;
            switch (payload.field()) {
                case "livery" -> {
                    // valueOf needs an exact constant name. An unknown name throws
                    // IllegalArgumentException, which is caught, so the old value stays. A field
                    // string that matches no case is ignored.
                    try { loco.setLivery(Livery.valueOf(payload.value())); }
                    catch (IllegalArgumentException ignored) {}
                }
                case "chimney" -> {
                    try { loco.setChimneyStyle(ChimneyStyle.valueOf(payload.value())); }
                    catch (IllegalArgumentException ignored) {}
                }
                // A null value becomes an empty nameplate.
                case "nameplate" -> loco.setNameplate(payload.value() == null ? "" : payload.value());
            }
        });
    }

    public static void handleScheduleUpdate(ScheduleBookUpdatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ItemStack held = player.getItemInHand(payload.hand());
            // The hand is checked again when the work runs, so an emptied hand or a swapped item
            // makes the request do nothing.
            if (held.isEmpty() || !(held.getItem() instanceof ScheduleBookItem)) return;
            // No distance check: the book is held by the player.
            ScheduleBookItem.setSchedule(held, payload.data());
            // If the book is bound to a loco, hand it an updated copy.
            UUID boundUuid = held.get(PlatformDataComponents.BOUND_LOCOMOTIVE_UUID.get());
            // A bound book passes its schedule on only when its locomotive is loaded on this
            // server level.
            if (boundUuid != null && player.level() instanceof ServerLevel sl) {
                Entity e = sl.getEntity(boundUuid);
                if (e instanceof SteamLocomotiveEntity loco) {
                    // The locomotive gets its own copy, kept apart from the stack in the player's
                    // hand.
                    loco.setScheduleBook(held.copy());
                }
            }
            // Inventory contents changed; resync them.
            player.inventoryMenu.broadcastChanges();
        });
    }
}
