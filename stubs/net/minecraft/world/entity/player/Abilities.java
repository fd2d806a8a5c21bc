// Stand-in for the host's net.minecraft.world.entity.player.Abilities, written from this project's calls.
package net.minecraft.world.entity.player;

/** A player's game-mode abilities. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;
}
