package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.tier.t2_steam.block.ColumnMode;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;
import java.util.Locale;

/**
 * Mode-aware port-label resolver for the distillation column.
 *
 * <p>Each port has a single binding concept (feedstock-in, low-out, mid-out,
 * high-out, steam-in) but the user-facing label varies with the active column
 * mode. Strings live in lang keys of the form
 * {@code sylenix.distillation.port.<mode>.<port>} so translators can
 * tune wording per mode.
 *
 * <p>Band-to-colour mapping is also centralised here. Output-port colours are
 * keyed by the fluid the recipe produces in that port's band; feed and steam
 * ports, unknown recipes and unused bands get fixed greys.
 *
 * <p>If the controller isn't bound or the recipe doesn't define the requested
 * band, callers can fall back to the generic label and a muted colour.
 */
public final class ColumnLabels {

    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private ColumnLabels() {}

    /** Identifies which port we're rendering a label for. */
    public enum Port {
        /**
         * The lower-cased constant name is the last segment of every port lang key, so renaming a
         * constant orphans its translations.
         */
        FEEDSTOCK_IN,
        LOW_OUT,
        MID_OUT,
        HIGH_OUT,
        STEAM_IN
    }

    /** Map port → band for the three output ports that touch the recipe. */
    private static final java.util.Map<Port, com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band> BAND_OF =
            java.util.Map.of(
                    Port.LOW_OUT, com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band.LOW,
                    Port.MID_OUT, com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band.MID,
                    Port.HIGH_OUT, com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band.HIGH);

    /** Resolve the human-readable label for {@code port} under {@code mode}. */
    public static net.minecraft.network.chat.Component portLabel(final ColumnMode mode, final Port port) {
        // Builds the key from the mode's serialized name and the lower-cased port name; MID_OUT
        // under a mode serialized as "m" gives "sylenix.distillation.port.m.mid_out".
        return net.minecraft.network.chat.Component.translatable(
                "sylenix.distillation.port." + mode.serializedName() + "." + port.name().toLowerCase(Locale.ROOT));
    }

    /** Generic fallback when the controller binding is missing or invalid. */
    public static net.minecraft.network.chat.Component genericLabel(final Port port) {
        return net.minecraft.network.chat.Component.translatable(
                "sylenix.distillation.port.generic." + port.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns {@code true} if the recipe for {@code mode} actually
     * defines a fraction in this port's band. Feed and steam ports always
     * count as used.
     */
    public static boolean bandUsed(final ColumnMode mode, final Port port) {
        // Feed and steam ports have no entry in BAND_OF, so the lookup yields null for them.
        final com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band band = BAND_OF.get(port);
        if (band == null) return true; // feed/steam ports are always "used"
        final com.sylenix.tier.t2_steam.recipe.DistillationRecipe recipe =
                com.sylenix.tier.t2_steam.recipe.DistillationRecipe.all().get(mode.recipeId());
        // A mode whose recipe id is not registered reports every output band as unused rather than
        // failing.
        if (recipe == null) return false;
        return recipe.fractionForBand(band) != null;
    }

    /** Band-coloured tint for the port label text. */
    public static int bandColor(final ColumnMode mode, final Port port) {
        final com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band band = BAND_OF.get(port);
        // The greys below are checked in this order so each failure case gets its own shade:
        // feed/steam, unknown recipe, missing band, then unlisted fluid.
        if (band == null) {
            return 0xFF888888; // feed/steam — neutral grey
        }
        final com.sylenix.tier.t2_steam.recipe.DistillationRecipe recipe =
                com.sylenix.tier.t2_steam.recipe.DistillationRecipe.all().get(mode.recipeId());
        if (recipe == null) return 0xFF555555; // unknown recipe — muted
        final com.sylenix.tier.t2_steam.recipe.DistillationRecipe.DistillationFraction frac =
                recipe.fractionForBand(band);
        if (frac == null) return 0xFF333333; // band not implemented — darker
        // A fluid absent from the palette gets a mid grey that differs from the three fallback
        // greys above.
        return FLUID_COLOR.getOrDefault(frac.outputFluid(), 0xFF7A7A7A);
    }

    /**
     * Band colour palette keyed by the output fluid of a
     * {@link DistillationRecipe} fraction.
     */
    private static final java.util.Map<net.minecraft.resources.Identifier, Integer> FLUID_COLOR =
            java.util.Map.ofEntries(
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:pitch"), 0xFF1A1410),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:creosote"), 0xFF6B3A1F),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:benzene"), 0xFFC8B05A),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:heavy_residuals"), 0xFF2A2018),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:diesel"), 0xFFB8902A),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:kerosene"), 0xFFE0D080),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("sylenix:ethanol"), 0xFFE8E8F0),
                    java.util.Map.entry(net.minecraft.resources.Identifier.parse("minecraft:water"), 0xFF4A82B8));
}
