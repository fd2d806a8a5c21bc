/*
 * Right-clicking a rail with this item places a steam locomotive. The frame size comes from the
 * item, and livery, chimney style and nameplate are copied from the stack's components. One item
 * is used up unless the player is in creative mode.
 */
package com.sylenix.tier.t2_transport.item;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.data.ChimneyStyle;
import com.sylenix.tier.t2_transport.data.Livery;
import com.sylenix.tier.t2_transport.data.LocomotiveFrameSize;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;

public class LocomotiveItem extends Item {

    private final LocomotiveFrameSize frameSize;

    public LocomotiveItem(Properties props, LocomotiveFrameSize frameSize) {
        super(props.component(PlatformDataComponents.LOCOMOTIVE_FRAME_SIZE.get(), frameSize));
        this.frameSize = frameSize;
    }

    public LocomotiveFrameSize frameSize() { return frameSize; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Returns PASS on any block that is not a rail, so other use handling can still run.
        if (!BaseRailBlock.isRail(state)) return InteractionResult.PASS;
        // The client only reports success; the entity is created and added on the server alone.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        SteamLocomotiveEntity loco = new SteamLocomotiveEntity(
                Tier2Transport.STEAM_LOCOMOTIVE.get(), level);
        loco.setFrameSize(frameSize);
        // Centres the locomotive on the rail block and raises it 1/16 block above the block's
        // base.
        loco.setPos(pos.getX() + 0.5, pos.getY() + 1.0/16.0, pos.getZ() + 0.5);
        // Face along the rail it stands on (a zero step of the traversal gives the rail's yaw).
        loco.setYRot(com.sylenix.tier.t2_transport.rail.IronRailTraversal.advance(loco, 0, 0f, 1f).yawDeg());

        ItemStack stack = ctx.getItemInHand();
        Livery livery = stack.get(PlatformDataComponents.LOCOMOTIVE_LIVERY.get());
        // Each optional component is applied only when the stack has it, so a missing one leaves
        // the entity's own default in place.
        if (livery != null) loco.setLivery(livery);
        ChimneyStyle chimney =
                stack.get(PlatformDataComponents.CHIMNEY_STYLE.get());
        if (chimney != null) loco.setChimneyStyle(chimney);
        String nameplate = stack.get(PlatformDataComponents.LOCOMOTIVE_NAMEPLATE.get());
        if (nameplate != null) loco.setNameplate(nameplate);

        level.addFreshEntity(loco);

        Player player = ctx.getPlayer();
        // The stack shrinks only for a player who is not in creative mode; a null player leaves it
        // untouched.
        if (player != null && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
