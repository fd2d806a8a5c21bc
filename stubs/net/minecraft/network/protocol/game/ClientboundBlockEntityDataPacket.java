// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket, written from this project's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.function.BiFunction;

/** A block entity's update tag sent to clients. */
public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
        implements Packet<ClientGamePacketListener> {

    /** Takes the block entity's getUpdateTag(registries) now. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return create(blockEntity, (be, registries) -> be.getUpdateTag(registries));
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity,
                                                          BiFunction<BlockEntity, RegistryAccess, CompoundTag> tagGetter) {
        // With no level, this stub falls back to RegistryAccess.BUILT_IN, while the host reads the
        // level's registries directly and has no such fallback.
        RegistryAccess registries = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess()
                : RegistryAccess.BUILT_IN;
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(),
                tagGetter.apply(blockEntity, registries));
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntityType<?> getType() {
        return type;
    }
}
