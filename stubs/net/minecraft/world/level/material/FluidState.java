// Stand-in for the host's net.minecraft.world.level.material.FluidState, written from this project's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid at a block: its kind, amount (0..8) and whether it is a source. */
public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    public FluidState(Fluid fluid, int amount, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && fluid.is(tag);
    }

    /** The block that holds this fluid (water, lava), or air. */
    public BlockState createLegacyBlock() {
        return fluid.createLegacyBlock(this);
    }

    /**
     * The direction this fluid flows at {@code pos}: toward horizontal neighbours holding less of
     * it (or none), normalised; straight down when only fed from above.
     */
    public Vec3 getFlow(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return Vec3.ZERO;
        double fx = 0;
        double fz = 0;
        int own = getAmount();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            FluidState other = level.getFluidState(n);
            int diff;
            if (!other.isEmpty() && fluid.isSame(other.getType())) {
                diff = own - other.getAmount();
            } else if (other.isEmpty() && level.getBlockState(n).isAir()) {
                diff = own;
            } else {
                continue;
            }
            fx += d.getStepX() * diff;
            fz += d.getStepZ() * diff;
        }
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len > 1.0e-6) {
            return new Vec3(fx / len, 0, fz / len);
        }
        FluidState above = level.getFluidState(pos.above());
        if (!isSource() && !above.isEmpty() && fluid.isSame(above.getType())) {
            return new Vec3(0, -1, 0);
        }
        return Vec3.ZERO;
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + ", " + getAmount() + "}";
    }
}
