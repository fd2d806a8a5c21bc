package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the windmill family. Acts as a {@link RotationalRole#PRODUCER}
 * for the shaft network — its produced SU + RPM are derived from the size tier, the
 * mast integrity (the {@link WindmillMastBlock}s directly beneath the foot), sky
 * exposure, the weather state (thunder > rain > clear), the altitude tier and the
 * damage flag.
 *
 * <p>The size-tier base SU is 8 / 16 / 32.
 *
 * <p><b>Persistence:</b> the windmill does NOT persist computed state — {@link #onLoad}
 * marks the node dirty so the next network tick re-derives values.
 */
public class WindmillBlockEntity extends ChalkableBlockEntity implements IRotationalNode, GeoBlockEntity
{
    /** Shared raw animation: continuous spin loop driven by the {@code spin} animation. */
    private static final RawAnimation SPIN_LOOP = RawAnimation.begin().thenLoop("spin");

    /**
     * One animation cache per block entity; GeckoLib reads it through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /** Mast validity from the previous tick, so the "invalid mast" hint fires once per valid→invalid flip. */
    private boolean lastMastValid = true;

    /** Cached effective-RPM snapshot — recomputed on {@link #onNetworkTick}. */
    private int effectiveRpm = 0;

    /** Cached effective-SU snapshot — recomputed alongside {@link #effectiveRpm} for change detection. */
    private long effectiveSu = 0L;

    public WindmillBlockEntity(BlockPos pos, BlockState state)
    {
        // The block entity type is shared by all three sizes; size-specific numbers come from the
        // block, see getSize().
        super(Tier1Mechanical.WINDMILL_BE.get(), pos, state);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        if (this.level instanceof ServerLevel sl) {
            // Nothing computed is saved. The dirty mark makes the next network tick rebuild output
            // from the world.
            ShaftNetworkManager.get(sl).markDirty(this.worldPosition);
        }
    }

    // ----- Accessors --------------------------------------------------------

    public WindmillSize getSize()
    {
        return ((WindmillBlock) this.getBlockState().getBlock()).size();
    }

    /**
     * Walk straight down from {@link #worldPosition}-1 and confirm each block is a
     * {@link WindmillMastBlock}, returning {@code true} only if the run is long
     * enough for this windmill's {@link WindmillSize#mastMin}.
     */
    private boolean validateMast()
    {
        // Masts taller than mastMin are accepted; blocks past the required run are not checked.
        // The caller must make sure level is non-null.
        int requiredHeight = this.getSize().mastMin;
        for (int i = 1; i <= requiredHeight; i++) {
            BlockPos p = this.worldPosition.below(i);
            BlockState s = this.level.getBlockState(p);
            if (!(s.getBlock() instanceof WindmillMastBlock)) return false;
        }
        return true;
    }

    /** Returns the weather-tier multiplier. */
    private double weatherFactor()
    {
        // Thunder is checked first so a thunderstorm gets 1.2 and not the rain value.
        if (this.level.isThundering()) return 1.2;
        if (this.level.isRaining()) return 1.0;
        return 0.8;
    }

    /** Returns the altitude-tier multiplier. */
    private double altitudeFactor()
    {
        int y = this.worldPosition.getY();
        // Altitude bands by foot Y: below 64 gives 0.7, 64 to 100 gives 1.0, 101 to 150 gives 1.3,
        // above 150 gives 1.5.
        if (y < 64) return 0.7;
        if (y <= 100) return 1.0;
        if (y <= 150) return 1.3;
        return 1.5;
    }

    // ----- IRotationalNode --------------------------------------------------

    @Override
    public void onNetworkTick(NetworkState state)
    {
        // Client levels never update the cache, which is why currentRpm recomputes instead of
        // reading it.
        if (!(this.level instanceof ServerLevel sl)) return;

        this.updateDisagreementFromTick(state);

        boolean nowValid = this.validateMast();
        // lastMastValid starts true, so a windmill that loads on a broken mast also shows the hint
        // on its first tick.
        if (this.lastMastValid && !nowValid) {
            // Mast just got blocked/removed — surface a single hint to nearby players.
            Component msg = Component.translatable(
                    "sylenix.windmill.invalid_mast",
                    this.getSize().mastMin);
            for (var player : sl.players()) {
                double dx = player.getX() - (this.worldPosition.getX() + 0.5);
                double dy = player.getY() - (this.worldPosition.getY() + 0.5);
                double dz = player.getZ() - (this.worldPosition.getZ() + 0.5);
                // The hint goes only to players within 64 blocks of the foot's centre; the
                // distance is compared squared to skip the square root.
                if (dx * dx + dy * dy + dz * dz <= 64.0 * 64.0) {
                    player.sendOverlayMessage(msg);
                }
            }
        }
        this.lastMastValid = nowValid;

        // Recompute production and ping the shaft manager when it changes (weather,
        // mast, sky, damage). The cached values are what the IRotationalNode getters report.
        int prevRpm = this.effectiveRpm;
        // Both values are compared, because the factors can change SU without changing the floored
        // RPM.
        long prevSu = this.effectiveSu;
        this.effectiveRpm = this.computeEffectiveRpm();
        this.effectiveSu = this.computeEffectiveSu();
        if (this.effectiveRpm != prevRpm || this.effectiveSu != prevSu) {
            ShaftNetworkManager.get(sl).markDirty(this.worldPosition);
        }

        // Fire the research trigger when the windmill flips from idle to spinning. One-shot
        // per state change — the next off→on transition fires again after the idle gap.
        if (prevRpm == 0 && this.effectiveRpm > 0) {
            // effectiveRpm starts at 0 after load, so the first tick of an already working
            // windmill also fires this trigger.
            ResearchTriggerDispatcher.INSTANCE.fireWindmillStartedTurning(sl, this.worldPosition);
        }
    }

    /** Compute the effective RPM after mast/sky/weather/altitude/damage gates. */
    private int computeEffectiveRpm()
    {
        if (this.level == null) return 0;
        if (!this.validateMast()) return 0;
        // Sky-exposure check — a covered windmill produces nothing this tick.
        if (!this.level.canSeeSky(this.worldPosition.above())) return 0;
        double factor = this.weatherFactor() * this.altitudeFactor() * this.damageFactor();
        // Floored, but never below 1 once every gate passes. For example, SMALL clear weather at Y
        // 60, damaged: 6 * 0.8 * 0.7 * 0.5 = 1.68, which gives 1. Output is 0 only when a gate
        // fails.
        return Math.max(1, (int) Math.floor(this.getSize().baseRpm * factor));
    }

    /** Compute the effective SU after gates — must stay in lock-step with {@link #computeEffectiveRpm}. */
    private long computeEffectiveSu()
    {
        if (this.level == null) return 0L;
        if (!this.validateMast()) return 0L;
        if (!this.level.canSeeSky(this.worldPosition.above())) return 0L;
        double factor = this.weatherFactor() * this.altitudeFactor() * this.damageFactor();
        // Same gates and factor as the RPM. For example, LARGE in thunder above Y 150: 32 * 1.2 *
        // 1.5 = 57.6, which gives 57 SU.
        return Math.max(1L, (long) Math.floor(this.getSize().baseSu * factor));
    }

    /** Damage factor — reads {@link WindmillBlock#DAMAGED} on the foot block. */
    private double damageFactor()
    {
        if (this.level == null) return 1.0;
        BlockState here = this.level.getBlockState(this.worldPosition);
        // The guard keeps the factor at 1.0 if the state here is no longer a windmill, for example
        // during removal.
        if (!here.hasProperty(WindmillBlock.DAMAGED)) return 1.0;
        return here.getValue(WindmillBlock.DAMAGED) ? 0.5 : 1.0;
    }

    @Override
    public RotationalRole getRole()
    {
        return RotationalRole.PRODUCER;
    }

    @Override
    public long getSUProvided()
    {
        return this.effectiveSu;
    }

    @Override
    public long getSURequired()
    {
        return 0L;
    }

    @Override
    public int getPreferredRPM()
    {
        return this.effectiveRpm;
    }

    @Override
    public int getProducedSense()
    {
        // Vertical-axis windmill produces a fixed positive sense while turning.
        return this.effectiveRpm > 0 ? 1 : 0;
    }

    @Override
    public Direction.Axis getInputAxis()
    {
        // The mast runs along Y.
        return Direction.Axis.Y;
    }

    @Override
    public Direction.Axis getOutputAxis()
    {
        return Direction.Axis.Y;
    }

    /**
     * Public accessor exposing the current RPM to GeckoLib's animation predicate.
     */
    public int currentRpm()
    {
        // Computed live, because the cached effectiveRpm is only filled in on the server.
        return this.computeEffectiveRpm();
    }

    // ----- GeckoLib ---------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        controllers.add(new AnimationController<WindmillBlockEntity>("spin", test -> {
            WindmillBlockEntity be = test.animatable();
            int rpm = be.currentRpm();
            // Speed is RPM / 60. For example, 14 RPM plays at about 0.23. At 0 the loop stays
            // frozen.
            test.controller().setAnimationSpeed(rpm / 60.0);
            return test.setAndContinue(SPIN_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return this.cache;
    }
}
