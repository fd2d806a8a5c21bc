// Stand-in for the host's net.minecraft.world.phys.shapes.VoxelShape, written from this project's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A block's shape in block-local coordinates: a union of boxes, optionally combined with another
 * shape through a BooleanOp (Shapes.join). Point tests are exact; bounds are those of the boxes.
 */
public class VoxelShape {
    private final List<AABB> boxes;
    private final VoxelShape first;
    private final VoxelShape second;
    private final BooleanOp op;

    /** A union of boxes. */
    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
        this.first = null;
        this.second = null;
        this.op = null;
    }

    /** Two shapes combined point by point through op. */
    VoxelShape(VoxelShape first, VoxelShape second, BooleanOp op) {
        this.boxes = List.of();
        this.first = first;
        this.second = second;
        this.op = op;
    }

    /** Whether the block-local point lies inside the shape. */
    public boolean contains(double x, double y, double z) {
        if (op != null) {
            return op.apply(first.contains(x, y, z), second.contains(x, y, z));
        }
        for (AABB box : boxes) {
            if (x >= box.minX && x <= box.maxX && y >= box.minY && y <= box.maxY && z >= box.minZ && z <= box.maxZ) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return toAabbs().isEmpty();
    }

    /**
     * The boxes this shape is made of. For a joined shape: the boxes of each operand the op can
     * keep (a point only in the first, only in the second); cut-outs are not subtracted.
     */
    public List<AABB> toAabbs() {
        if (op == null) {
            return boxes;
        }
        List<AABB> out = new ArrayList<>();
        if (op.apply(true, false) || op.apply(true, true)) {
            out.addAll(first.toAabbs());
        }
        if (op.apply(false, true)) {
            out.addAll(second.toAabbs());
        }
        return out;
    }

    public AABB bounds() {
        List<AABB> all = toAabbs();
        if (all.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB result = all.get(0);
        for (AABB box : all) {
            result = result.minmax(box);
        }
        return result;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        return toAabbs().isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return toAabbs().isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        if (op != null) {
            return new VoxelShape(first.move(dx, dy, dz), second.move(dx, dy, dz), op);
        }
        List<AABB> moved = new ArrayList<>();
        for (AABB box : boxes) {
            moved.add(box.move(dx, dy, dz));
        }
        return new VoxelShape(moved);
    }

    /** The ray from start to end against this shape placed at pos. */
    public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : toAabbs()) {
            Optional<Vec3> hit = box.move(pos).clip(start, end);
            if (hit.isPresent() && hit.get().distanceToSqr(start) < bestDist) {
                bestDist = hit.get().distanceToSqr(start);
                Vec3 d = end.subtract(start);
                best = new BlockHitResult(hit.get(),
                        net.minecraft.core.Direction.getNearest(-d.x, -d.y, -d.z), pos, false);
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return "VoxelShape" + toAabbs();
    }
}
