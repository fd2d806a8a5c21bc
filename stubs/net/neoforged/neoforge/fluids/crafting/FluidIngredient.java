// Stand-in for NeoForge's FluidIngredient, written from this project's calls.
package net.neoforged.neoforge.fluids.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Which fluids a recipe accepts. Encoded as a fluid id ("minecraft:water") or a list of ids.
 */
public final class FluidIngredient implements Predicate<FluidStack> {
    public static final Codec<FluidIngredient> CODEC = Codec.withAlternative(
            Codec.STRING.listOf().xmap(FluidIngredient::ofIds, FluidIngredient::ids),
            Codec.STRING.xmap(id -> ofIds(List.of(id)), f -> f.ids().get(0)));

    /**
     * An ingredient here can only name single fluids and cannot name a fluid tag. NeoForge's
     * FluidIngredient also supports matching by fluid tag.
     */
    private final List<Identifier> fluidIds;

    private FluidIngredient(List<Identifier> fluidIds) {
        this.fluidIds = List.copyOf(fluidIds);
    }

    private static FluidIngredient ofIds(List<String> ids) {
        List<Identifier> parsed = new ArrayList<>();
        for (String id : ids) {
            parsed.add(Identifier.parse(id));
        }
        return new FluidIngredient(parsed);
    }

    private List<String> ids() {
        return fluidIds.stream().map(Identifier::toString).toList();
    }

    public static FluidIngredient of(Fluid... fluids) {
        List<Identifier> ids = new ArrayList<>();
        for (Fluid fluid : fluids) {
            ids.add(BuiltInRegistries.FLUID.getKey(fluid));
        }
        return new FluidIngredient(ids);
    }

    /** The accepted fluids. */
    public List<Holder<Fluid>> fluids() {
        List<Holder<Fluid>> out = new ArrayList<>();
        for (Identifier id : fluidIds) {
            Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
            if (fluid != null) {
                out.add(BuiltInRegistries.FLUID.wrapAsHolder(fluid));
            }
        }
        return out;
    }

    @Override
    public boolean test(FluidStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        Identifier id = BuiltInRegistries.FLUID.getKey(stack.getFluid());
        return id != null && fluidIds.contains(id);
    }

    public boolean isEmpty() {
        return fluidIds.isEmpty();
    }
}
