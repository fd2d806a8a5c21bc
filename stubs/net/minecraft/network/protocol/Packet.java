// Stand-in for the host's net.minecraft.network.protocol.Packet, written from this project's calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A packet for listeners of type T. The stand-in hands packets over in memory. */
public interface Packet<T extends PacketListener> {
    /** Lets the listener act on this packet; nothing by default. */
    default void handle(T listener) {
    }
}
