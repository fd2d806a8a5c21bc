/*
 * Reads the state of the fluid network at the clicked block on the server and shows it in the
 * player's overlay. useOn gets the network from FluidNetworkManager and picks one of three
 * messages: no network, empty, or a full readout. statusKey turns the network's status into the
 * readout's translation key.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.NetworkStatus;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Right-click a pipe to read the network's pressure metric in the player's
 * overlay — see {@link ThermometerItem} for the temperature counterpart.
 */
public class PressureGaugeItem extends Item {
    public PressureGaugeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // On the client this returns SUCCESS without a lookup, because FluidNetworkManager.get
        // needs a ServerLevel.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // A use without a server player passes and sends nothing, since no player would receive
        // the message.
        if (!(ctx.getPlayer() instanceof ServerPlayer player)) return InteractionResult.PASS;
        BlockPos pos = ctx.getClickedPos();
        FluidNetwork network = FluidNetworkManager.get(server).networkAt(pos);

        Component msg;
        if (network == null) {
            msg = Component.translatable("item.sylenix.pressure_gauge.no_network");
        } else {
            FluidNetworkState s = network.state();
            // A network that holds fluid at zero pressure gets the empty message, the same as a
            // network with no fluid.
            if (!s.isEmpty() && s.pressure() != 0) {
                // Pressure is stored in tenths; divide by 10 for display.
                String pressureBar = String.format("%.1f", s.pressure() / 10.0);
                // The fluid key is built from the fluid id, so an id "a:b" becomes "fluid.a.b".
                Component fluidName = Component.translatable(
                    "fluid." + s.fluidId().getNamespace() + "." + s.fluidId().getPath());
                // A maximum lift of Integer.MAX_VALUE marks a gas network with unlimited lift.
                String liftStr = s.maxLiftM() == Integer.MAX_VALUE
                    ? Component.translatable(
                        "item.sylenix.pressure_gauge.lift_gas").getString()
                    : s.requiredLiftM() + "/" + s.maxLiftM();
                // The arguments must follow the translation's placeholder order: pressure,
                // temperature, fluid, stored, capacity, lift, status. For example, pressure 57
                // shows as "5.7" and a required lift of 3 against a maximum of 10 shows as "3/10".
                msg = Component.translatable(
                    "item.sylenix.pressure_gauge.readout",
                    pressureBar,
                    String.valueOf(s.temperatureK()),
                    fluidName,
                    String.valueOf(s.storedMB()),
                    String.valueOf(s.capacityMB()),
                    liftStr,
                    Component.translatable(statusKey(s.status())));
            } else {
                msg = Component.translatable("item.sylenix.pressure_gauge.empty");
            }
        }
        player.sendOverlayMessage(msg);
        return InteractionResult.SUCCESS;
    }

    private static String statusKey(NetworkStatus status) {
        // Locale.ROOT keeps the lowercasing the same in every locale, so a constant named ABC_DEF
        // always maps to "...status.abc_def".
        return "item.sylenix.pressure_gauge.status." + status.name().toLowerCase(Locale.ROOT);
    }
}
