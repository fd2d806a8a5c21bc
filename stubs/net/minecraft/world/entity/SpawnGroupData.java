// Stand-in for the host's net.minecraft.world.entity.SpawnGroupData, written from this project's calls.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
