// Stand-in for NeoForge's Capabilities, written from this project's calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** The loader's own block capabilities: items, fluids and energy. */
public final class Capabilities {
    private Capabilities() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Class<T> cls(Class<?> raw) {
        return (Class) raw;
    }

    /**
     * Only a block capability is defined here. In NeoForge, Capabilities.Item, Fluid and Energy
     * each also have entity and item-stack capabilities.
     */
    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "item_handler"),
                        cls(ResourceHandler.class));

        private Item() {
        }
    }

    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"),
                        cls(ResourceHandler.class));

        private Fluid() {
        }
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"),
                        EnergyHandler.class);

        private Energy() {
        }
    }
}
