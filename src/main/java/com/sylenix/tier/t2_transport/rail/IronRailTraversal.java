package com.sylenix.tier.t2_transport.rail;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Rail traversal helpers for entities riding rails, including the switched shapes of
 * {@link IronRailSwitchBlock}.
 *
 * <p>Two entry points are provided:
 * <ul>
 *   <li>{@link #tickRailPhysics} mutates an entity's motion and position for one tick, snapping
 *       it to the chord of the rail shape it stands on.</li>
 *   <li>{@link #advance} computes the next position and yaw along the rail without moving the
 *       entity. Motion is driven by a single {@code senseSign} (+1 or -1) that picks the
 *       direction along the rail.</li>
 * </ul>
 */
public final class IronRailTraversal {

  /**
   * Result of a single advance step applied to a car.
   *
   * @param pos     new world position (Y-snapped to the rail surface, slope-interpolated).
   * @param yawDeg  yaw computed from the local rail geometry + {@code senseSign}.
   */
  public record AdvanceResult(Vec3 pos, float yawDeg) {}

  /** Amount subtracted from the per-tick step on slopes. */
  private static final double SLIDE_SPEED = 0.0078125D;

  /** Horizontal velocity cap per tick. 0.4 b/t = 8 b/s. */
  private static final double MAX_SPEED_BPT = 0.4D;

  /** Block-relative exit directions for each rail shape; on slopes the lower exit points one
   *  block down. */
  private static final Map<RailShape, Pair<Vec3i, Vec3i>> EXITS;

  private IronRailTraversal() {}

  /**
   * Applies one tick of rail-line physics to {@code entity}: seeds the velocity along the rail
   * chord, snaps the position to the chord, moves with clamped horizontal velocity, follows slope
   * steps and re-snaps Y to the rail bed. If no rail is found at or below the entity, its
   * horizontal velocity is halved and nothing else happens.
   *
   * <p>The direction along the chord follows the entity's current motion; {@code targetSpeedBpt}
   * only supplies the magnitude (negative values are treated as zero).
   *
   * @param entity         the entity being advanced.
   * @param level          the level the entity lives in.
   * @param targetSpeedBpt seed speed in blocks-per-tick along the rail chord.
   */
  public static void tickRailPhysics(Entity entity, ServerLevel level, double targetSpeedBpt) {
    BlockPos pos = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
    BlockState state = level.getBlockState(pos);
    if (!BaseRailBlock.isRail(state)) {
      BlockPos below = pos.below();
      BlockState belowState = level.getBlockState(below);
      if (!BaseRailBlock.isRail(belowState)) {
        // Airborne / no rail under us — bleed horizontal velocity, leave Y unchanged.
        entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.5D, 1.0D, 0.5D));
        return;
      }
      pos = below;
      state = belowState;
    }

    double x = entity.getX();
    double z = entity.getZ();
    RailShape shape = state.getBlock() instanceof IronRailSwitchBlock
        ? readSwitchedShape(state)
        : readShape(state);
    double y = pos.getY();
    // On slopes Y starts one block up. snapPosToRail then steps down to the slope tile and
    // re-snaps onto it.
    if (shape.isSlope()) { y += 1.0D; }

    // Seed velocity. Direction taken from the rail chord (sign follows current motion),
    // magnitude from the supplied target.
    Vec3 motion = entity.getDeltaMovement();
    Pair<Vec3i, Vec3i> exits = EXITS.get(shape);
    Vec3i exit0 = exits.getFirst();
    Vec3i exit1 = exits.getSecond();
    double xD = exit1.getX() - exit0.getX();
    double zD = exit1.getZ() - exit0.getZ();
    double length = Math.sqrt(xD * xD + zD * zD);
    // With zero horizontal motion this dot product is 0, so a stationary entity is seeded from
    // exit0 toward exit1: south on NORTH_SOUTH, east on EAST_WEST.
    double flip = motion.x * xD + motion.z * zD;
    if (flip < 0.0D) {
      xD = -xD;
      zD = -zD;
    }
    double pow = Math.max(0.0D, targetSpeedBpt);
    // Dividing by the chord length (2 on straight and slope shapes, √2 on corners, never 0) makes
    // the horizontal speed exactly pow. For example, NORTH_SOUTH with target 0.3 and motion z =
    // -0.1 gives (0, y, -0.3). The stored velocity stays unclamped; only the move below is
    // clamped.
    motion = new Vec3(pow * xD / length, motion.y, pow * zD / length);
    entity.setDeltaMovement(motion);

    // Re-project position onto rail chord line (snap-to-tangent).
    double x0 = pos.getX() + 0.5D + (double) exit0.getX() * 0.5D;
    double z0 = pos.getZ() + 0.5D + (double) exit0.getZ() * 0.5D;
    double x1 = pos.getX() + 0.5D + (double) exit1.getX() * 0.5D;
    double z1 = pos.getZ() + 0.5D + (double) exit1.getZ() * 0.5D;
    double dxLine = x1 - x0;
    double dzLine = z1 - z0;
    double progress;
    // On straight and slope shapes, progress is the local coordinate along the track, so only the
    // cross axis is pulled to the tile centre.
    if (dxLine == 0.0D) {
      progress = z - pos.getZ();
    } else if (dzLine == 0.0D) {
      progress = x - pos.getX();
    } else {
      double xx = x - x0;
      double zz = z - z0;
      // The diagonal chord has squared length 0.5, so the dot product is doubled to get the
      // projection. On SOUTH_EAST an entity at local (0.5, 0.5) gets progress 0.5 and lands at
      // (0.75, 0.75). Progress is not clamped, so the snap can leave the tile.
      progress = (xx * dxLine + zz * dzLine) * 2.0D;
    }
    x = x0 + dxLine * progress;
    z = z0 + dzLine * progress;
    entity.setPos(x, y, z);

    // Apply clamped movement (Y zeroed — cart can't fly).
    Vec3 clampedMotion = new Vec3(
        Mth.clamp(motion.x, -MAX_SPEED_BPT, MAX_SPEED_BPT),
        0.0D,
        Mth.clamp(motion.z, -MAX_SPEED_BPT, MAX_SPEED_BPT));
    // Clamping is per axis, so on a corner chord one move can cover 0.4·√2 ≈ 0.57 blocks. Any
    // change in height comes only from the snaps that follow.
    entity.move(MoverType.SELF, clampedMotion);

    // Rail-bed follow-up: if X/Z rolled across a block boundary, snap Y to the exit step.
    if (exit0.getY() != 0
        && Mth.floor(entity.getX()) - pos.getX() == exit0.getX()
        && Mth.floor(entity.getZ()) - pos.getZ() == exit0.getZ()) {
      // Only a slope's lower exit has Y = -1. Entering that neighbour drops the entity one block
      // so the re-snap finds the lower tile.
      entity.setPos(entity.getX(), entity.getY() + exit0.getY(), entity.getZ());
    } else if (exit1.getY() != 0
        && Mth.floor(entity.getX()) - pos.getX() == exit1.getX()
        && Mth.floor(entity.getZ()) - pos.getZ() == exit1.getZ()) {
      entity.setPos(entity.getX(), entity.getY() + exit1.getY(), entity.getZ());
    }

    // Re-snap to the (possibly new) rail tile, keeping X/Z and taking only Y.
    Vec3 snapped = snapPosToRail(level, entity.getX(), entity.getY(), entity.getZ());
    // With no rail at the new spot, Y stays where the move and step left it.
    if (snapped != null) {
      entity.setPos(entity.getX(), snapped.y, entity.getZ());
    }

    // Re-orient velocity vector only when X or Z rolled a block.
    int xn = Mth.floor(entity.getX());
    int zn = Mth.floor(entity.getZ());
    // Velocity is rebuilt from the block step, not from the chord. Rolling from x = 10.9 to 11.1
    // at speed 0.3 gives (0.3, y, 0). A diagonal block step sets both components to ±mag, raising
    // the speed by √2.
    if (xn != pos.getX() || zn != pos.getZ()) {
      Vec3 m = entity.getDeltaMovement();
      double mag = m.horizontalDistance();
      entity.setDeltaMovement(mag * (xn - pos.getX()), m.y, mag * (zn - pos.getZ()));
    }
  }

  /**
   * Projects the given position onto the chord of the rail at (or just below) it and returns the
   * point on the rail surface, or null if there is no rail there.
   */
  @Nullable
  private static Vec3 snapPosToRail(ServerLevel level, double x, double y, double z) {
    int xt = Mth.floor(x);
    int yt = Mth.floor(y);
    int zt = Mth.floor(z);
    // The tile below is checked first, so when both yt and yt - 1 hold rails the lower one wins.
    // tickRailPhysics checks in the opposite order.
    if (level.getBlockState(new BlockPos(xt, yt - 1, zt)).is(BlockTags.RAILS)) {
      yt--;
    }
    BlockState st = level.getBlockState(new BlockPos(xt, yt, zt));
    if (!BaseRailBlock.isRail(st)) {
      return null;
    }
    RailShape shape = st.getBlock() instanceof IronRailSwitchBlock
        ? readSwitchedShape(st)
        : readShape(st);
    Pair<Vec3i, Vec3i> exits = EXITS.get(shape);
    Vec3i e0 = exits.getFirst();
    Vec3i e1 = exits.getSecond();
    double x0 = xt + 0.5D + (double) e0.getX() * 0.5D;
    double y0 = yt + 0.0625D + (double) e0.getY() * 0.5D;
    double z0 = zt + 0.5D + (double) e0.getZ() * 0.5D;
    double x1 = xt + 0.5D + (double) e1.getX() * 0.5D;
    double y1 = yt + 0.0625D + (double) e1.getY() * 0.5D;
    double z1 = zt + 0.5D + (double) e1.getZ() * 0.5D;
    double xD = x1 - x0;
    // yD is doubled because y0 and y1 sit at the tile edges, half of each exit's Y step apart, so
    // on a slope yD is ±1 per block of prog. For ASCENDING_EAST, y0 = yt - 0.4375, y1 = yt +
    // 0.0625 and yD = 1.
    double yD = (y1 - y0) * 2.0D;
    double zD = z1 - z0;
    double prog;
    if (xD == 0.0D) {
      prog = z - zt;
    } else if (zD == 0.0D) {
      prog = x - xt;
    } else {
      double xx = x - x0;
      double zz = z - z0;
      prog = (xx * xD + zz * zD) * 2.0D;
    }
    double rx = x0 + xD * prog;
    double ry = y0 + yD * prog;
    double rz = z0 + zD * prog;
    // Lift onto the slope surface depending on which way it rises.
    if (yD < 0.0D) {
      ry += 1.0D;
    } else if (yD > 0.0D) {
      ry += 0.5D;
    }
    return new Vec3(rx, ry, rz);
  }

  /**
   * Picks the rail block at or below {@code entity}, advances position by
   * {@code targetSpeedBps / 20 * deltaTicks} along the shape's unit vector (signed by
   * {@code senseSign}), applies slope adjustment, snaps Y, and computes the car's yaw.
   *
   * @param entity         the entity being advanced.
   * @param deltaTicks     elapsed ticks (may be fractional).
   * @param targetSpeedBps desired speed in blocks/second along the forward vector.
   * @param senseSign      +1 or -1, selecting the direction along the rail.
   * @return new position + yaw. Without a rail, the current position and yaw if the entity is at
   *         an {@link IronRailEndBlock}, otherwise the position drifted by half the current
   *         motion with the current yaw.
   */
  public static AdvanceResult advance(Entity entity, double deltaTicks,
                                      float targetSpeedBps, float senseSign) {
    Level level = entity.level();
    BlockPos pos = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
    BlockState state = level.getBlockState(pos);
    if (!BaseRailBlock.isRail(state)) {
      BlockPos below = pos.below();
      BlockState belowState = level.getBlockState(below);
      if (!BaseRailBlock.isRail(belowState)) {
        // Airborne / cliff — no rail to follow.
        if (state.getBlock() instanceof IronRailEndBlock) {
          // Treat as held stationary — the car is parked at the line's terminus.
          return new AdvanceResult(entity.position(), entity.getYRot());
        }
        // Drift by half the current motion.
        Vec3 motion = entity.getDeltaMovement();
        return new AdvanceResult(entity.position().add(motion.scale(0.5D)), entity.getYRot());
      }
      pos = below;
      state = belowState;
    }

    RailShape shape = state.getBlock() instanceof IronRailSwitchBlock
        ? readSwitchedShape(state)
        : readShape(state);

    // Compute the shape's forward unit vector (e.g. EAST_WEST = (±1,0,0)); slopes also rise
    // along Y.
    Vec3 alongRail = unitAlongShape(shape, entity.getYRot(), senseSign);

    // Compute step.
    double bpt = (targetSpeedBps / 20.0D) * deltaTicks;
    if (shape.isSlope()) {
      // The slide loss applies uphill and downhill alike and is floored at 0. At 8 b/s one tick
      // gives 0.4 - 0.0078125 = 0.3921875. Below 0.15625 b/s a car does not move on a slope.
      bpt = Math.max(0.0D, bpt - SLIDE_SPEED * deltaTicks);
    }
    Vec3 next = entity.position().add(alongRail.scale(bpt));

    // Yaw is the body's rotation around Y, derived from the <em>horizontal</em> component of the
    // forward vector. The position-snap below is what gives the visual rise on slopes.
    float yawDeg = (float) Math.toDegrees(Math.atan2(-alongRail.x, alongRail.z));
    return new AdvanceResult(snapToRail(next, pos, shape), yawDeg);
  }

  /** Returns the {@link BlockState} of the rail tile under (or at) {@code entity}, or null. */
  @Nullable
  public static BlockState findRailStateAt(Entity entity) {
    Level level = entity.level();
    BlockPos pos = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
    BlockState state = level.getBlockState(pos);
    if (BaseRailBlock.isRail(state)) return state;
    BlockState belowState = level.getBlockState(pos.below());
    return BaseRailBlock.isRail(belowState) ? belowState : null;
  }

  /** Reads the {@link RailShape} of a rail block; non-rail blocks give NORTH_SOUTH. */
  public static RailShape readShape(BlockState state) {
    if (state.getBlock() instanceof BaseRailBlock railBlock) {
      return state.getValue(railBlock.getShapeProperty());
    }
    return RailShape.NORTH_SOUTH;
  }

  /** Resolves an {@link IronRailSwitchBlock} state to its effective (post-toggle) shape. */
  public static RailShape readSwitchedShape(BlockState state) {
    if (!(state.getBlock() instanceof IronRailSwitchBlock)) {
      return readShape(state);
    }
    boolean powered = state.getValue(IronRailSwitchBlock.POWERED);
    boolean right = state.getValue(IronRailSwitchBlock.SWITCH_RIGHT);
    RailShape base = state.getValue(IronRailSwitchBlock.SHAPE);
    // Unpowered switches keep their base shape. Powered straights become corners whose side
    // follows SWITCH_RIGHT, and any other base shape is returned unchanged.
    if (!powered) return base;
    return switch (base) {
      case NORTH_SOUTH -> right ? RailShape.SOUTH_EAST : RailShape.SOUTH_WEST;
      case EAST_WEST -> right ? RailShape.NORTH_EAST : RailShape.NORTH_WEST;
      default -> base;
    };
  }

  /**
   * Returns the world-space unit vector along {@code shape}, signed by {@code senseSign}. For
   * straight shapes this is a pure axis unit vector; slopes include a Y component for the rise;
   * corners pick the exit that best matches {@code yawDeg}.
   */
  private static Vec3 unitAlongShape(RailShape shape, float yawDeg, float senseSign) {
    return switch (shape) {
      case NORTH_SOUTH -> new Vec3(0.0D, 0.0D, senseSign);
      case EAST_WEST -> new Vec3(senseSign, 0.0D, 0.0D);

      // Sloped shapes: horizontal component along shape axis; Y component gives the rise.
      case ASCENDING_NORTH -> new Vec3(0.0D, 0.5D * Math.signum(senseSign), -senseSign).normalize();
      case ASCENDING_SOUTH -> new Vec3(0.0D, 0.5D * Math.signum(senseSign), senseSign).normalize();
      case ASCENDING_EAST -> new Vec3(senseSign, 0.5D * Math.signum(senseSign), 0.0D).normalize();
      case ASCENDING_WEST -> new Vec3(-senseSign, 0.5D * Math.signum(senseSign), 0.0D).normalize();

      // Corners: use whichever of the two corner-exit unit vectors aligns better with the
      // facing implied by the yaw; senseSign -1 takes the other one.
      case NORTH_EAST -> chooseCornerVec(yawDeg, Direction.NORTH, Direction.EAST, senseSign);
      case NORTH_WEST -> chooseCornerVec(yawDeg, Direction.NORTH, Direction.WEST, senseSign);
      case SOUTH_EAST -> chooseCornerVec(yawDeg, Direction.SOUTH, Direction.EAST, senseSign);
      case SOUTH_WEST -> chooseCornerVec(yawDeg, Direction.SOUTH, Direction.WEST, senseSign);
    };
  }

  private static Vec3 chooseCornerVec(float yawDeg, Direction a, Direction b, float senseSign) {
    Vec3 va = a.getUnitVec3();
    Vec3 vb = b.getUnitVec3();
    float yawRad = (float) Math.toRadians(yawDeg);
    Vec3 facing = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
    // This facing vector inverts the yaw formula used in advance. Equal dot products pick b.
    // senseSign +1 takes the exit the yaw faces, -1 the other exit, back the way the car came.
    return (facing.dot(va) > facing.dot(vb)) == (senseSign > 0) ? va : vb;
  }

  /**
   * Snaps the Y of the desired absolute position to the rail's surface, interpolating along the
   * slope on ascending shapes. X and Z are kept.
   */
  private static Vec3 snapToRail(Vec3 desired, BlockPos railPos, RailShape shape) {
    double snapY = railPos.getY() + 0.0625D;
    if (shape.isSlope()) {
      double localX = desired.x - railPos.getX();
      double localZ = desired.z - railPos.getZ();
      double offset = switch (shape) {
        // The offset rises 1 across one tile; for example, ASCENDING_EAST at localX 0.5 adds
        // 0.5. desired may already lie in the next tile, so local coordinates can pass 1, and the
        // offset is not clamped.
        case ASCENDING_NORTH -> 1.0D - localZ;
        case ASCENDING_SOUTH -> localZ;
        case ASCENDING_EAST -> localX;
        case ASCENDING_WEST -> 1.0D - localX;
        default -> 0.0D;
      };
      snapY += offset;
    }
    return new Vec3(desired.x, snapY, desired.z);
  }

  static {
    Vec3i xNeg = Direction.WEST.getUnitVec3i();
    Vec3i xPos = Direction.EAST.getUnitVec3i();
    Vec3i zNeg = Direction.NORTH.getUnitVec3i();
    Vec3i zPos = Direction.SOUTH.getUnitVec3i();
    Vec3i xNegBelow = xNeg.below();
    Vec3i xPosBelow = xPos.below();
    Vec3i zNegBelow = zNeg.below();
    Vec3i zPosBelow = zPos.below();
    // Every RailShape has an entry, so EXITS.get never returns null above. Pair order defines
    // exit0 and exit1, which sets the default seed direction in tickRailPhysics.
    EXITS = ImmutableMap.<RailShape, Pair<Vec3i, Vec3i>>builder()
        .put(RailShape.NORTH_SOUTH, Pair.of(zNeg, zPos))
        .put(RailShape.EAST_WEST, Pair.of(xNeg, xPos))
        .put(RailShape.ASCENDING_EAST, Pair.of(xNegBelow, xPos))
        .put(RailShape.ASCENDING_WEST, Pair.of(xNeg, xPosBelow))
        .put(RailShape.ASCENDING_NORTH, Pair.of(zNeg, zPosBelow))
        .put(RailShape.ASCENDING_SOUTH, Pair.of(zNegBelow, zPos))
        .put(RailShape.SOUTH_EAST, Pair.of(zPos, xPos))
        .put(RailShape.SOUTH_WEST, Pair.of(zPos, xNeg))
        .put(RailShape.NORTH_WEST, Pair.of(zNeg, xNeg))
        .put(RailShape.NORTH_EAST, Pair.of(zNeg, xPos))
        .build();
  }
}
