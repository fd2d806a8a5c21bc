package com.sylenix.npc.zone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.AABB;

/**
 * Box around the zone marker the worker may work in (the "zone"). Vertical
 * extent is asymmetric: separate reach above and below the marker anchor.
 *
 * @param xRadius horizontal blocks in +x and -x (so total width = 2*xRadius+1)
 * @param zRadius horizontal blocks in +z and -z
 * @param yUp     vertical blocks above the anchor
 * @param yDown   vertical blocks below the anchor
 */
public record ZoneRadii(int xRadius, int zRadius, int yUp, int yDown) {

    /**
     * Default zone is 17 × 17 wide and 5 tall (4 up, 0 down), i.e. 1445 blocks.
     */
    public static final ZoneRadii DEFAULT = new ZoneRadii(8, 8, 4, 0);

    /**
     * These field names are the persisted keys, so renaming one drops the saved value.
     */
    public static final Codec<ZoneRadii> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("xRadius").forGetter(ZoneRadii::xRadius),
            Codec.INT.fieldOf("zRadius").forGetter(ZoneRadii::zRadius),
            Codec.INT.fieldOf("yUp").forGetter(ZoneRadii::yUp),
            Codec.INT.fieldOf("yDown").forGetter(ZoneRadii::yDown)
    ).apply(i, ZoneRadii::new));

    /**
     * Field order here is the wire order. Both ends read and write the four varints in this
     * sequence.
     */
    public static final StreamCodec<ByteBuf, ZoneRadii> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ZoneRadii::xRadius,
            ByteBufCodecs.VAR_INT, ZoneRadii::zRadius,
            ByteBufCodecs.VAR_INT, ZoneRadii::yUp,
            ByteBufCodecs.VAR_INT, ZoneRadii::yDown,
            ZoneRadii::new
    );

    /**
     * Per-axis clamp with separate caps for x and z. Horizontal radii are
     * kept at least 1, vertical ones at least 0.
     */
    public ZoneRadii clamp(int xMax, int zMax, int yUpMax, int yDownMax) {
        // max is applied after min, so the floor wins over a cap below it. For example, xMax 0
        // still yields xRadius 1.
        return new ZoneRadii(
                Math.max(1, Math.min(xRadius, xMax)),
                Math.max(1, Math.min(zRadius, zMax)),
                Math.max(0, Math.min(yUp, yUpMax)),
                Math.max(0, Math.min(yDown, yDownMax))
        );
    }

    /** Block-aligned bounding box of the zone around the given marker position. */
    public AABB toAabb(BlockPos marker) {
        // +1.0 on the far side makes the box cover the outermost blocks whole. Example: marker x
        // 10, xRadius 8 spans 2.0 to 19.0.
        return new AABB(
                marker.getX() - xRadius, marker.getY() - yDown, marker.getZ() - zRadius,
                marker.getX() + xRadius + 1.0, marker.getY() + yUp + 1.0, marker.getZ() + zRadius + 1.0
        );
    }

    /** Total number of blocks inside the zone. */
    public int blockCount() {
        // Example: DEFAULT gives 17 * 17 * 5 = 1445.
        return (2 * xRadius + 1) * (2 * zRadius + 1) * (yUp + yDown + 1);
    }
}
