package com.sylenix.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Marker effect whose amplifier indicates which lamp class the player wears; applied by
 *  {@link LampEquipmentTickHandler}.
 */
public class LampVisionEffect extends MobEffect {
    /**
     * Packed 0xRRGGBB icon colour passed to MobEffect.
     */
    private static final int ICON_COLOR_RGB = 0xC8B870;

    public LampVisionEffect() {
        super(MobEffectCategory.BENEFICIAL, ICON_COLOR_RGB);
    }
}
