/*
 * Lists engine module variants by serialized name; STEAM is the only one, and CODEC encodes it as
 * its name string.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Tier 2 engine module variants. */
public enum EngineModuleType implements StringRepresentable {
    STEAM("steam");

    public static final Codec<EngineModuleType> CODEC = StringRepresentable.fromEnum(EngineModuleType::values);

    private final String name;

    EngineModuleType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
