package com.sylenix.tier.t1_mechanical.recipe;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * The three power-hammer modes. Each is a distinct verb; a single input
 * has at most one recipe per mode.
 *
 * <p>The serialization uses the lowercase name from
 * {@link #getSerializedName()}.
 */
public enum HammerMode implements StringRepresentable {
    /** Item-in / item-out (ore crush). */
    CRUSH("crush"),
    /** Single hot ingot to plate. */
    PLATE("plate"),
    /** Hot ingot to cold ingot via water. */
    QUENCH("quench");

    /**
     * Decodes by serialized name, so an unknown mode string fails the whole recipe. Renaming a
     * name breaks existing JSON.
     */
    public static final Codec<HammerMode> CODEC = StringRepresentable.fromEnum(HammerMode::values);

    private final String name;

    HammerMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
