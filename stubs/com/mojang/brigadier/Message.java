// Stand-in for the host's com.mojang.brigadier.Message, written from this project's calls.
package com.mojang.brigadier;

/** A text shown to the command user (Component is one). */
public interface Message {
    String getString();
}
