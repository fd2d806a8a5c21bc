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
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * BE for {@link BellowsBlock}.
 * <p>
 * A {@link RotationalRole#CONSUMER} on a vertical shaft. It counts as active
 * while the network is unfrozen and turns at {@code MIN_RPM} or faster. The
 * {@code main} animation controller plays {@code idle} below that speed and
 * {@code running} above it, with speed scaled to the RPM.
 */
public class BellowsBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, GeoBlockEntity {

    /** SU load drawn from the shaft network. */
    private static final long SU_REQUIRED = 4;
    /** Minimum RPM for the bellows to be active. */
    private static final int MIN_RPM = 6;

    private static final RawAnimation IDLE_LOOP = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING_LOOP = RawAnimation.begin().thenLoop("running");

    /** Server-authoritative state, sent to the client through the update tag. */
    private boolean active = false;
    /**
     * Both fields are set only by onNetworkTick on the server. The client gets them through the
     * update tag.
     */
    private int currentRpm = 0;

    /** GeckoLib animation cache. */
    private final AnimatableInstanceCache geoCache = GeckoLibBridge.createInstanceCache(this);

    public BellowsBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.BELLOWS_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ---- Public API ------------------------------------------------

    public boolean isActive() { return active; }
    public int currentRpm() { return currentRpm; }

    /** Convenience accessor for the block's facing. */
    public Direction facing() {
        return getBlockState().getValue(BellowsBlock.FACING);
    }

    // ---- IRotationalNode ------------------------------------------------

    @Override
    public RotationalRole getRole() { return RotationalRole.CONSUMER; }

    @Override
    public long getSUProvided() { return 0; }

    @Override
    public long getSURequired() { return SU_REQUIRED; }

    @Override
    public int getPreferredRPM() { return MIN_RPM; }

    /**
     * Input and output are both vertical whatever the facing, so the shaft passes straight
     * through.
     */
    @Override
    public Direction.Axis getInputAxis() {
        // The input shaft runs vertically.
        return Direction.Axis.Y;
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return Direction.Axis.Y;
    }

    // ---- Network tick ----------------------------------------------------

    @Override
    public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        // Below 6 RPM, or when the network is frozen, the bellows reports inactive with RPM 0
        // instead of the real slower speed.
        boolean nowActive = !state.frozen() && state.rpm() >= MIN_RPM;
        int rpm = nowActive ? state.rpm() : 0;
        // A block update is sent only when active or RPM changes. Flag 2 sends it to clients for
        // the animation.
        if (nowActive != active || rpm != currentRpm) {
            active = nowActive;
            currentRpm = rpm;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // ---- Persistence + client sync ---------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        active = in.getBooleanOr("active", false);
        // A negative stored RPM is clamped to 0.
        currentRpm = Math.max(0, in.getIntOr("rpm", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Default values are not written; load falls back to false and 0.
        if (active) out.putBoolean("active", true);
        if (currentRpm > 0) out.putInt("rpm", currentRpm);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the saved data, so the client receives active and RPM.
        return saveCustomOnly(registries);
    }

    // ---- GeckoLib plumbing -----------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // Idle below MIN_RPM; otherwise running, with speed scaled to RPM.
        regs.add(new AnimationController<>("main", state -> {
            BellowsBlockEntity be = (BellowsBlockEntity) state.animatable();
            // currentRpm is 0 whenever inactive, so this covers the inactive case. When running,
            // 30 RPM plays at 0.5x speed and 6 RPM at 0.1x.
            if (be.currentRpm < MIN_RPM) {
                state.controller().setAnimationSpeed(1.0);
                return state.setAndContinue(IDLE_LOOP);
            }
            state.controller().setAnimationSpeed(be.currentRpm / 60.0);
            return state.setAndContinue(RUNNING_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}
