// Stand-in for the host's net.minecraft.world.level.storage.LevelData, written from this project's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** World-wide data of a level: spawn and time. */
public interface LevelData {
    RespawnData getRespawnData();

    long getGameTime();

    long getDayTime();

    boolean isRaining();

    boolean isThundering();

    /** A respawn point: a position in a dimension plus facing. */
    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
        public static final Codec<RespawnData> CODEC = RecordCodecBuilder.create(i -> i.group(
                GlobalPos.CODEC.fieldOf("pos").forGetter(RespawnData::globalPos),
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(RespawnData::yaw),
                Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(RespawnData::pitch)
        ).apply(i, RespawnData::new));

        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(GlobalPos.of(dimension, pos), yaw, pitch);
        }

        public ResourceKey<Level> dimension() {
            return globalPos.dimension();
        }

        public BlockPos pos() {
            return globalPos.pos();
        }
    }
}
