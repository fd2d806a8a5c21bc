// Stand-in for the host's net.minecraft.network.PacketListener, written from this project's calls.
package net.minecraft.network;

/** One side's handler of packets. */
public interface PacketListener {
}
