// Stand-in for the host's net.minecraft.core.Direction, written from this project's calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

/**
 * The six block faces. 3D data value = ordinal (down, up, north, south, west, east); 2D data
 * value for the horizontal ones: south 0, west 1, north 2, east 3 (clockwise seen from above).
 */
public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0, Axis.Y, AxisDirection.NEGATIVE, -1),
    UP("up", 0, 1, 0, Axis.Y, AxisDirection.POSITIVE, -1),
    NORTH("north", 0, 0, -1, Axis.Z, AxisDirection.NEGATIVE, 2),
    SOUTH("south", 0, 0, 1, Axis.Z, AxisDirection.POSITIVE, 0),
    WEST("west", -1, 0, 0, Axis.X, AxisDirection.NEGATIVE, 1),
    EAST("east", 1, 0, 0, Axis.X, AxisDirection.POSITIVE, 3);

    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final Vec3i normal;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int data2d;

    Direction(String name, int x, int y, int z, Axis axis, AxisDirection axisDirection, int data2d) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.data2d = data2d;
    }

    public static Direction from2DDataValue(int value) {
        // floorMod maps -1 to 3 (east), while Minecraft takes the absolute value of the remainder,
        // so -1 gives 1 (west) there; values from 0 up agree.
        return BY_2D[Math.floorMod(value, 4)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The horizontal direction for a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    /** Yaw in degrees of a horizontal direction (south 0, west 90, north 180, east 270). */
    public float toYRot() {
        return (data2d & 3) * 90.0F;
    }

    /** The direction closest to the vector (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting from negative infinity, a zero vector picks DOWN, the first face with a dot
        // product of 0, while Minecraft starts from the smallest positive float, so a zero vector
        // keeps NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getNearest(Vec3 v) {
        return getNearest(v.x, v.y, v.z);
    }

    /** By serialized name ("north"), or null. */
    public static Direction byName(String name) {
        if (name == null) {
            return null;
        }
        for (Direction d : values()) {
            if (d.name.equals(name.toLowerCase(Locale.ROOT))) {
                return d;
            }
        }
        return null;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Clockwise seen from above (north to east); only for horizontal directions. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Clockwise around the given axis (looking from the axis' positive end). */
    public Direction getClockWise(Axis axis) {
        return switch (axis) {
            case Y -> this.axis == Axis.Y ? this : getClockWise();
            // Around X this turns down to north, north to up, up to south and south to down, the
            // reverse of Minecraft, where north goes to down and down to south.
            case X -> switch (this) {
                case DOWN -> NORTH;
                case NORTH -> UP;
                case UP -> SOUTH;
                case SOUTH -> DOWN;
                default -> this;
            };
            case Z -> switch (this) {
                case UP -> EAST;
                case EAST -> DOWN;
                case DOWN -> WEST;
                case WEST -> UP;
                default -> this;
            };
        };
    }

    public Direction getCounterClockWise(Axis axis) {
        return getClockWise(axis).getClockWise(axis).getClockWise(axis);
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getUnitVec3i() {
        return normal;
    }

    public Vec3 getUnitVec3() {
        return new Vec3(getStepX(), getStepY(), getStepZ());
    }

    public boolean isHorizontal() {
        return axis != Axis.Y;
    }

    public boolean isVertical() {
        return axis == Axis.Y;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static Stream<Direction> stream() {
        return Arrays.stream(values());
    }

    /** The three axes. */
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"),
        Y("y"),
        Z("z");

        public static final Codec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public boolean isVertical() {
            return this == Y;
        }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        @Override
        public boolean test(Direction direction) {
            return direction != null && direction.getAxis() == this;
        }

        public static Axis byName(String name) {
            for (Axis a : values()) {
                if (a.name.equals(name)) {
                    return a;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Positive or negative along an axis. */
    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) {
            this.step = step;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The horizontal plane (north, east, south, west) or the vertical one (up, down). */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }

        public Stream<Direction> stream() {
            return faces.stream();
        }

        public int length() {
            return faces.size();
        }

        @Override
        public boolean test(Direction direction) {
            return direction != null && faces.contains(direction);
        }
    }
}
