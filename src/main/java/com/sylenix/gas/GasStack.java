package com.sylenix.gas;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.tags.TagKey;

/**
 * A discrete amount of a single {@link Gas}.
 *
 * <p>Stores the holder (rather than the {@link Gas} directly) so the
 * registered id can be serialised alongside the volume. Volume is an
 * integer in millilitres.</p>
 *
 * <p>The codec ({@link #CODEC}) is the persistent form, and
 * {@link #STREAM_CODEC} is its over-the-wire form, syncing via
 * {@link ByteBufCodecs#holderRegistry}.</p>
 */
public record GasStack(Holder<Gas> gas, int volumeMl) {

    /** Empty gas slot. {@code gas} is {@link Gases#EMPTY}. */
    public static final GasStack EMPTY = new GasStack(Gases.EMPTY, 0);

    /** True for a zero-volume stack — also true when the stored gas is the registry's {@code empty} entry. */
    public boolean isEmpty() {
        // Either condition alone makes the stack empty, so negative volumes count as empty too.
        return volumeMl <= 0 || gas.is(Gases.EMPTY_KEY);
    }

    /** True if the stored gas matches {@code check}. */
    public boolean is(Gas check) {
        // Compares Gas instances by reference; Gas does not override equals.
        return gas.value() == check;
    }

    /** True if the stored gas belongs to {@code tag}. */
    public boolean is(TagKey<Gas> tag) {
        return gas.is(tag);
    }

    /** Returns a copy — the {@code gas} holder is shared. */
    public GasStack copy() {
        return new GasStack(gas, volumeMl);
    }

    /** Returns a copy with the requested volume, or {@link #EMPTY} if {@code newVolumeMl <= 0}. */
    public GasStack copyWithVolume(int newVolumeMl) {
        // A non-positive volume returns the shared EMPTY and drops the gas, e.g. copyWithVolume(0)
        // on a CO2 stack gives EMPTY.
        if (newVolumeMl <= 0) return EMPTY;
        return new GasStack(gas, newVolumeMl);
    }

    /** Display name of the wrapped gas. */
    public Component getDisplayName() {
        return gas.value().displayName();
    }

    /**
     * Gas is stored by registry id, and volume_ml is required here, unlike the fields of
     * GasCylinderContents.
     */
    public static final Codec<GasStack> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                    RegistryFixedCodec.create(Gases.GAS_REGISTRY_KEY)
                            .fieldOf("gas").forGetter(GasStack::gas),
                    Codec.INT.fieldOf("volume_ml").forGetter(GasStack::volumeMl)
            ).apply(instance, GasStack::new)
    );

    /**
     * VAR_INT keeps small volumes short on the wire; negative values take the full five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasStack> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.holderRegistry(Gases.GAS_REGISTRY_KEY), GasStack::gas,
            ByteBufCodecs.VAR_INT, GasStack::volumeMl,
            GasStack::new
    );
}
