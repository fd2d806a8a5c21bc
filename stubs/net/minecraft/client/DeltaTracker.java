// Stand-in for the host's net.minecraft.client.DeltaTracker, written from this project's calls.
package net.minecraft.client;

/** How far the frame is between two ticks. */
public interface DeltaTracker {
    DeltaTracker ZERO = of(0.0F);
    DeltaTracker ONE = of(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** Stand-in: a tracker fixed at {@code partialTick}. */
    static DeltaTracker of(float partialTick) {
        return new DeltaTracker() {
            @Override
            public float getGameTimeDeltaTicks() {
                return 1.0F;
            }

            @Override
            public float getGameTimeDeltaPartialTick(boolean runsNormally) {
                return partialTick;
            }

            @Override
            public float getRealtimeDeltaTicks() {
                return 1.0F;
            }
        };
    }
}
