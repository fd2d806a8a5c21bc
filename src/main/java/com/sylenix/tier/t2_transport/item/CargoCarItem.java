package com.sylenix.tier.t2_transport.item;

import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.data.CargoFrameSize;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cargo car frame item: used on a rail, it places an empty cargo car of this frame size. The
 * module goes in afterwards, through the car's menu.
 */
public class CargoCarItem extends Item {

    private final CargoFrameSize frameSize;

    public CargoCarItem(Properties props, CargoFrameSize frameSize) {
        super(props);
        this.frameSize = frameSize;
    }

    public CargoFrameSize frameSize() { return frameSize; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Only rails accept placement, as with the locomotive frames.
        if (!BaseRailBlock.isRail(state)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        CargoCarEntity car = new CargoCarEntity(Tier2Transport.CARGO_CAR.get(), level);
        car.setFrameSize(frameSize);
        car.setPos(pos.getX() + 0.5, pos.getY() + 1.0/16.0, pos.getZ() + 0.5);
        // Face along the rail it stands on (a zero step of the traversal gives the rail's yaw).
        car.setYRot(com.sylenix.tier.t2_transport.rail.IronRailTraversal.advance(car, 0, 0f, 1f).yawDeg());
        level.addFreshEntity(car);

        Player player = ctx.getPlayer();
        if (player != null && !player.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
