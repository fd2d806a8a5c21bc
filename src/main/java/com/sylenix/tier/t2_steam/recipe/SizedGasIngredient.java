package com.sylenix.tier.t2_steam.recipe;

import com.sylenix.gas.GasStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/**
 * Gas-requirement entry for crafting recipes.
 * Matches a gas stack by registry ID and minimum volume.
 *
 * <p>JSON schema: {"gas": "sylenix:oxygen", "volume_ml": 1000}
 *
 * <p>Note: match is by gas type identity and volume; NBT is not checked.
 */
public record SizedGasIngredient(Identifier gasId, int volumeMl) {

    public static final Codec<SizedGasIngredient> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Identifier.CODEC.fieldOf("gas").forGetter(SizedGasIngredient::gasId),
        Codec.INT.fieldOf("volume_ml").forGetter(SizedGasIngredient::volumeMl)
    ).apply(inst, SizedGasIngredient::new));

    /** Returns true if {@code stack} is the required gas type and has at least {@link #volumeMl} ml. */
    public boolean test(GasStack stack) {
        // The volume counts as a minimum, so an exact amount passes: with 1000 required, 1000
        // passes and 999 fails.
        if (stack.isEmpty() || stack.volumeMl() < volumeMl) return false;
        // A gas holder without a registry key never matches.
        return stack.gas()
            .unwrapKey()
            .map(key -> key.identifier().equals(gasId))
            .orElse(false);
    }
}
