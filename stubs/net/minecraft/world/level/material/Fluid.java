// Stand-in for the host's net.minecraft.world.level.material.Fluid, written from this project's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid kind (water, lava, the mod's fluids). Registered in BuiltInRegistries.FLUID. */
public class Fluid {
    private FluidState defaultState;

    public Fluid() {}

    /** The still/source state of this fluid. */
    public FluidState defaultFluidState() {
        if (defaultState == null) {
            defaultState = new FluidState(this, isSource(null) ? 8 : 7, isSource(null));
        }
        return defaultState;
    }

    public boolean isSource(FluidState state) {
        return true;
    }

    public int getAmount(FluidState state) {
        return state == null ? 0 : state.getAmount();
    }

    public Item getBucket() {
        return Items.AIR;
    }

    /** The block holding this fluid; air unless a subclass says otherwise. */
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    /** The loader's fluid type of this fluid (a vanilla fluid's own); BaseFlowingFluid overrides it. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        return net.neoforged.neoforge.fluids.FluidType.vanillaTypeOf(this);
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    /** Whether this fluid is in the given tag (tags come from the registry holder). */
    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    @SuppressWarnings("unchecked")
    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return (Holder.Reference<Fluid>) BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
