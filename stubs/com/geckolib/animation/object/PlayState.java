// Stand-in for GeckoLib's com.geckolib.animation.object.PlayState, written from this project's calls.
package com.geckolib.animation.object;

/** What a controller's state handler decided: keep playing or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
