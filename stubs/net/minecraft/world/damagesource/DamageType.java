// Stand-in for the host's net.minecraft.world.damagesource.DamageType, written from this project's calls.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and exhaustion. */
public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
