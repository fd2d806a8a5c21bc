/*
 * Two-valued worker sex, where each constant carries the lowercase string it is saved and read
 * under.
 */
package com.sylenix.npc.entity;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Worker sex, serialized by its lowercase name. */
public enum WorkerSex implements StringRepresentable {
    MALE("male"),
    FEMALE("female");

    /**
     * The codec writes a constant as its serialized name and reads back only "male" or "female".
     */
    public static final Codec<WorkerSex> CODEC =
            StringRepresentable.fromEnum(WorkerSex::values);

    private final String name;

    WorkerSex(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
