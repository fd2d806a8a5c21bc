// Stand-in for NeoForge's RegisterCapabilitiesEvent, written from this project's calls.
package net.neoforged.neoforge.capabilities;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Posted on the mod bus: new RegisterCapabilitiesEvent(). Each registration goes into the
 * capability's provider table (standin.Joined "capabilities").
 */
public class RegisterCapabilitiesEvent extends net.neoforged.bus.api.Event {
    public RegisterCapabilitiesEvent() {
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        Objects.requireNonNull(provider);
        // An empty blocks array registers nothing here, whereas NeoForge's registerBlock throws an
        // IllegalArgumentException for it.
        for (Block block : blocks) {
            capability.addBlockProvider(Objects.requireNonNull(block), provider);
            standin.Joined.add("capabilities", capability.name() + " on " + BuiltInRegistries.BLOCK.getKey(block));
        }
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        Objects.requireNonNull(provider);
        capability.addBlockEntityProvider(Objects.requireNonNull(blockEntityType), provider);
        standin.Joined.add("capabilities", capability.name() + " on "
                + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntityType));
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            ItemLike... items) {
        Objects.requireNonNull(provider);
        for (ItemLike like : items) {
            net.minecraft.world.item.Item item = like.asItem();
            capability.addProvider(item, provider);
            standin.Joined.add("capabilities", capability.name() + " on " + BuiltInRegistries.ITEM.getKey(item));
        }
    }
}
