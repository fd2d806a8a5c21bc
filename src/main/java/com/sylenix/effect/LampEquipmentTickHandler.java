package com.sylenix.effect;

import com.sylenix.compat.curios.CuriosCompat;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.tier.t1_mechanical.tools.BeltTorchItem;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.MarkerStrapItem;
import com.sylenix.tier.t2_steam.item.OilLanternItem;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/** Server-side handler that applies {@link SylenixEffects#LAMP_VISION} while the player is
 *  wearing a lit lamp in a curios slot (Tier 1 belt torch, Tier 2 oil lantern) and drives each
 *  lamp's durability or fuel depletion.
 *
 *  <p>Players are evaluated once every {@value #CHECK_INTERVAL_TICKS} ticks.
 */
public final class LampEquipmentTickHandler {
    private LampEquipmentTickHandler() {}

    private static final int CHECK_INTERVAL_TICKS = 4;

    /** 11 seconds — much longer than the check interval so the effect never lapses between
     *  re-applications.
     */
    static final int EFFECT_DURATION_TICKS = 220;

    public static void bootstrap() {
        PlatformEvents.onServerPlayerTick(LampEquipmentTickHandler::onPlayerTick);
    }

    private static void onPlayerTick(ServerPlayer player) {
        // Players are evaluated only on ticks divisible by 4, which limits per-tick work.
        if (player.tickCount % CHECK_INTERVAL_TICKS != 0) return;
        evaluatePlayer(player);
    }

    static void evaluatePlayer(ServerPlayer player) {
        // -1 means no lit lamp was found. Any lit lamp raises this to 0 or above.
        int bestAmplifier = -1;

        // Tier 1 belt torch: wears one point of durability every 180 ticks while lit.
        Optional<ItemStack> beltStack = CuriosCompat.findFirstWornStack(
            player, EngineersToolkit.BELT_TORCH.get());
        if (beltStack.isPresent()) {
            ItemStack stack = beltStack.get();
            if (BeltTorchItem.isLit(stack)) {
                // Math.max lets the oil lantern's 9 win over the torch's 7 when both are lit.
                bestAmplifier = Math.max(bestAmplifier, 7);

                // Only runs on ticks already divisible by 4. 180 is a multiple of 4, so this
                // fires; a non-multiple would fire only at the lowest common multiple.
                if (player.tickCount % 180 == 0) {
                    int next = stack.getDamageValue() + 1;
                    // Caps damage at the maximum, so wear stops there and the stack is never
                    // broken here.
                    if (next <= stack.getMaxDamage()) {
                        stack.setDamageValue(next);
                    }
                }
            }
        }

        // Tier 2 oil lantern: burns one unit of fuel every 24 ticks while lit.
        Optional<ItemStack> lanternStack = CuriosCompat.findFirstWornStack(
            player, Tier2Steam.OIL_LANTERN.get());
        if (lanternStack.isPresent()) {
            ItemStack stack = lanternStack.get();
            if (OilLanternItem.isLit(stack)) {
                bestAmplifier = Math.max(bestAmplifier, 9);

                // 24 is also a multiple of the 4-tick check interval, so fuel burns on schedule.
                if (player.tickCount % 24 == 0) {
                    OilLanternItem.consume(stack, 1);
                }
            }
        }

        if (bestAmplifier >= 0) {
            applyLampEffects(player, bestAmplifier);
        } else {
            // No lit lamp → remove lamp vision and any lamp-style (hidden, short) night vision.
            if (player.hasEffect(SylenixEffects.LAMP_VISION)) {
                player.removeEffect(SylenixEffects.LAMP_VISION);
            }
            MobEffectInstance nightVision = player.getEffect(MobEffects.NIGHT_VISION);
            if (nightVision != null && !nightVision.isAmbient() && !nightVision.isVisible()
                    && nightVision.getDuration() <= EFFECT_DURATION_TICKS) {
                player.removeEffect(MobEffects.NIGHT_VISION);
            }
        }

        // Worn marker strap: drive its auto-drop.
        Optional<ItemStack> strapStack = CuriosCompat.findFirstWornStack(
            player, Tier2Steam.MARKER_STRAP.get());
        // The strap is ticked whether or not a lamp is lit.
        if (strapStack.isPresent()) {
            MarkerStrapItem.tickAutoDrop(player, strapStack.get());
        }
    }

    /**
     * Re-adding every 4 ticks keeps refreshing the 220-tick duration.
     */
    static void applyLampEffects(ServerPlayer player, int amplifier) {
        // Ambient=false, showParticles=false, showIcon=true.
        player.addEffect(new MobEffectInstance(
            SylenixEffects.LAMP_VISION, EFFECT_DURATION_TICKS, amplifier,
            false, false, true));
    }
}
