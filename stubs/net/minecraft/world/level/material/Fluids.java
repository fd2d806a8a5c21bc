// Stand-in for the host's net.minecraft.world.level.material.Fluids, written from this project's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The host's own fluids; they register in BuiltInRegistries.FLUID (minecraft:empty, water, flowing_water, lava, flowing_lava) when this class loads. */
public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = new Fluid() {
        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    };
    public static final FlowingFluid WATER = new Vanilla(true, "water");
    public static final FlowingFluid FLOWING_WATER = new Vanilla(false, "water");
    public static final FlowingFluid LAVA = new Vanilla(true, "lava");
    public static final FlowingFluid FLOWING_LAVA = new Vanilla(false, "lava");

    static {
        register("empty", EMPTY);
        register("water", WATER);
        register("flowing_water", FLOWING_WATER);
        register("lava", LAVA);
        register("flowing_lava", FLOWING_LAVA);
    }

    private static void register(String path, Fluid fluid) {
        Blocks.registerIn(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(path), fluid);
    }

    /** Host: makes sure the host's fluids are in BuiltInRegistries.FLUID (they register when this class loads). */
    public static void bootstrap() {
        EMPTY.getClass();
    }

    /**
     * Water and lava share this one class, so apart from the source flag, paired fluids, block and
     * bucket they behave alike here; in the real game they are separate classes with different
     * tick rates and spread.
     */
    private static final class Vanilla extends FlowingFluid {
        private final boolean source;
        private final String kind;

        Vanilla(boolean source, String kind) {
            this.source = source;
            this.kind = kind;
        }

        @Override
        public boolean isSource(FluidState state) {
            return source;
        }

        @Override
        public Fluid getSource() {
            return kind.equals("water") ? WATER : LAVA;
        }

        @Override
        public Fluid getFlowing() {
            return kind.equals("water") ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public boolean isSame(Fluid other) {
            return other == getSource() || other == getFlowing();
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return kind.equals("water") ? Blocks.WATER.defaultBlockState() : Blocks.LAVA.defaultBlockState();
        }

        @Override
        public Item getBucket() {
            return kind.equals("water") ? Items.WATER_BUCKET : Items.LAVA_BUCKET;
        }
    }
}
