package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * "Two-side" node that transforms the shaft state between its A-side and B-side.
 * See {@link #transform(int, long, boolean)} — subclasses provide the ratio.
 * <p>
 * Each instance holds TWO nodes — {@link #inputNode()} (A) and
 * {@link #outputNode()} (B). Whichever side currently has a real producer (input
 * from another shaft, i.e., not just a paired sibling re-produce) becomes
 * CONSUMER; the other side becomes PRODUCER, flooding the paired shaft with the
 * transformed RPM + SU. The BE tracks real-producer counts independently so we
 * can ignore the sibling echo when switching the active role.
 */
public abstract class RatioGearboxBlockEntity extends ChalkableBlockEntity implements GeoBlockEntity {

    protected final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    // ─── A side ───
    protected int rpmA = 0;
    protected long capA = 0;
    protected int producersA = 0;
    /** Producers from *other* shafts, excluding our sibling echo. */
    protected int realProducersA = 0;
    protected boolean frozenA = false;
    protected int senseA = 0;

    // ─── B side ───
    protected int rpmB = 0;
    protected long capB = 0;
    protected int producersB = 0;
    protected int realProducersB = 0;
    protected boolean frozenB = false;
    protected int senseB = 0;

    // Memory of what each side produced in the last tick. Compared against the
    // other side's rpm so we can distinguish echo from true external.
    private int lastProducedA = 0;
    private int lastProducedB = 0;

    // LEGACY shims — kept in sync from realProducersX/rpmX at the end of each
    // onNetworkTick.
    protected int cachedInputRPM = 0;
    protected long cachedInputCapacity = 0;
    protected boolean cachedInputFrozen = false;
    protected int cachedInputSense = 0;

    /**
     * nodeA reads B's state when producing, and nodeB reads A's.
     */
    private final IRotationalNode nodeA = new SmartNode(true);
    private final IRotationalNode nodeB = new SmartNode(false);

    protected RatioGearboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public record OutputState(int rpm, long su) {}

    /** Single-RPM transform used by subclasses — returns the other-side values
     *  as if we were a simple 1-sided producer. Subclasses define the ratio. */
    protected abstract OutputState transform(int rpm, long capacity, boolean frozen);

    protected abstract Direction.Axis axis();

    /**
     * Default is zero demand; subclasses override to charge SU on the driven side.
     */
    protected long inputSURequired() { return 0L; }

    public IRotationalNode inputNode() { return nodeA; }
    public IRotationalNode outputNode() { return nodeB; }

    @Override
    public void onLoad() {
        super.onLoad();
        // Marks this block and all neighbours so both nodes join their networks after loading;
        // client levels skip this.
        if (level instanceof ServerLevel sl) {
            var mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(worldPosition);
            for (Direction d : Direction.values()) mgr.markDirty(worldPosition.relative(d));
        }
    }

    /** A smart node that flips between producer and consumer depending on which
     *  side has a real producer. Echoes from the sibling are filtered out. */
    private final class SmartNode implements IRotationalNode {
        private final boolean isA;
        SmartNode(boolean isA) { this.isA = isA; }

        @Override public boolean isTransform() { return true; }

        private int realOnThisSide() { return isA ? realProducersA : realProducersB; }
        private int rpmOnOtherSide() { return isA ? rpmB : rpmA; }
        private boolean frozenOnOtherSide() { return isA ? frozenB : frozenA; }
        private long capOnOtherSide() { return isA ? capB : capA; }
        private int senseOnOtherSide() { return isA ? senseB : senseA; }
        private int siblingLastProducedRpm() { return isA ? lastProducedB : lastProducedA; }

        /**
         * We should be a PRODUCER when:
         *   • the other side has a positive rpm, AND
         *   • the other side isn't frozen, AND
         *   • no EXTERNAL shaft (i.e., not our sibling) is driving this side, AND
         *   • the other side's rpm isn't just our sibling's echoed production.
         */
        private boolean shouldProduce() {
            // Non-positive rpm on the other side never produces, so a side only drives once the
            // other side is actually turning.
            if (rpmOnOtherSide() <= 0) return false;
            if (frozenOnOtherSide()) return false;   // frozen other side → don't produce
            // Any external producer on this side forces CONSUMER, so if both sides are externally
            // driven, both nodes are consumers and nothing is transformed.
            if (realOnThisSide() != 0) return false;
            // Echo filter: if the other side's rpm equals what our sibling produced last tick,
            // that rpm is our own output coming back. E.g. A is driven at 64, B produces 128, B's
            // network reads 128; A sees rpmB == lastProducedB and stays a consumer. sib == 0 means
            // the sibling produced nothing, so any positive rpm is external.
            int sib = siblingLastProducedRpm();
            return sib == 0 || rpmOnOtherSide() != sib;
        }

        @Override
        public RotationalRole getRole() {
            return shouldProduce() ? RotationalRole.PRODUCER : RotationalRole.CONSUMER;
        }

        @Override
        public long getSURequired() {
            if (shouldProduce()) return 0L;
            // Only demand SU if an external real producer is actually driving us.
            if (realOnThisSide() <= 0) return 0L;
            return inputSURequired();
        }

        @Override
        public long getSUProvided() {
            if (!shouldProduce()) return 0L;
            // transform is called again on every query; it must return the same values for the
            // same inputs or role, SU and rpm can disagree within a tick.
            return transform(rpmOnOtherSide(), capOnOtherSide(), frozenOnOtherSide()).su();
        }

        @Override
        public int getPreferredRPM() {
            if (!shouldProduce()) return 0;
            return transform(rpmOnOtherSide(), capOnOtherSide(), frozenOnOtherSide()).rpm();
        }

        @Override
        public int getProducedSense() {
            // Sense is passed through unchanged; the ratio only affects rpm and SU.
            if (!shouldProduce()) return 0;
            // Pass through the other side's sense — we're a pure transform.
            return senseOnOtherSide();
        }

        @Override
        public Direction.Axis getInputAxis()  { return axis(); }
        @Override
        public Direction.Axis getOutputAxis() { return axis(); }

        @Override
        public void onNetworkTick(NetworkState state) {
            // Remember what this side produced so the sibling can tell its
            // echo apart from real external input.
            int myProduced = shouldProduce() ? transform(rpmOnOtherSide(), capOnOtherSide(), frozenOnOtherSide()).rpm() : 0;
            if (isA) lastProducedA = myProduced; else lastProducedB = myProduced;
            // Snapshot before overwrite so the change check below can compare old and new values.
            int oldRpm = isA ? rpmA : rpmB;
            int oldRealProducers = isA ? realProducersA : realProducersB;
            boolean oldFrozen = isA ? frozenA : frozenB;
            if (isA) {
                rpmA = state.rpm();
                capA = state.totalCapacity();
                producersA = state.producerCount();
                realProducersA = state.realProducerCount();   // excludes echo
                frozenA = state.frozen();
                senseA = state.sense();
            } else {
                rpmB = state.rpm();
                capB = state.totalCapacity();
                producersB = state.producerCount();
                realProducersB = state.realProducerCount();
                frozenB = state.frozen();
                senseB = state.sense();
            }
            // Runs after each side's tick, so between A and B ticking it can reflect one new side
            // and one stale side.
            updateLegacyInputCache();
            // Only poke the manager when the rpm, real-producer count or frozen
            // flag of this side actually moved; pure echo updates are ignored.
            int newRpm = isA ? rpmA : rpmB;
            int newRealProducers = isA ? realProducersA : realProducersB;
            boolean newFrozen = isA ? frozenA : frozenB;
            boolean changed = oldRpm != newRpm || oldRealProducers != newRealProducers || oldFrozen != newFrozen;
            // Only the six neighbours are marked, not this position, and only on the server.
            if (changed && level instanceof ServerLevel sl) {
                var mgr = ShaftNetworkManager.get(sl);
                for (Direction d : Direction.values()) mgr.markDirty(worldPosition.relative(d));
            }
        }
    }


    /** Keep the legacy cached fields in sync with the "active" side. */
    private void updateLegacyInputCache() {
        // No real producer on either side: clear the cache.
        if (realProducersA <= 0 && realProducersB <= 0) {
            cachedInputRPM = 0; cachedInputCapacity = 0; cachedInputFrozen = false; cachedInputSense = 0;
            return;
        }
        // The active side is the one with more real producers (A on ties).
        if (realProducersA >= realProducersB) {
            cachedInputRPM = rpmA; cachedInputCapacity = capA; cachedInputFrozen = frozenA; cachedInputSense = senseA;
        } else {
            cachedInputRPM = rpmB; cachedInputCapacity = capB; cachedInputFrozen = frozenB; cachedInputSense = senseB;
        }
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
