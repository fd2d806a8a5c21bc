/*
 * Reports the temperature of the fluid network at the clicked block in the player's overlay,
 * working only on the server. useOn looks the network up through FluidNetworkManager and sends one
 * of three messages: no reading, empty, or a readout.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Right-click a pipe to read the network's temperature. The raw reading
 * lands in the player's action-bar overlay.
 */
public class ThermometerItem extends Item {
    public ThermometerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // On the client this returns SUCCESS without reading anything, since the network lookup
        // needs a ServerLevel.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        if (!(ctx.getPlayer() instanceof ServerPlayer player)) return InteractionResult.PASS;
        BlockPos pos = ctx.getClickedPos();
        FluidNetwork network = FluidNetworkManager.get(server).networkAt(pos);

        Component msg;
        if (network == null) {
            msg = Component.translatable("item.sylenix.thermometer.no_reading");
        } else {
            FluidNetworkState s = network.state();
            // A network that holds fluid but reads 0 K gets the same empty message as a network
            // with no fluid.
            if (!s.isEmpty() && s.temperatureK() != 0) {
                // The fluid is shown as its raw id string, such as "a:b", not as a translated name
                // as in PressureGaugeItem.
                String fluidName = s.fluidId().toString();
                // The temperature goes in as plain text in kelvin, so a reading of 300 shows as
                // "300".
                msg = Component.translatable(
                    "item.sylenix.thermometer.readout",
                    String.valueOf(s.temperatureK()), fluidName);
            } else {
                msg = Component.translatable("item.sylenix.thermometer.empty");
            }
        }
        player.sendOverlayMessage(msg);
        return InteractionResult.SUCCESS;
    }
}
