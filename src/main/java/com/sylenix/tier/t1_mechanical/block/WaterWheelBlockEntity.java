package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Block entity for the three-tier water wheel block family.
 *
 * <p>Acts as an SU <b>producer</b> when adjacent flowing water exerts rotational torque
 * about the wheel axis. The wheel's torque sense is computed each network tick by
 * sampling six fluid positions around the wheel — if the axis components of the
 * relative-position vector crossed with the water flow sum positive, the wheel turns
 * with positive sense; if negative, with negative sense.
 *
 * <p>RPM per size: SMALL = 8, MEDIUM = 12, LARGE = 16. SU per size: 64 / 128 / 256.
 * The geo renderer is fed the signed RPM via {@link #currentSignedRpm()}.
 *
 * <p>Fluid-state sampling routes through
 * {@link Level#getFluidState(net.minecraft.core.BlockPos)}.
 */
public class WaterWheelBlockEntity extends ChalkableBlockEntity implements IRotationalNode, GeoBlockEntity
{
    /** Shared raw animation: continuous spin loop driven by the {@code spin} animation. */
    private static final RawAnimation SPIN_LOOP = RawAnimation.begin().thenLoop("spin");

    /**
     * One animation cache per block entity; GeckoLib reads it through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /** Whether the wheel is currently producing power (any non-zero flow sense). Cached. */
    private boolean powered = false;
    /** Cached cross-product sign: {@code +1} = positive-axis torque, {@code -1} = negative, {@code 0} = no torque. */
    private int sense = 0;

    public WaterWheelBlockEntity(BlockPos pos, BlockState state)
    {
        // The block entity type is shared by every wheel size; the size comes from the block, see
        // size().
        super(Tier1Mechanical.WATER_WHEEL_BE.get(), pos, state);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        // Only the server owns shaft networks. Marking the node dirty after load makes the network
        // pick it up again.
        if (this.level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(this.worldPosition);
        }
    }

    // ----- Persistence ------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in)
    {
        super.loadAdditional(in);
        // sense is not saved, so it is 0 after load until the first onNetworkTick sets it.
        this.powered = in.getBooleanOr("powered", false);
        // `sense` recomputes on the next tick — no need to persist.
    }

    @Override
    protected void saveAdditional(ValueOutput out)
    {
        super.saveAdditional(out);
        out.putBoolean("powered", this.powered);
    }

    // ----- Accessors --------------------------------------------------------

    private WaterWheelSize size()
    {
        // Assumes this block entity only sits on a WaterWheelBlock; any other block fails the
        // cast.
        return ((WaterWheelBlock) this.getBlockState().getBlock()).size();
    }

    public WaterWheelSize getSize()
    {
        return size();
    }

    private Direction.Axis axis()
    {
        return this.getBlockState().getValue(WaterWheelBlock.AXIS);
    }

    // ----- IRotationalNode --------------------------------------------------

    @Override
    public RotationalRole getRole()
    {
        return RotationalRole.PRODUCER;
    }

    @Override
    public long getSUProvided()
    {
        // The SU comes from the size and is not scaled by how strong the flow is: a MEDIUM wheel
        // gives 128 or 0.
        return this.powered ? this.size().su : 0L;
    }

    @Override
    public long getSURequired()
    {
        return 0L;
    }

    @Override
    public int getPreferredRPM()
    {
        // Like the SU, the RPM is all-or-nothing per size. The direction comes from
        // getProducedSense.
        return this.powered ? this.size().rpm : 0;
    }

    @Override
    public int getProducedSense()
    {
        return this.sense;
    }

    @Override
    public Direction.Axis getInputAxis()
    {
        return this.axis();
    }

    @Override
    public Direction.Axis getOutputAxis()
    {
        return this.axis();
    }

    @Override
    public void onNetworkTick(NetworkState state)
    {
        // Client levels never update the cached state; the renderer recomputes through
        // currentSignedRpm instead.
        if (!(this.level instanceof ServerLevel sl)) return;

        this.updateDisagreementFromTick(state);

        int newSense = this.detectFlowSense(sl);
        boolean nowPowered = newSense != 0;
        // The network is only marked dirty when the power state or the direction changes, so a
        // wheel in steady flow does not trigger a rebuild every tick.
        if (nowPowered != this.powered || newSense != this.sense) {
            this.powered = nowPowered;
            this.sense = newSense;
            // Production change → mark the wheel's node dirty so the network picks it up.
            ShaftNetworkManager.get(sl).markDirty(this.getBlockPos());
        }
    }

    /**
     * Sample six candidate fluid positions around the wheel and sum the torque
     * cross-product {@code r × F}. Returns the sign of the summed torque (or 0 if no
     * flowing water exerts torque on the wheel).
     *
     * <p>Sample layout (axis = X, Y is "up", Z horizontal):
     * <ul>
     *   <li>{@code (wx, wy + 1, wz)} — top water.</li>
     *   <li>{@code (wx, wy - 1, wz)} — bottom water.</li>
     *   <li>{@code (wx, wy, wz + 1) / (wx, wy, wz - 1)} — horizontal neighbours along Z.</li>
     *   <li>{@code (wx, wy - 1, wz ± 1)} — diagonal samples around the bottom edge.</li>
     * </ul>
     */
    private int detectFlowSense(Level level)
    {
        BlockPos pos = this.getBlockPos();
        final Direction perp1;
        final Direction perp2;
        // Any axis other than X is treated like Z, with the sideways neighbours taken east and
        // west.
        if (this.axis() == Direction.Axis.X) {
            perp1 = Direction.NORTH;
            perp2 = Direction.SOUTH;
        } else {
            perp1 = Direction.EAST;
            perp2 = Direction.WEST;
        }

        double torque = 0.0;
        torque += sampleTorque(level, pos.above());
        torque += sampleTorque(level, pos.below());
        torque += sampleTorque(level, pos.relative(perp1));
        torque += sampleTorque(level, pos.relative(perp2));
        // The two diagonals below the wheel catch water running along the bottom edge.
        torque += sampleTorque(level, pos.below().relative(perp1));
        torque += sampleTorque(level, pos.below().relative(perp2));

        // Opposing contributions can cancel out. With flow +Z both above and below an X-axis
        // wheel, the samples give +1 and -1, the sum is 0, and the wheel stays unpowered. The
        // epsilon also absorbs floating-point leftovers.
        if (Math.abs(torque) < 1.0e-3) return 0;
        return torque > 0 ? 1 : -1;
    }

    /**
     * Compute the axis component of {@code r × F} for one candidate fluid position.
     * {@code r} is the vector from the wheel position to the candidate position; {@code F}
     * is the fluid's {@code getFlow} vector. Only flowing (non-source) water contributes.
     */
    private double sampleTorque(Level level, BlockPos candidate)
    {
        FluidState fluid = level.getFluidState(candidate);
        // Source blocks and still water have no usable flow, so they contribute nothing.
        if (!fluid.is(Fluids.FLOWING_WATER)) return 0.0;
        if (fluid.isSource()) return 0.0;

        Vec3 flow = fluid.getFlow(level, candidate);
        if (flow.lengthSqr() <= 0.0) return 0.0;

        BlockPos pos = this.getBlockPos();
        double rx = candidate.getX() - pos.getX();
        double ry = candidate.getY() - pos.getY();
        double rz = candidate.getZ() - pos.getZ();

        // X-axis wheel: x component (ry * F_z - rz * F_y).
        // Otherwise: z component (rx * F_y - ry * F_x).
        if (this.axis() == Direction.Axis.X) {
            // Worked case: water one block above (ry = 1, rz = 0) flowing +Z (F_z = 1) gives 1 * 1
            // - 0 = +1.
            return ry * flow.z - rz * flow.y;
        }
        // Worked case: water one block east (rx = 1) flowing downward (F_y = -1) gives 1 * -1 - 0
        // = -1.
        return rx * flow.y - ry * flow.x;
    }

    /**
     * Signed RPM for the renderer's {@code AnimationController}, computed live from the
     * current flow sense. Returns 0 when there is no level or no flowing water exerts
     * torque on the wheel.
     */
    public int currentSignedRpm()
    {
        // Reads the world live each call, because the server-only cached sense is not available on
        // the client.
        if (this.level == null) return 0;
        int s = this.detectFlowSense(this.level);
        if (s == 0) return 0;
        return this.size().rpm * s;
    }

    // ----- GeckoLib ---------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        controllers.add(new AnimationController<WaterWheelBlockEntity>("spin", test -> {
            WaterWheelBlockEntity be = test.animatable();
            int signed = be.currentSignedRpm();
            // The sign of the RPM sets the playback direction.
            test.controller().setAnimationSpeed(signed / 60.0);
            return test.setAndContinue(SPIN_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return this.cache;
    }
}
