package com.sylenix.multiblock.manifold;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Role of a multiblock manifold.
 */
public interface ManifoldRole extends StringRepresentable {

    /** Stable lowercase key; also the translation key suffix
     *  ({@code sylenix.role.<key>}). */
    String getSerializedName();

    /** {@code true} if this role consumes fluid. */
    boolean isInput();

    /** ARGB colour associated with this role. */
    int colorArgb();

    /** Translation key. Default impl uses {@code sylenix.role.<key>}. */
    default String langKey() {
        // Changing getSerializedName also changes the translation key, for example
        // "sylenix.role.<key>".
        return "sylenix.role." + getSerializedName();
    }

    /** Translatable component for this role. */
    default Component displayName() {
        return Component.translatable(langKey());
    }
}
