/*
 * Server-side use handler for the clipboard item. It reads the WorkOrderArming component from the
 * held stack and resolves the armed station's block entity. It then checks that the clicked block
 * lies in a box around that station. Finally it binds the block under the armed role, or unbinds
 * it when sneaking, and reports the bound counts. Every path returns SUCCESS, so refusals and
 * misses still consume the click.
 */
package com.sylenix.npc.profession.station;

import com.sylenix.platform.data.PlatformDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Armed → right-click a block near the station adds it to
 *           the station's bound list for the armed role;
 *           shift-right-click removes it.
 * Unarmed → the player is told the clipboard is not armed.
 *
 * No NBT — pure DataComponent API.
 */
public class WorkOrderClipboardItem extends Item {

    public WorkOrderClipboardItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client returns at once; all binding changes happen on the server copy of the level.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        var player = ctx.getPlayer();
        if (player == null) return InteractionResult.SUCCESS;

        ItemStack stack = ctx.getItemInHand();
        WorkOrderArming arming = stack.get(PlatformDataComponents.WORK_ORDER_ARMING.get());

        // A component with no station position is handled exactly like a stack with no component
        // at all.
        if (arming == null || arming.station().isEmpty()) {
            player.sendOverlayMessage(Component.translatable("sylenix.work_order.not_armed"));
            return InteractionResult.SUCCESS;
        }

        // Bind flow: clicking another block adds it to the armed station's bound list.
        BlockPos stationPos = arming.station().get();
        BlockEntity be = level.getBlockEntity(stationPos);
        // If the armed position no longer holds a foreman station (broken or replaced), the click
        // ends silently with no message.
        if (!(be instanceof ForemanStationBlockEntity station)) {
            return InteractionResult.SUCCESS;
        }

        // Range check.
        BlockPos target = ctx.getClickedPos();
        // Range is a per-axis box, not a distance: up to 8 blocks in X and Z and 4 in Y, so an
        // offset of (8, 4, 8) passes while (9, 0, 0) or (0, 5, 0) is refused.
        int dx = Math.abs(target.getX() - stationPos.getX());
        int dy = Math.abs(target.getY() - stationPos.getY());
        int dz = Math.abs(target.getZ() - stationPos.getZ());
        if (dx > 8 || dy > 4 || dz > 8) {
            player.sendOverlayMessage(Component.translatable("sylenix.work_order.too_far"));
            return InteractionResult.SUCCESS;
        }

        // The modulo folds a too-large stored ordinal back onto the enum; for example, 5 with four
        // roles selects index 1, FUEL.
        WorkRole role = WorkRole.values()[arming.roleOrdinal() % WorkRole.values().length];
        if (player.isShiftKeyDown()) {
            station.unbind(role, target);
        } else {
            station.bind(role, target);
        }
        station.bound(role);

        // Arguments are the role name followed by the MACHINES, SOURCE and OUTPUT list sizes in
        // that order; no FUEL count is sent.
        player.sendOverlayMessage(Component.translatable(
                "sylenix.work_order.bound",
                role.name(),
                station.bound(WorkRole.MACHINES).size(),
                station.bound(WorkRole.SOURCE).size(),
                station.bound(WorkRole.OUTPUT).size()));
        return InteractionResult.SUCCESS;
    }
}
