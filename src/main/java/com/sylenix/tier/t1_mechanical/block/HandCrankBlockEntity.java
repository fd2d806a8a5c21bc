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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity for {@link HandCrankBlock}. Holds a single integer
 * {@link #timerTicks} that counts down to zero after a pulse;
 * while it is positive, {@link #getRole} returns {@link RotationalRole#PRODUCER}
 * and the block provides a fixed 32 SU at 8 RPM. After it hits zero the
 * role flips back to {@link RotationalRole#CONDUIT}.
 */
public class HandCrankBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, GeoBlockEntity {

    /** Number of game ticks a single pulse stays "spinning". */
    public static final int MAX_TIMER_TICKS = 100;

    /** SU provided while the crank is active. */
    private static final long SU_PROVIDED = 32L;
    /** RPM target while the crank is active. */
    private static final int PREFERRED_RPM = 8;

    private static final RawAnimation SPIN_LOOP =
        RawAnimation.begin().thenLoop("spin");

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);
    /**
     * Kept in [0, MAX_TIMER_TICKS]. Role, SU, RPM, sense and animation speed all gate on
     * timerTicks > 0 alone, so they always agree.
     */
    private int timerTicks = 0;

    public HandCrankBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.HAND_CRANK_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Queue a network rebuild so this crank is picked up.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * Resets (does NOT stack) the timer so repeated pulses behave the
     * same as one.
     */
    public void pulse() {
        // Captured before the reset, so only an idle-to-active pulse marks the network. Pulsing an
        // already spinning crank only refills the timer.
        boolean wasActive = timerTicks > 0;
        timerTicks = MAX_TIMER_TICKS;
        // Persists the new timer and sends it to clients, so the client-side currentRpm, and with
        // it the animation, starts spinning.
        setChanged();
        syncToClient();
        // The role just flipped CONDUIT → PRODUCER; mark the network dirty
        // so the change is picked up.
        if (!wasActive && level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    public boolean isActive() {
        return timerTicks > 0;
    }

    public int timerTicks() {
        return timerTicks;
    }

    /**
     * Server tick: decrements the timer and, on the final tick, syncs and
     * marks the network dirty so the role flip lands promptly.
     */
    public static void serverTick(Level level, BlockPos pos,
                                  BlockState state, HandCrankBlockEntity be) {
        // An idle crank does no work per tick and generates no save or sync traffic.
        if (be.timerTicks <= 0) return;
        be.timerTicks--;
        // Only the tick that reaches 0 saves, syncs and marks the network. Intermediate ticks
        // change the timer silently, so the client keeps the value from the last pulse. At 20
        // ticks per second, one pulse lasts 5 seconds.
        if (be.timerTicks == 0) {
            be.setChanged();
            be.syncToClient();
            if (level instanceof ServerLevel sl) {
                ShaftNetworkManager.get(sl).markDirty(pos);
            }
        }
    }

    // === IRotationalNode ===

    @Override
    public RotationalRole getRole() {
        // PRODUCER while spinning, CONDUIT otherwise so an idle crank
        // contributes no capacity.
        return timerTicks > 0 ? RotationalRole.PRODUCER : RotationalRole.CONDUIT;
    }

    @Override
    public long getSUProvided() {
        // Same gate as getRole: 32 SU while active, 0 while idle.
        return timerTicks > 0 ? SU_PROVIDED : 0L;
    }

    @Override
    public long getSURequired() {
        // Hand cranks don't consume.
        return 0L;
    }

    @Override
    public int getPreferredRPM() {
        return timerTicks > 0 ? PREFERRED_RPM : 0;
    }

    @Override
    public int getProducedSense() {
        // Sense +1 while active; an inactive crank contributes nothing.
        return timerTicks > 0 ? +1 : 0;
    }

    /** Both axes follow the crank's facing. */
    @Override
    public Direction.Axis getInputAxis() {
        // Input and output share FACING's axis, so opposite facings along one axis behave the
        // same.
        return getBlockState().getValue(HandCrankBlock.FACING).getAxis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return getBlockState().getValue(HandCrankBlock.FACING).getAxis();
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        updateDisagreementFromTick(state);
    }

    // === ChalkableBlockEntity ===

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing tag loads as idle; clamp into [0, MAX_TIMER_TICKS].
        this.timerTicks = Math.max(0, Math.min(MAX_TIMER_TICKS,
            in.getIntOr("timer_ticks", 0)));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Written even when 0.
        out.putInt("timer_ticks", timerTicks);
    }

    // === client sync ===

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the saved custom data, including timer_ticks, which the client
        // needs for currentRpm.
        return saveCustomOnly(registries);
    }

    /**
     * Renderer accessor for the animation speed: {@link #PREFERRED_RPM}
     * while active, 0 otherwise.
     */
    public int currentRpm() {
        // For example, 8 RPM gives an animation speed of 8 / 60, about 0.133.
        return timerTicks > 0 ? PREFERRED_RPM : 0;
    }

    // === GeoBlockEntity ===

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Speed is recomputed every time the controller is evaluated. While idle it is 0, so the
        // loop is held still rather than replaced.
        controllers.add(new AnimationController<>("spin", test -> {
            HandCrankBlockEntity be = (HandCrankBlockEntity) test.animatable();
            // Animation speed scales with RPM.
            test.controller().setAnimationSpeed(be.currentRpm() / 60.0);
            return test.setAndContinue(SPIN_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
