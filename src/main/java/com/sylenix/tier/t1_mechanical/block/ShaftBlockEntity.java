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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity for {@link ShaftBlock}. Marks its position dirty in
 * {@link ShaftNetworkManager} on load — the actual SU / RPM flow happens at the
 * network level; this class exposes role + axis so the network can classify it.
 *
 * <p>Always {@link RotationalRole#CONDUIT} and always contributes {@code 0 SU}.</p>
 *
 * <p><b>Client-sync:</b> {@code cachedRpm} and {@code cachedSense} are serialised
 * in {@link #saveAdditional}/{@link #loadAdditional} and sent via the standard
 * {@link ClientboundBlockEntityDataPacket} so clients animate on the
 * server-replicated value. {@link #getUpdateTag(HolderLookup.Provider)} returns
 * {@code saveCustomOnly(...)}.</p>
 *
 * <p><b>GeckoLib:</b> this block entity doubles as a {@link GeoBlockEntity} and
 * plays a looping {@code spin} animation whose rate is driven by {@code cachedRpm}.</p>
 */
public class ShaftBlockEntity extends ChalkableBlockEntity implements IRotationalNode, GeoBlockEntity {

    // -------------------------------------------------------------------------
    // Animation state
    // -------------------------------------------------------------------------

    /** Raw animation: looping {@code spin}. */
    private static final RawAnimation SPIN_LOOP = RawAnimation.begin().thenLoop("spin");

    /** Per-instance animation cache (one per block position). */
    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /** Cached RPM from the last network tick. Saved to NBT so remote clients see it. */
    private int cachedRpm = 0;

    /** Cached spin sense from the last network tick. */
    private int cachedSense = 0;

    public ShaftBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.SHAFT_BE.get(), pos, state);
    }

    /**
     * Register only on the server. Marking this position dirty after a chunk load makes the
     * network re-classify the shaft; client levels never touch the network manager.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * A shaft is always a pass-through node, so the network never treats it as a source or a sink.
     */
    @Override
    public RotationalRole getRole() {
        return RotationalRole.CONDUIT;
    }

    /**
     * A conduit neither adds nor draws SU; only producers and consumers on the network set the
     * flow.
     */
    @Override
    public long getSUProvided() {
        return 0L;
    }

    @Override
    public long getSURequired() {
        return 0L;
    }

    /**
     * Zero means the shaft has no speed preference and takes whatever RPM the network settles on.
     */
    @Override
    public int getPreferredRPM() {
        return 0;
    }

    /**
     * Reads the vanilla AXIS property, so the block state must carry it or getValue throws.
     */
    private Direction.Axis axis() {
        return getBlockState().getValue(BlockStateProperties.AXIS);
    }

    @Override
    public Direction.Axis getInputAxis() {
        // Input and output share one axis, so rotation passes straight through along the shaft's
        // length.
        return axis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return axis();
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Only react when rpm or sense actually changed.
        int newRpm = state != null && !state.frozen() ? state.rpm() : 0;
        // A null or frozen state collapses to rpm 0 and sense 0, so a detached or stalled shaft
        // stops animating.
        int newSense = state != null && !state.frozen() ? state.sense() : 0;
        // Only a real change marks the entity dirty and resends it, so steady networks send no
        // packets each tick.
        if (newRpm != cachedRpm || newSense != cachedSense) {
            cachedRpm = newRpm;
            cachedSense = newSense;
            setChanged();
            // Push the update so remote clients pick up the change promptly.
            if (level != null && !level.isClientSide()) {
                // Old and new state are identical. Flag 2 only pushes the block to clients, which
                // then resync this entity through getUpdatePacket.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            }
        }
    }

    // -------------------------------------------------------------------------
    // NBT Persistence + client sync
    // -------------------------------------------------------------------------

    /** Reads {@code cached_rpm} / {@code cached_sense}. */
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // getIntOr() returns the stored int or the specified default when absent.
        // Values are clamped to their valid ranges.
        cachedRpm = Math.max(0, in.getIntOr("cached_rpm", 0));
        // Sense is forced into -1..1 and rpm floored at 0, so a stored sense of 5 loads as 1.
        cachedSense = Math.max(-1, Math.min(1, in.getIntOr("cached_sense", 0)));
    }

    /** Persists {@code cached_rpm} / {@code cached_sense}. */
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only persist non-default values (avoids writing cached_rpm=0 on every shaft).
        if (cachedRpm > 0) out.putInt("cached_rpm", cachedRpm);
        // Zeros are omitted because getIntOr defaults absent keys to 0. An update tag with no key
        // therefore resets the client's cached value to 0.
        if (cachedSense != 0) out.putInt("cached_sense", cachedSense);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries getUpdateTag's contents, which is how cachedRpm reaches remote
        // clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly writes only the fields from saveAdditional, without the id and position
        // metadata.
        return saveCustomOnly(registries);
    }

    // -------------------------------------------------------------------------
    // GeckoLib integration
    // -------------------------------------------------------------------------

    /** Returns the last server-synced RPM for the animation controller speed. */
    public int currentRpm() {
        return cachedRpm;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("spin", test -> {
            // Speed is RPM / 60. For example, 120 RPM plays at 2.0x, and 0 RPM holds the loop
            // still.
            ShaftBlockEntity be = test.animatable();

            // Scale playback speed by RPM. 60 RPM = 1.0x nominal speed.
            test.controller().setAnimationSpeed(be.currentRpm() / 60.0);

            return test.setAndContinue(SPIN_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // GeckoLib keeps per-instance animation state here, so this must return the same cache
        // every time.
        return cache;
    }
}
