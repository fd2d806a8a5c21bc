/*
 * Two-state flag, down or up, that serializes to lowercase names through StringRepresentable.
 */
package com.sylenix.correspondence.block;

import net.minecraft.util.StringRepresentable;

/**
 * Visual flag state for the outbound slot.
 */
public enum OutboundFlag implements StringRepresentable {
    DOWN("down"),
    UP("up");

    private final String name;

    OutboundFlag(String name) { this.name = name; }

    @Override
    public String getSerializedName() { return name; }
}
