// Stand-in for the host's net.minecraft.world.phys.shapes.BooleanOp, written from this project's calls.
package net.minecraft.world.phys.shapes;

/** How two shapes combine, point by point: apply(inFirst, inSecond). */
@FunctionalInterface
public interface BooleanOp {
    BooleanOp FALSE = (a, b) -> false;
    BooleanOp TRUE = (a, b) -> true;
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp OR = (a, b) -> a || b;
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp ONLY_SECOND = (a, b) -> b && !a;
    BooleanOp NOT_SAME = (a, b) -> a != b;

    boolean apply(boolean first, boolean second);
}
