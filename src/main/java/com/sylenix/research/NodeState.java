package com.sylenix.research;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * Three-state lifecycle of a research node, per-player.
 *
 * <ul>
 *   <li><b>LOCKED</b> — not yet revealed to the player.</li>
 *   <li><b>HINTED</b> — revealed as a hint, but not yet unlocked.</li>
 *   <li><b>UNLOCKED</b> — granted; the player owns this research.</li>
 * </ul>
 */
public enum NodeState implements StringRepresentable {
    LOCKED("locked"),
    HINTED("hinted"),
    UNLOCKED("unlocked");

    /**
     * Saves store the lowercase strings, not the constant names, so changing a string breaks
     * existing saves.
     */
    public static final Codec<NodeState> CODEC = StringRepresentable.fromEnum(NodeState::values);

    private final String name;

    NodeState(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
