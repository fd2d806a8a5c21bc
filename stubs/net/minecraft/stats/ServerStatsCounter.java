// Stand-in for the host's net.minecraft.stats.ServerStatsCounter, written from this project's calls.
package net.minecraft.stats;

/** The statistics the server keeps for a player (Player.getStats()). */
public class ServerStatsCounter extends StatsCounter {
}
