/*
 * Pairs a gas stack with a cylinder pressure in bar, with a saved form and a network form.
 * Emptiness comes from the stack alone.
 */
package com.sylenix.gas;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Contents of a gas cylinder: the gas species/volume (via
 * {@link GasStack}) and the pressure inside the cylinder in bar.
 */
public record GasCylinderContents(GasStack stack, double pressureBar) {

    /**
     * Empty cylinder at 1.013 bar; CODEC falls back to these same values when a field is absent.
     */
    public static final GasCylinderContents EMPTY = new GasCylinderContents(GasStack.EMPTY, 1.013);

    /**
     * Ignores pressure, so a cylinder with no gas at 5 bar still counts as empty.
     */
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /**
     * Keeps the old pressure as it is; nothing recomputes it from the new volume.
     */
    public GasCylinderContents withStack(GasStack newStack) {
        return new GasCylinderContents(newStack, pressureBar);
    }

    public static final Codec<GasCylinderContents> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                    GasStack.CODEC.optionalFieldOf("stack", GasStack.EMPTY).forGetter(GasCylinderContents::stack),
                    Codec.DOUBLE.optionalFieldOf("pressure_bar", 1.013d).forGetter(GasCylinderContents::pressureBar)
            ).apply(instance, GasCylinderContents::new)
    );

    /**
     * Always writes the stack first, then the pressure as a double.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasCylinderContents> STREAM_CODEC = StreamCodec.composite(
            GasStack.STREAM_CODEC, GasCylinderContents::stack,
            ByteBufCodecs.DOUBLE, GasCylinderContents::pressureBar,
            GasCylinderContents::new
    );
}
