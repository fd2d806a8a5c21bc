/*
 * Defines the two body builds, each written and read by its lowercase name.
 */
package com.sylenix.npc.entity;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum BodyBuild implements StringRepresentable {
    DEFAULT("default"),
    SLIM("slim");

    /**
     * CODEC reads and writes these constants through getSerializedName, so the names must stay
     * unique.
     */
    public static final Codec<BodyBuild> CODEC = StringRepresentable.fromEnum(BodyBuild::values);

    private final String name;

    BodyBuild(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
