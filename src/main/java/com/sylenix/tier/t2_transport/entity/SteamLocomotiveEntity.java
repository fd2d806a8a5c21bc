package com.sylenix.tier.t2_transport.entity;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.quest.event.hooks.LocomotiveWaterHooks;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.block.StationBlockEntity;
import com.sylenix.tier.t2_transport.data.ChimneyStyle;
import com.sylenix.tier.t2_transport.data.EngineModuleState;
import com.sylenix.tier.t2_transport.data.Livery;
import com.sylenix.tier.t2_transport.data.LocomotiveFrameSize;
import com.sylenix.tier.t2_transport.data.LocomotiveFuelValues;
import com.sylenix.tier.t2_transport.data.Reverser;
import com.sylenix.tier.t2_transport.data.ScheduleData;
import com.sylenix.tier.t2_transport.data.ScheduleStop;
import com.sylenix.tier.t2_transport.menu.LocomotiveInteriorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A steam-powered rail locomotive with multipart hitboxes and a rider seat. */
public class SteamLocomotiveEntity extends Entity {

    private static final EntityDataAccessor<Float> WHEEL_RPM = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FRAME_SIZE_ORDINAL = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIVERY_ORDINAL = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> THROTTLE_NOTCH = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);
    /** Water tank — mB. Cap per frame. */
    private static final EntityDataAccessor<Integer> WATER_MB = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);
    /** The engine module's steam, mB, set each tick for the HUD. */
    private static final EntityDataAccessor<Integer> STEAM_MB = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);
    /** The engine module's coal ticks left, set each tick for the HUD. */
    private static final EntityDataAccessor<Integer> COAL_TICKS = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> REVERSER_ORDINAL = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.INT);

    /** Wheel rpm that maps to the frame's top speed. */
    private static final float TOP_SPEED_RPM = 60f;

    private String nameplate = "";
    private ChimneyStyle chimneyStyle = ChimneyStyle.TALL_STOVEPIPE;
    /** Engine-module ItemStack (carries the {@code ENGINE_MODULE_STATE} component). */
    private ItemStack engineModule = ItemStack.EMPTY;
    /** Schedule-book ItemStack (carries the {@code SCHEDULE_DATA} component). May be EMPTY. */
    private ItemStack scheduleBook = ItemStack.EMPTY;
    /** Optional single fuel-slot stack. */
    private ItemStack fuelStack = ItemStack.EMPTY;
    /** Ticks of dwell remaining at the current station. Counts down before
     * advancing to the next stop. */
    private int stopAtTicks = 0;
    /** Source station position, or null. */
    @Nullable
    private BlockPos sourceStationPos = null;
    /** Tracks whether the water-low quest hook has fired this low-water
     * excursion. Resets on a refill to at least 80% capacity. */
    private boolean waterLowFlag = false;
    /** Stations within ±2 blocks scanned for matching {@link StationBlockEntity#stationName()}. */
    private static final int STATION_SCAN_RADIUS = 2;

    /** Damage accumulated so far. At {@link #DESTROY_THRESHOLD} the locomotive
     * breaks and drops its chassis and installed items. */
    private static final float DESTROY_THRESHOLD = 8.0f;
    private float damageCounter = 0.0f;
    /** Guard so {@code yRotO} is only seeded once. */
    private boolean yawInitialized = false;
    /** Ridden distance not yet reported as a whole block. */
    private double rideDistanceAccum = 0.0;

    private final InterpolationHandler interpolation = new InterpolationHandler(this);
    private final LocomotivePart[] parts = {new LocomotivePart(this), new LocomotivePart(this)};

    /**
     * Reserves one ID for the root plus one per part in a single atomic step. For example, with
     * the counter at 100 and two parts, getAndAdd(3) returns 100 and moves the counter to 103, so
     * the root gets 101 and setId gives the parts 102 and 103.
     */
    public SteamLocomotiveEntity(EntityType<? extends SteamLocomotiveEntity> type, Level level) {
        // Overrides called from the superclass constructor run before the field initializers, so
        // parts is still null there; that is why setId, setFrameSize and updatePartPositions check
        // it for null.
        super(type, level);
        // Reserve consecutive IDs so the part hitboxes get IDs straight after the root.
        setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // Parts always take the IDs right after the root (root + 1, root + 2), so any ID given to
        // the root, whether at construction or later, moves the parts with it.
        if (parts != null) {
            // Assign contiguous IDs for multipart hitboxes
            for (int i = 0; i < parts.length; i++) {
                parts[i].setId(id + i + 1);
            }
        }
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WHEEL_RPM, 0f);
        builder.define(FRAME_SIZE_ORDINAL, LocomotiveFrameSize.STANDARD.ordinal());
        builder.define(LIVERY_ORDINAL, Livery.BRASS_TRIM_BLACK.ordinal());
        builder.define(THROTTLE_NOTCH, 0);
        builder.define(WATER_MB, 0);
        builder.define(STEAM_MB, 0);
        builder.define(COAL_TICKS, 0);
        builder.define(REVERSER_ORDINAL, Reverser.F.ordinal());
    }

    public LocomotiveFrameSize frameSize() {
        return LocomotiveFrameSize.values()[entityData.get(FRAME_SIZE_ORDINAL)];
    }

    public void setFrameSize(LocomotiveFrameSize size) {
        entityData.set(FRAME_SIZE_ORDINAL, size.ordinal());
        // Refresh the root and part hitboxes for the new frame.
        refreshDimensions();
        if (parts != null) {
            for (LocomotivePart p : parts) {
                p.refreshDimensions();
            }
        }
        updatePartPositions();
    }

    public Livery livery() {
        return Livery.values()[entityData.get(LIVERY_ORDINAL)];
    }

    public void setLivery(Livery l) {
        entityData.set(LIVERY_ORDINAL, l.ordinal());
    }

    public String nameplate() {
        return nameplate;
    }

    public void setNameplate(String n) {
        // The nameplate is cut to its first 32 characters.
        nameplate = n.length() > 32 ? n.substring(0, 32) : n;
    }

    public ChimneyStyle chimneyStyle() {
        return chimneyStyle;
    }

    public void setChimneyStyle(ChimneyStyle c) {
        this.chimneyStyle = c;
    }

    public ItemStack engineModule() {
        return engineModule;
    }

    public void setEngineModule(ItemStack m) {
        this.engineModule = m;
    }

    public ItemStack scheduleBook() {
        return scheduleBook;
    }

    public void setScheduleBook(ItemStack b) {
        this.scheduleBook = b;
    }

    public ItemStack fuelStack() {
        return fuelStack;
    }

    public void setFuelStack(ItemStack f) {
        this.fuelStack = f;
    }

    public int waterMb() {
        return entityData.get(WATER_MB);
    }

    public void setWaterMb(int mb) {
        // Clamps to [0, cap]. With an 8000 mB cap, 9000 becomes 8000 and -5 becomes 0.
        entityData.set(WATER_MB, Math.max(0, Math.min(frameSize().waterTankMb(), mb)));
    }

    /** Source-station position (or null). */
    @Nullable
    public BlockPos sourceStationPos() {
        return sourceStationPos;
    }

    public void setSourceStationPos(@Nullable BlockPos pos) {
        this.sourceStationPos = pos;
    }

    /**
     * Returns true, and clears the low-water flag, when the tank had run low
     * and the new level reaches 80% of capacity.
     */
    public boolean refillCrossesHighWatermark(int newWaterMb) {
        if (!waterLowFlag) return false;
        int cap = frameSize().waterTankMb();
        if (cap <= 0) return false;
        // Uses the caller's proposed level, not waterMb, and does not store it. With a 10000 mB
        // cap, the refill must reach 8000 mB. Between 20% and 80% the flag stays set.
        if (newWaterMb >= cap * 0.80) {
            waterLowFlag = false;
            return true;
        }
        return false;
    }

    public int throttle() {
        return entityData.get(THROTTLE_NOTCH);
    }

    public void setThrottle(int notch) {
        // Notches run from 0 to 8, so bumping past either end stays at the limit.
        entityData.set(THROTTLE_NOTCH, Mth.clamp(notch, 0, 8));
    }

    public void bumpThrottle(int delta) {
        setThrottle(throttle() + delta);
    }

    public Reverser reverser() {
        int o = entityData.get(REVERSER_ORDINAL);
        Reverser[] all = Reverser.values();
        // Clamps a synced ordinal that is out of range to the nearest valid reverser.
        return all[Mth.clamp(o, 0, all.length - 1)];
    }

    public void setReverser(Reverser r) {
        entityData.set(REVERSER_ORDINAL, r.ordinal());
    }

    public void bumpReverser(int delta) {
        Reverser r = reverser();
        // Takes |delta| steps: positive steps toward reverse, negative toward forward.
        for (int i = 0; i < Math.abs(delta); i++) {
            r = delta > 0 ? r.stepReverse() : r.stepForward();
        }
        setReverser(r);
    }

    public int steamMb() {
        return entityData.get(STEAM_MB);
    }

    public int coalRemainingTicks() {
        return entityData.get(COAL_TICKS);
    }

    public float wheelRpm() {
        return entityData.get(WHEEL_RPM);
    }

    @Override
    protected AABB makeBoundingBox(net.minecraft.world.phys.Vec3 position) {
        LocomotiveFrameSize f = frameSize();
        float hw = f.halfWidth();
        float h = f.height();
        return new AABB(
                position.x - hw, position.y, position.z - hw,
                position.x + hw, position.y + h, position.z + hw);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        updatePartPositions();
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        updatePartPositions();
    }

    private void updatePartPositions() {
        // Can run before parts exists, because setPos and setYRot may be called during superclass
        // construction.
        if (parts == null) return;
        int leadCount = frameSize().leadPartCount();
        double yawRad = Math.toRadians(getYRot());
        // Unit facing vector for the yaw: 0° gives (0, +1), pointing along +z, and 90° gives (-1,
        // 0). The yaw code in tick() inverts this with atan2(-dx, dz).
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double px = getX();
        double py = getY();
        double pz = getZ();
        for (int i = 0; i < parts.length; i++) {
            // Part 0 always sits 1 block ahead along the facing. Part 1 sits 2 blocks ahead only
            // when the frame has at least two lead parts; otherwise it overlaps part 0 at 1 block.
            double offset = i == 0 ? 1.0 : (leadCount >= 2 ? 2.0 : 1.0);
            parts[i].setPos(px + fx * offset, py, pz + fz * offset);
        }
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith(Entity entity) {
        return !isRemoved();
    }

    /** Pull water mB from the tank for firebox demand. Returns total drawn. */
    private int drawWater(int requestMb) {
        // Never drives the tank below zero; a negative request draws 0.
        int drawn = Math.min(waterMb(), Math.max(0, requestMb));
        entityData.set(WATER_MB, waterMb() - drawn);
        return drawn;
    }

    /** Consume one item from the fuel slot. Returns burn-ticks for that item. */
    private int consumeOneCoalFromSlot() {
        if (fuelStack.isEmpty()) return 0;
        int ticks = LocomotiveFuelValues.burnTicks(fuelStack);
        // An item with no burn value stays in the slot and yields 0 ticks.
        if (ticks <= 0) return 0;
        fuelStack.shrink(1);
        // An emptied stack is replaced with the EMPTY constant so that isEmpty checks and saving
        // treat the slot as vacant.
        if (fuelStack.isEmpty()) fuelStack = ItemStack.EMPTY;
        return ticks;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Client interpolates between server snapshots for smooth motion
            if (interpolation.hasActiveInterpolation()) {
                interpolation.interpolate();
            }
            return;
        }

        // Schedule station-stop: hold rpm at zero while dwell ticks remain.
        if (stopAtTicks > 0) {
            // While the dwell is running, the tick does nothing else: no firebox, no water-low
            // check, no ride distance and no rail physics. On the tick the counter reaches 0, the
            // schedule advances, so the next halt check looks for the following stop rather than
            // halting again at this one.
            stopAtTicks--;
            entityData.set(WHEEL_RPM, 0f);
            if (stopAtTicks == 0) {
                advanceSchedule();
            }
            return;
        }

        EngineModuleState state = engineModule.isEmpty()
                ? EngineModuleState.EMPTY
                : engineModule.getOrDefault(PlatformDataComponents.ENGINE_MODULE_STATE.get(),
                        EngineModuleState.EMPTY);

        int notch = throttle();
        Reverser rev = reverser();
        // The fire burns only with the throttle open and a module installed. The state is read
        // from the module's component and written back only when a module is present, so an empty
        // slot keeps nothing between ticks.
        boolean fireOn = notch > 0 && !engineModule.isEmpty();
        int steamCap = frameSize().steamCapMb();
        state = EngineModuleState.tickFire(state, fireOn, steamCap, this::drawWater, this::consumeOneCoalFromSlot);
        state = EngineModuleState.tickCylinders(state, notch, rev.senseSign(), TOP_SPEED_RPM);
        // Write the updated state back to the stack component
        if (!engineModule.isEmpty()) {
            engineModule.set(PlatformDataComponents.ENGINE_MODULE_STATE.get(), state);
        }
        entityData.set(STEAM_MB, state.steamMb());
        entityData.set(COAL_TICKS, state.coalRemainingTicks());

        // Water-low quest hook — fires once when tank drops below 20% capacity
        int waterCap = frameSize().waterTankMb();
        // Fires once when the tank drops below 20%. For example, a 10000 mB cap triggers below
        // 2000 mB. The flag is set even with no player riding, so the hook stays silent until
        // refillCrossesHighWatermark clears it.
        if (!waterLowFlag && waterCap > 0 && waterMb() < waterCap * 0.20) {
            waterLowFlag = true;
            if (level() instanceof net.minecraft.server.level.ServerLevel sLevel
                    && getFirstPassenger() instanceof ServerPlayer rider) {
                LocomotiveWaterHooks.onWaterLow(sLevel, this, rider);
            }
        }

        float outputRpm = state.outputRpm();
        entityData.set(WHEEL_RPM, outputRpm);

        // Scale wheel rpm to a target rail speed: at TOP_SPEED_RPM the
        // locomotive moves at {@link LocomotiveFrameSize#topSpeedBps()} blocks/sec,
        // with a 20% bonus on iron rail. The traversal takes blocks-per-tick.
        float absRpm = Math.abs(outputRpm);
        // Speed is capped at the frame's top speed and ignores the rpm sign. For example,
        // topSpeedBps 8 at 30 rpm gives factor 0.5, so 4 bps, 4.8 bps on iron rail, and 0.24
        // blocks per tick at 20 ticks per second.
        float speedFactor = Math.min(1f, absRpm / TOP_SPEED_RPM);
        float bps = frameSize().topSpeedBps() * speedFactor;
        net.minecraft.world.level.block.state.BlockState railState =
                com.sylenix.tier.t2_transport.rail.IronRailTraversal.findRailStateAt(this);
        boolean ironRailBonus = railState != null
                && railState.getBlock() instanceof com.sylenix.tier.t2_transport.rail.IronRailBlock;
        float effectiveBps = ironRailBonus ? bps * 1.2f : bps;
        double targetSpeedBpt = effectiveBps / 20.0;
        // When the locomotive is at rest but the player has throttled up,
        // nudge it forward so rail traversal engages.
        net.minecraft.world.phys.Vec3 currentMotion = getDeltaMovement();
        double currentHorizSpeed = currentMotion.horizontalDistance();
        // From rest, a 0.01 blocks/tick push along the facing, signed by the reverser, gets rail
        // traversal moving. Neutral never gets a push.
        if (currentHorizSpeed < 0.0001 && notch > 0 && rev != Reverser.N) {
            float yawRad = (float) Math.toRadians(getYRot());
            double dx = -Math.sin(yawRad);
            double dz = Math.cos(yawRad);
            double sign = rev.senseSign();
            setDeltaMovement(dx * sign * 0.01, 0.0, dz * sign * 0.01);
        }

        // Schedule-book station halt. If a book is installed and the next
        // stop's target is a station within ±2 blocks, freeze the engine for
        // its dwell window instead of advancing.
        if (notch > 0 && !scheduleBook.isEmpty() && checkScheduleHalt(position())) {
            // The halt is checked only while the throttle is open. It zeroes any nudge set just
            // above and returns before rail physics, yaw and pitch, so the engine stays still and
            // unturned for this tick.
            entityData.set(WHEEL_RPM, 0f);
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            return;
        }

        // Rail physics still runs with a zero target when the wheels are stopped; it is not
        // skipped.
        if (absRpm > 0.001f) {
            com.sylenix.tier.t2_transport.rail.IronRailTraversal.tickRailPhysics(
                    this, (net.minecraft.server.level.ServerLevel) level(), targetSpeedBpt);
        } else {
            com.sylenix.tier.t2_transport.rail.IronRailTraversal.tickRailPhysics(
                    this, (net.minecraft.server.level.ServerLevel) level(), 0.0);
        }

        // Ride-distance milestone: report horizontal movement while a player rides.
        if (getFirstPassenger() instanceof ServerPlayer ridingPlayer) {
            double rdx = getX() - this.xOld;
            double rdz = getZ() - this.zOld;
            double moveBlocks = Math.sqrt(rdx * rdx + rdz * rdz);
            if (moveBlocks > 0.0) {
                // Movement adds up across ticks and only whole blocks are reported; the fraction
                // carries over to later ticks.
                rideDistanceAccum += moveBlocks;
                long deltaBlocks = (long) rideDistanceAccum;
                if (deltaBlocks > 0) {
                    rideDistanceAccum -= deltaBlocks;
                    com.sylenix.quest.event.HiddenQuestListenerHub.onMilestone(
                            ridingPlayer, com.sylenix.quest.event.MilestoneId.RIDE_DISTANCE_TOTAL, deltaBlocks);
                }
            }
        }

        // Point the body along the movement of this tick.
        double dx2 = getX() - xo;
        double dy2 = getY() - yo;
        double dz2 = getZ() - zo;
        double horizSq = dx2 * dx2 + dz2 * dz2;
        if (horizSq > 1.0e-6) {
            // Inverse of the facing vector used in updatePartPositions. Movement of (0, +1) gives
            // 0°, and (-1, 0) gives 90°. The squared threshold of 1e-6 ignores moves shorter than
            // 0.001 blocks, so a parked engine keeps its last yaw.
            float yawDeg = (float) Math.toDegrees(Math.atan2(-dx2, dz2));
            // In reverse the body faces away from the direction of travel.
            if (rev == Reverser.R) yawDeg += 180f;
            // Seed yRotO once, on the first tick with a real yaw.
            if (!yawInitialized) {
                // Seeding yRotO to the same yaw as yRot stops the first rendered frame from
                // turning in from the default rotation.
                yRotO = yawDeg;
                yawInitialized = true;
            }
            setYRot(yawDeg);
        } else {
            if (!yawInitialized) {
                yRotO = getYRot();
                yawInitialized = true;
            }
        }
        // Pitch follows the slope of the movement.
        float targetPitch = 0f;
        if (horizSq > 1.0e-6) {
            double horiz = Math.sqrt(horizSq);
            // Climbing gives a negative pitch, which is nose-up here. For example, dy 1 over 1
            // horizontal block gives -45°. Reverse flips the sign because the body faces away from
            // travel.
            targetPitch = (float) Math.toDegrees(-Math.atan2(dy2, horiz));
            if (rev == Reverser.R) targetPitch = -targetPitch;
            // Clamp to ±45°.
            targetPitch = Mth.clamp(targetPitch, -45f, 45f);
        }
        // Smooth pitch so curves/grade transitions don't snap.
        float smoothedPitch = Mth.lerp(0.35f, getXRot(), targetPitch);
        // Each tick moves 35% of the way toward the target. A jump from 0° to 20° shows 7°, then
        // 11.55°, and so on.
        setXRot(smoothedPitch);
    }

    /**
     * Schedule-book station-stop check. Called each tick while the throttle is
     * open with a non-empty book. If the engine is within ±2 blocks of any
     * {@link StationBlockEntity} whose {@link StationBlockEntity#stationName()}
     * matches the schedule's current stop, we set {@link #stopAtTicks} to the
     * scheduled dwell and the next schedule advance is driven by the hold counter.
     *
     * Returns true if the engine should be halted this tick.
     */
    private boolean checkScheduleHalt(net.minecraft.world.phys.Vec3 next) {
        ScheduleData sched = scheduleBook.getOrDefault(
                PlatformDataComponents.SCHEDULE_DATA.get(), ScheduleData.EMPTY);
        if (sched.stops().isEmpty()) return false;
        if (sched.currentStopIndex() < 0
                || sched.currentStopIndex() >= sched.stops().size()) return false;
        ScheduleStop target = sched.stops().get(sched.currentStopIndex());
        String targetName = target.targetStationName();
        if (targetName == null || targetName.isBlank()) return false;

        net.minecraft.core.BlockPos centre = net.minecraft.core.BlockPos.containing(next.x, next.y, next.z);
        // Scans a 5×3×5 box of 75 positions, ±2 horizontally and ±1 vertically, around the block
        // containing the engine.
        for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(
                centre.offset(-STATION_SCAN_RADIUS, -1, -STATION_SCAN_RADIUS),
                centre.offset(STATION_SCAN_RADIUS, 1, STATION_SCAN_RADIUS))) {
            if (!(level().getBlockEntity(p) instanceof StationBlockEntity sbe)) continue;
            // On a name match the dwell is at least one tick, so a stop duration of zero or less
            // still halts once and then advances the schedule. The run-completed hook fires on
            // every arrival.
            if (!targetName.equals(sbe.stationName())) continue;
            // Station found within radius — fire the dwell hold and stop motion.
            stopAtTicks = Math.max(1, target.stopDurationTicks());
            if (level() instanceof net.minecraft.server.level.ServerLevel sLevel) {
                com.sylenix.quest.event.hooks.ScheduledRunHooks.onScheduledRunCompleted(
                        sLevel,
                        sbe.getBlockPos(),
                        net.minecraft.resources.Identifier.fromNamespaceAndPath(
                                "sylenix", "station"));
            }
            return true;
        }
        return false;
    }

    /**
     * Move the book on to the next stop via {@link ScheduleData#advanced()}.
     * Called when the dwell counter expires.
     */
    private void advanceSchedule() {
        if (scheduleBook.isEmpty()) return;
        ScheduleData sched = scheduleBook.getOrDefault(
                PlatformDataComponents.SCHEDULE_DATA.get(), ScheduleData.EMPTY);
        if (sched.stops().isEmpty()) return;
        scheduleBook.set(PlatformDataComponents.SCHEDULE_DATA.get(), sched.advanced());
    }

    public InteractionResult interact(Player player, InteractionHand hand, net.minecraft.world.phys.Vec3 location) {
        // The client reports success without acting; every effect below happens on the server.
        if (level().isClientSide()) return InteractionResult.SUCCESS;

        ItemStack held = player.getItemInHand(hand);

        // Schedule Book binding - right-click binds the book to this engine's
        // UUID and installs a copy of it.
        if (held.getItem() instanceof com.sylenix.tier.t2_transport.item.ScheduleBookItem) {
            // The binding goes on the held book before the copy, so both the player's book and the
            // installed copy carry this engine's UUID. The held book is not consumed.
            held.set(PlatformDataComponents.BOUND_LOCOMOTIVE_UUID.get(), this.getUUID());
            setScheduleBook(held.copy());
            net.minecraft.network.chat.Component locoLabel = nameplate.isBlank()
                    ? net.minecraft.network.chat.Component.translatable(
                            "sylenix.message.schedule_book.bound_anonymous")
                    : net.minecraft.network.chat.Component.literal(nameplate);
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                    "sylenix.message.schedule_book.bound", locoLabel));
            return InteractionResult.SUCCESS;
        }
        if (held.getItem() == net.minecraft.world.item.Items.WATER_BUCKET) {
            int cap = frameSize().waterTankMb();
            int room = cap - waterMb();
            // A bucket always adds exactly 1000 mB, so it is refused unless at least 1000 mB of
            // room is left. For example, a cap of 8000 with 7500 held is reported as full.
            if (room < 1000) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "sylenix.message.locomotive.water_tank_full"));
                return InteractionResult.SUCCESS;
            }
            setWaterMb(waterMb() + 1000);
            if (!player.getAbilities().instabuild) {
                net.minecraft.world.item.ItemStack empty = new net.minecraft.world.item.ItemStack(
                        net.minecraft.world.item.Items.BUCKET);
                // A lone bucket is swapped in place. From a stack, one is removed and the empty
                // bucket goes to the inventory, or is dropped if the inventory is full. Creative
                // players keep their water bucket.
                if (held.getCount() == 1) {
                    player.setItemInHand(hand, empty);
                } else {
                    held.shrink(1);
                    if (!player.getInventory().add(empty)) {
                        player.drop(empty, false);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            // Open interior menu
            var provider = new SimpleMenuProvider(
                    (id, inv, p) -> new LocomotiveInteriorMenu(id, inv, this),
                    Component.translatable("sylenix.menu.locomotive.title"));
            if (player instanceof ServerPlayer sp) {
                // The UUID is written into the open-menu buffer so the client side of the menu can
                // find this locomotive.
                sp.openMenu(provider, buf -> buf.writeUUID(getUUID()));
            }
            return InteractionResult.SUCCESS;
        }
        player.startRiding(this);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Break mechanic. Accumulate damage; on threshold, despawn and
        // drop a frame-tier chassis item with all installed components.
        if (isRemoved() || damage <= 0f) return false;
        // Creative-mode hits break instantly, dropping installed components only.
        boolean creative = source.getEntity() instanceof Player p && p.getAbilities().instabuild;
        // Creative hits break the engine at once and drop only the installed stacks, with no
        // chassis item. The schedule book is a copy of the player's bound book and never drops.
        if (creative) {
            if (!engineModule.isEmpty()) spawnAtLocation(level, engineModule);
            if (!fuelStack.isEmpty()) spawnAtLocation(level, fuelStack);
            ejectPassengers();
            discard();
            return true;
        }
        damageCounter += damage;
        // Damage adds up across hits; two hits of 4.0 reach the threshold. A hit below the
        // threshold is still reported as handled.
        if (damageCounter < DESTROY_THRESHOLD) return true;
        // Threshold reached - drop a fresh chassis item with all quality fields
        // baked in, then drop the installed engine module and fuel as vanilla ItemEntities.
        com.sylenix.tier.t2_transport.item.LocomotiveItem chassisTag;
        chassisTag = switch (frameSize()) {
            case SMALL -> Tier2Transport.LOCOMOTIVE_SMALL.get();
            case STANDARD -> Tier2Transport.LOCOMOTIVE_STANDARD.get();
            case LARGE -> Tier2Transport.LOCOMOTIVE_LARGE.get();
        };
        // The chassis keeps its frame tier, livery, chimney and a non-blank nameplate. Water,
        // throttle, reverser and schedule progress are not carried over.
        ItemStack chassis = new ItemStack(chassisTag);
        chassis.set(PlatformDataComponents.LOCOMOTIVE_LIVERY.get(), livery());
        chassis.set(PlatformDataComponents.CHIMNEY_STYLE.get(), chimneyStyle);
        if (!nameplate.isBlank()) chassis.set(PlatformDataComponents.LOCOMOTIVE_NAMEPLATE.get(), nameplate);
        spawnAtLocation(level, chassis);
        if (!engineModule.isEmpty()) spawnAtLocation(level, engineModule);
        if (!fuelStack.isEmpty()) spawnAtLocation(level, fuelStack);
        ejectPassengers();
        discard();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        LocomotiveFrameSize loadedFrame = in.read(
                "FrameSize", LocomotiveFrameSize.CODEC).orElse(LocomotiveFrameSize.STANDARD);
        Livery loadedLivery = in.read(
                "Livery", Livery.CODEC).orElse(Livery.BRASS_TRIM_BLACK);
        // The frame is written to entityData before the refresh below, so hitboxes and part
        // offsets use the loaded frame.
        entityData.set(FRAME_SIZE_ORDINAL, loadedFrame.ordinal());
        entityData.set(LIVERY_ORDINAL, loadedLivery.ordinal());
        chimneyStyle = in.read("Chimney", ChimneyStyle.CODEC).orElse(ChimneyStyle.TALL_STOVEPIPE);
        nameplate = in.getStringOr("Nameplate", "");
        entityData.set(WATER_MB, in.getIntOr("WaterMb", 0));
        engineModule = in.read("Engine", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        scheduleBook = in.read("Schedule", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        fuelStack = in.read("Fuel", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Throttle goes through the 0–8 clamp, the reverser ordinal is clamped to a valid index,
        // and the dwell is floored at 0.
        setThrottle(in.getIntOr("Throttle", 0));
        int rev = in.getIntOr("Reverser", Reverser.F.ordinal());
        entityData.set(REVERSER_ORDINAL, Mth.clamp(rev, 0, Reverser.values().length - 1));
        stopAtTicks = Math.max(0, in.getIntOr("StopAtTicks", 0));
        damageCounter = in.getFloatOr("DamageCounter", 0f);
        sourceStationPos = in.read("SourceStation", BlockPos.CODEC).orElse(null);
        waterLowFlag = in.getBooleanOr("WaterLowFlag", false);
        // Rebuild part hitboxes to match the restored frame size.
        refreshDimensions();
        if (parts != null) {
            for (LocomotivePart p : parts) p.refreshDimensions();
        }
        updatePartPositions();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.store("FrameSize", LocomotiveFrameSize.CODEC, frameSize());
        out.store("Livery", Livery.CODEC, livery());
        out.store("Chimney", ChimneyStyle.CODEC, chimneyStyle);
        out.putString("Nameplate", nameplate);
        out.putInt("WaterMb", waterMb());
        out.store("Engine", ItemStack.OPTIONAL_CODEC, engineModule);
        out.store("Schedule", ItemStack.OPTIONAL_CODEC, scheduleBook);
        out.store("Fuel", ItemStack.OPTIONAL_CODEC, fuelStack);
        out.putInt("Throttle", throttle());
        out.putInt("Reverser", entityData.get(REVERSER_ORDINAL));
        // Keys that hold defaults are left out. Their read fallbacks (0, 0f, null, false) restore
        // the same state.
        if (stopAtTicks > 0) {
            out.putInt("StopAtTicks", stopAtTicks);
        }
        if (damageCounter > 0f) {
            out.putFloat("DamageCounter", damageCounter);
        }
        if (sourceStationPos != null) {
            out.store("SourceStation", net.minecraft.core.BlockPos.CODEC, sourceStationPos);
        }
        if (waterLowFlag) {
            out.putBoolean("WaterLowFlag", true);
        }
    }

    /**
     * The seat offset is the same for every frame size.
     */
    @Override
    protected Vec3 getPassengerAttachmentPoint(
            Entity passenger, net.minecraft.world.entity.EntityDimensions dimensions, float partialTick) {
        // Fixed seat offset for the rider.
        return new Vec3(0.0, 0.40, -0.35);
    }
}
