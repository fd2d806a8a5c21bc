/*
 * Holds no members and is never instantiated.
 */
package com.sylenix.platform.network;

public final class PlatformNetwork {
    private PlatformNetwork() {}
}
