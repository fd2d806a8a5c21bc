// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterFluidModelsEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event: the mod ties fluid models to its fluids. The launcher constructs it with
 * {@code new RegisterFluidModelsEvent()}.
 */
public class RegisterFluidModelsEvent extends Event {
    private static final Map<Fluid, FluidModel.Unbaked> MODELS = new LinkedHashMap<>();

    public RegisterFluidModelsEvent() {
    }

    @SafeVarargs
    public final void register(FluidModel.Unbaked model, Supplier<? extends Fluid>... fluids) {
        for (Supplier<? extends Fluid> fluid : fluids) {
            Fluid value = fluid.get();
            synchronized (MODELS) {
                MODELS.put(value, model);
            }
            standin.Joined.add("fluid models", ClientNames.of(BuiltInRegistries.FLUID, value));
        }
    }

    /** Host lookup: the model registered for a fluid, or null. */
    public static FluidModel.Unbaked model(Fluid fluid) {
        synchronized (MODELS) {
            return MODELS.get(fluid);
        }
    }
}
