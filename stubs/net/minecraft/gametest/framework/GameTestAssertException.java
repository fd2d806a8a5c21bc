// Stand-in for the host's net.minecraft.gametest.framework.GameTestAssertException, written from this project's calls.
package net.minecraft.gametest.framework;

/** A failed game-test check. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
