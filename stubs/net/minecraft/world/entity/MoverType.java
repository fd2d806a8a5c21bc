// Stand-in for the host's net.minecraft.world.entity.MoverType, written from this project's calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
