/*
 * Lists the actions a cargo car can take at a loading station, each with a lowercase serialized
 * name.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** What a cargo car does when it is handled at a loading station. */
public enum CargoLoadingAction implements StringRepresentable {
    NOTHING("nothing"),
    DUMP_ALL("dump_all"),
    FILL_FROM("fill_from"),
    EMPTY_INTO_TANK("empty_into_tank"),
    FILL_FROM_TANK("fill_from_tank"),
    DUMP_BLOCK("dump_block"),
    DISEMBARK_ONLY("disembark_only"),
    AUTO_BOARD("auto_board");

    /**
     * Encodes each constant as its name string, so changing a string makes previously saved values
     * fail to decode.
     */
    public static final Codec<CargoLoadingAction> CODEC = StringRepresentable.fromEnum(CargoLoadingAction::values);

    private final String name;

    CargoLoadingAction(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
