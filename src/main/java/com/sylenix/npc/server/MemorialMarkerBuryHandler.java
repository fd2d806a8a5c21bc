/*
 * Listens for a player interacting with a dropped item entity while holding a shovel. If the item
 * is a deceased laborer item and the player is server-side, it places a memorial marker where the
 * item lies and copies the item's data into the marker. It then removes the item entity, damages
 * the shovel by one and cancels the interaction.
 */
package com.sylenix.npc.server;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.MemorialMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Shovel + right-click on a dropped Deceased Laborer Item → place
 * a Memorial Marker block at the item's position carrying the deceased
 * item data, consume the dropped item and wear the shovel.
 */
public final class MemorialMarkerBuryHandler {

    private MemorialMarkerBuryHandler() {}

    public static void register(IEventBus bus) {
        bus.addListener(MemorialMarkerBuryHandler::onUseOnEntity);
    }

    /**
     * Every failed check returns without cancelling, so ordinary entity interaction proceeds
     * unchanged.
     */
    private static void onUseOnEntity(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof ItemEntity ie)) return;
        ItemStack target = ie.getItem();
        if (!target.is(NpcFacade.DECEASED_LABORER_ITEM.get())) return;

        ItemStack held = event.getItemStack();
        if (!(held.getItem() instanceof ShovelItem)) return;

        // Only the server-side player continues, so the block is placed once, not again on the
        // client.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel level)) return;

        BlockPos pos = ie.blockPosition();
        BlockState markerState = NpcFacade.MEMORIAL_MARKER.get().defaultBlockState();
        // The marker goes only where the current block can be replaced (air, grass and similar);
        // otherwise nothing is consumed and the shovel is untouched.
        if (!level.getBlockState(pos).canBeReplaced()) return;
        level.setBlockAndUpdate(pos, markerState);

        // The dropped stack's data is copied into the marker before the entity is discarded below.
        if (level.getBlockEntity(pos) instanceof MemorialMarkerBlockEntity mbe) {
            mbe.setFromDeceasedItem(target);
        }

        ie.discard();
        held.hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
        // Cancelling stops any further handling of this click.
        event.setCanceled(true);
    }
}
