// Stand-in for the host's com.mojang.brigadier.LiteralMessage, written from this project's calls.
package com.mojang.brigadier;

/** A plain-string message. */
public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
