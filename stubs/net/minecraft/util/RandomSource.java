// Stand-in for the host's net.minecraft.util.RandomSource, written from this project's calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (java.util.Random underneath). */
public interface RandomSource {
    /**
     * Seeds from a fresh java.util.Random's nextLong, where Minecraft's create() takes its seed
     * from the game's unique-seed generator.
     */
    static RandomSource create() {
        return new Plain(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new Plain(seed);
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    default double triangle(double mean, double spread) {
        return mean + spread * (nextDouble() - nextDouble());
    }

    default float triangle(float mean, float spread) {
        return mean + spread * (nextFloat() - nextFloat());
    }

    /** The stand-in's random source. */
    final class Plain implements RandomSource {
        private final Random random;

        public Plain(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public RandomSource fork() {
            return new Plain(random.nextLong());
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
