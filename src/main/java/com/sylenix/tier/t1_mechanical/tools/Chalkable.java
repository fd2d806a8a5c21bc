package com.sylenix.tier.t1_mechanical.tools;

import java.util.Optional;

import net.minecraft.world.item.DyeColor;

/**
 * Chalk color marker. Implementors expose an optional {@link DyeColor} chalk color
 * that the Engineer's Clipboard uses to group blocks and colored chalk uses to paint them.
 */
public interface Chalkable {
    /**
     * Empty means unpainted. The clipboard records that as ordinal -1 and sorts such blocks after
     * every painted one.
     */
    Optional<DyeColor> getChalkColor();

    /**
     * Chalk only ever passes a present color here.
     */
    void setChalkColor(Optional<DyeColor> color);
}
