/*
 * Binds a waybill to a letterbox. Used on a block holding a LetterboxBlockEntity, it stores that
 * block's dimension and position on the stack as the waybill destination, then shows the player
 * the coordinates as an overlay message.
 */
package com.sylenix.npc.item;

import com.sylenix.correspondence.block.LetterboxBlockEntity;
import com.sylenix.platform.data.PlatformDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class WaybillItem extends Item {

    public WaybillItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // Only the server records the binding; the client returns SUCCESS without touching the
        // stack.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos();
        // Clicking any other block still returns SUCCESS but changes nothing.
        if (!(level.getBlockEntity(pos) instanceof LetterboxBlockEntity)) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.getItemInHand();
        GlobalPos gp = GlobalPos.of(level.dimension(), pos);
        // Using the waybill on another letterbox overwrites the earlier destination.
        stack.set(PlatformDataComponents.WAYBILL_DESTINATION.get(), gp);
        player.sendOverlayMessage(Component.translatable("sylenix.waybill.bound",
                pos.getX(), pos.getY(), pos.getZ()));
        return InteractionResult.SUCCESS;
    }
}
