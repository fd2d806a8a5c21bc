// Stand-in for the host's net.minecraft.client.model.geom.PartPose, written from this project's calls.
package net.minecraft.client.model.geom;

/** Where a model part sits in its parent: offset, rotation (radians) and scale. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot,
        float xScale, float yScale, float zScale) {
    public static final PartPose ZERO = offsetAndRotation(0, 0, 0, 0, 0, 0);

    public static PartPose offset(float x, float y, float z) {
        return offsetAndRotation(x, y, z, 0, 0, 0);
    }

    public static PartPose rotation(float xRot, float yRot, float zRot) {
        return offsetAndRotation(0, 0, 0, xRot, yRot, zRot);
    }

    public static PartPose offsetAndRotation(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot, 1, 1, 1);
    }

    public PartPose translated(float dx, float dy, float dz) {
        return new PartPose(x + dx, y + dy, z + dz, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public PartPose scaled(float factor) {
        return new PartPose(x * factor, y * factor, z * factor, xRot, yRot, zRot,
                xScale * factor, yScale * factor, zScale * factor);
    }
}
