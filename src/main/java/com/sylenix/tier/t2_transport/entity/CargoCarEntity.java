package com.sylenix.tier.t2_transport.entity;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.data.CargoFrameSize;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.rail.IronRailTraversal;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A cargo car: a {@link GeoEntity} that follows the entity it is coupled behind along the rail,
 * moved by {@link IronRailTraversal}.
 */
public class CargoCarEntity extends Entity implements GeoEntity {

    private static final RawAnimation COUPLING_SWAY = RawAnimation.begin()
            .thenLoop("animation.cargo_car.coupling_sway");
    private static final RawAnimation WHEELS_ROLL = RawAnimation.begin()
            .thenLoop("animation.cargo_car.wheels_roll");

    /** 4 blocks/s — `wheels_roll`'s authored reference rate; 1.0× animation speed == 4 bps. */
    private static final float WHEELS_REFERENCE_BPS = 4f;

    private static final EntityDataAccessor<Float> WHEEL_SPEED_BPS =
            SynchedEntityData.defineId(CargoCarEntity.class, EntityDataSerializers.FLOAT);

    private CargoFrameSize frameSize = CargoFrameSize.STANDARD;
    private ItemStack cargoModule = ItemStack.EMPTY;
    /** UUID of the entity this car is coupled behind. */
    @Nullable private UUID leadEntityUuid = null;

    private net.minecraft.core.NonNullList<ItemStack> moduleInventory = net.minecraft.core.NonNullList.create();
    private int moduleTankMb = 0;
    @Nullable private net.minecraft.world.level.block.state.BlockState moduleFlatBlock = null;

    private static final float DESTROY_THRESHOLD = 8f;
    private float damageCounter = 0f;

    /** Whether yRotO has been seeded with the first rail yaw yet. */
    private boolean yawInitialized = false;

    private final InterpolationHandler interpolation = new InterpolationHandler(this);

    private final CargoCarPart[] parts;

    /**
     * Half-width of the parent's own narrow collision box; each {@link CargoCarPart} covers the
     * rest of the car's length.
     */
    private static final float PARENT_AABB_HALF_WIDTH = 0.49f;

    public CargoCarEntity(EntityType<? extends CargoCarEntity> type, Level level) {
        super(type, level);
        parts = new CargoCarPart[] { new CargoCarPart(this), new CargoCarPart(this) };
        // Reserve one contiguous id block: the parent first, then each part in order.
        setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // parts is still null if this runs before the constructor has created the array.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                // Part i always gets parent id + i + 1, so any id change on the parent re-derives
                // the whole block.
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

    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    public CargoFrameSize frameSize() { return frameSize; }
    public void setFrameSize(CargoFrameSize size) {
        this.frameSize = size;
        // Frame size drives the inventory capacity, the bounding box and the parts' dimensions,
        // so all of them are rebuilt here.
        rebuildInventoryForModule();
        refreshDimensions();
        if (parts != null) {
            for (CargoCarPart p : parts) {
                p.refreshDimensions();
            }
        }
        updatePartPositions();
    }

    public ItemStack cargoModule() { return cargoModule; }
    public void setCargoModule(ItemStack m) {
        // Only a change of module type rebuilds the slots, so reopening the menu keeps the cargo.
        boolean sameType = m.isEmpty() == cargoModule.isEmpty() && Objects.equals(
                m.get(PlatformDataComponents.CARGO_MODULE_TYPE.get()),
                cargoModule.get(PlatformDataComponents.CARGO_MODULE_TYPE.get()));
        this.cargoModule = m;
        if (!sameType) rebuildInventoryForModule();
    }

    @Nullable public UUID leadEntityUuid() { return leadEntityUuid; }
    public void setLeadEntityUuid(@Nullable UUID uuid) { this.leadEntityUuid = uuid; }

    public net.minecraft.core.NonNullList<ItemStack> moduleInventory() { return moduleInventory; }
    public int moduleTankMb() { return moduleTankMb; }
    public void setModuleTankMb(int mb) { this.moduleTankMb = mb; }
    @Nullable public net.minecraft.world.level.block.state.BlockState moduleFlatBlock() { return moduleFlatBlock; }
    public void setModuleFlatBlock(@Nullable net.minecraft.world.level.block.state.BlockState bs) { this.moduleFlatBlock = bs; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Read by the wheel animation controller to set its play speed.
        builder.define(WHEEL_SPEED_BPS, 0f);
    }

    public float wheelSpeedBps() { return entityData.get(WHEEL_SPEED_BPS); }
    public void setWheelSpeedBps(float bps) { entityData.set(WHEEL_SPEED_BPS, bps); }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // frameSize is still null when this runs from the Entity constructor.
        CargoFrameSize fs = this.frameSize != null ? this.frameSize : CargoFrameSize.STANDARD;
        // Narrow fixed footprint; only the height follows the frame size.
        float hw = PARENT_AABB_HALF_WIDTH;
        float h = fs.height();
        return new AABB(position.x - hw, position.y,     position.z - hw,
                        position.x + hw, position.y + h, position.z + hw);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // The parts are placed relative to both position and yaw, so both setters re-place them.
        updatePartPositions();
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        updatePartPositions();
    }

    /** Places the two parts ahead of and behind the pivot along the current yaw. */
    private void updatePartPositions() {
        // Guards calls made before the constructor assigns parts.
        if (parts == null) return;
        double yawRad = Math.toRadians(getYRot());
        // Unit forward vector for the yaw: 0° gives (0, 1), i.e. +Z, and 90° gives (-1, 0).
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double px = getX(), py = getY(), pz = getZ();
        // parts[0] sits 0.7 ahead and parts[1] sits 0.7 behind. At width 1.0 each part spans 0.2
        // to 1.2 from the pivot, so the car covers about 2.4 blocks end to end.
        parts[0].setPos(px + fx * CargoCarPart.END_OFFSET, py, pz + fz * CargoCarPart.END_OFFSET);
        parts[1].setPos(px - fx * CargoCarPart.END_OFFSET, py, pz - fz * CargoCarPart.END_OFFSET);
    }

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean canBeCollidedWith(Entity entity) { return !isRemoved(); }

    /**
     * Recreates {@link #moduleInventory} sized for the current (cargoModule, frameSize); with no
     * module it also clears the tank and flat-block state.
     */
    private void rebuildInventoryForModule() {
        // With no module, all module state is reset, including tank and flat block.
        if (cargoModule.isEmpty()) {
            // A new list replaces the old one, so stacks in the previous list are no longer held
            // by the car.
            moduleInventory = net.minecraft.core.NonNullList.create();
            moduleTankMb = 0;
            moduleFlatBlock = null;
            return;
        }
        // A module stack without the type component counts as INVENTORY here.
        CargoModuleType type = cargoModule.getOrDefault(
                com.sylenix.platform.data.PlatformDataComponents.CARGO_MODULE_TYPE.get(),
                CargoModuleType.INVENTORY);
        float mult = frameSize.capacityMultiplier();
        switch (type) {
            case INVENTORY -> moduleInventory = net.minecraft.core.NonNullList.withSize(
                    Math.round(type.baselineCapacity() * mult),
                    ItemStack.EMPTY);
            case HOPPER -> moduleInventory = net.minecraft.core.NonNullList.withSize(1, ItemStack.EMPTY);
            // Rounds half up, e.g. a multiplier of 1.5 gives 9 × 1.5 = 13.5, so 14 slots.
            case FLAT_BLOCK -> moduleInventory = net.minecraft.core.NonNullList.withSize(
                    Math.round(9f * mult), ItemStack.EMPTY);
            // TANK and PASSENGER modules have no item slots. The tank level lives in moduleTankMb.
            case TANK -> moduleInventory = net.minecraft.core.NonNullList.create();
            case PASSENGER -> moduleInventory = net.minecraft.core.NonNullList.create();
        }
    }

    /** Client: apply interpolation. Server: follow the coupled leader along the rail, or coast. */
    @Override
    public void tick() {
        super.tick();
        // Only the server moves the car. The client just replays the synced motion through
        // interpolation.
        if (level().isClientSide()) {
            if (interpolation.hasActiveInterpolation()) {
                interpolation.interpolate();
            }
            return;
        }

        Entity leader = Coupling.findLeader(this);

        if (leader != null) {
            // The leader's speed comes from its last-tick displacement × 20 ticks/s, e.g. 0.2
            // blocks/tick gives 4 bps.
            double ldx = leader.getX() - leader.xOld;
            double ldz = leader.getZ() - leader.zOld;
            double leaderBpt = Math.sqrt(ldx * ldx + ldz * ldz);
            float leaderBps = (float) (leaderBpt * 20.0);

            // When the car has fallen behind its target spot, add speed in proportion to the
            // gap, capped relative to the leader's own speed.
            Vec3 target = Coupling.followerTargetPosition(leader, this);
            double dxT = target.x - getX(), dzT = target.z - getZ();
            double gap = Math.sqrt(dxT * dxT + dzT * dzT);
            if (gap > 1.5) {
                // With a leader at 4 bps and a gap of 3.5, the boost is 8 and the cap is 4 × 1.5 +
                // 2 = 8, giving 8 bps. With a stopped leader the cap is 2 bps, so the car still
                // creeps up.
                float gapBoostBps = (float) ((gap - 1.5) * 4.0);
                leaderBps = Math.min(leaderBps + gapBoostBps, leaderBps * 1.5f + 2.0f);
            }

            // Try advancing one way along the rail first; the last argument picks the direction.
            double distCurrent = horizDist(getX(), getZ(), leader.getX(), leader.getZ());

            IronRailTraversal.AdvanceResult advanceResult = IronRailTraversal.advance(this, 1.0, leaderBps, 1.0f);
            Vec3 advanced = advanceResult.pos();

            // If that step took the car farther from the leader, advance the other way instead.
            if (leaderBps > 1e-4 || gap > 1.5) {
                double distForward = horizDist(advanced.x, advanced.z, leader.getX(), leader.getZ());
                if (distForward > distCurrent + 1e-4) {
                    advanceResult = IronRailTraversal.advance(this, 1.0, leaderBps, -1.0f);
                    advanced = advanceResult.pos();
                }
            }

            double advHorizGap = horizDist(advanced.x, advanced.z, leader.getX(), leader.getZ());
            Vec3 next;
            // The leader is effectively stopped and the car is within 1.5, so it stays on the rail
            // position.
            if (leaderBps < 0.001) {
                next = advanced;
            } else if (advHorizGap < 1.35) {
                // Close to the leader, the car snaps horizontally onto the coupling target but
                // keeps the rail height.
                next = new Vec3(target.x, advanced.y, target.z);
            } else {
                next = advanced;
            }
            // This also re-places both parts.
            setPos(next.x, next.y, next.z);

            // Seed yRotO on the first tick so the body doesn't rotate in from 0.
            if (!yawInitialized) {
                // yRotO is the previous-tick yaw used for render interpolation.
                this.yRotO = advanceResult.yawDeg();
                yawInitialized = true;
            }
            setYRot(advanceResult.yawDeg());

            // Ease pitch toward the slope of this tick's movement; climbing gives negative pitch.
            double xd = getX() - xo, yd = getY() - yo, zd = getZ() - zo;
            double horizSq = xd * xd + zd * zd;
            // Pitch is left unchanged while the car isn't moving horizontally.
            if (horizSq > 1e-6) {
                double horiz = Math.sqrt(horizSq);
                float targetPitch = (float) Math.toDegrees(-Math.atan2(yd, horiz));
                targetPitch = Mth.clamp(targetPitch, -45f, 45f);
                // Rising 1 block over 1 block targets -45°. Easing by 0.35 moves the pitch from 0
                // to -15.75 on the first tick.
                setXRot(Mth.lerp(0.35f, getXRot(), targetPitch));
            }
        } else {
            // No leader: coast, halving the remaining motion each tick.
            Vec3 motion = getDeltaMovement().scale(0.5);
            setDeltaMovement(motion);
            // Applied with setPos rather than move(), e.g. motion 1.0 becomes 0.5, then 0.25.
            setPos(position().add(motion));
        }

        // Wheel speed follows the distance actually travelled this tick; synced only when it
        // changes noticeably.
        double mxd = getX() - xo, mzd = getZ() - zo;
        float movedBps = (float) (Math.sqrt(mxd * mxd + mzd * mzd) * 20.0);
        // This threshold matches the 0.05 bps stop check in the wheel controller. Small changes
        // aren't synced.
        if (Math.abs(movedBps - wheelSpeedBps()) > 0.05f) {
            setWheelSpeedBps(movedBps);
        }
    }

    private static double horizDist(double x1, double z1, double x2, double z2) {
        double dx = x1 - x2, dz = z1 - z2;
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // On the client, this reports success without acting; the server does the work.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        ItemStack held = player.getItemInHand(hand);
        // Sneaking with an empty hand toggles coupling instead of opening anything.
        if (player.isShiftKeyDown() && held.isEmpty()) {
            if (leadEntityUuid != null) {
                setLeadEntityUuid(null);
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("sylenix.cargo_car.decoupled"));
            } else {
                Entity target = Coupling.findCoupleTarget(level(), this);
                if (target != null) {
                    setLeadEntityUuid(target.getUUID());
                    player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("sylenix.cargo_car.coupled"));
                } else {
                    player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("sylenix.cargo_car.couple.none_nearby"));
                }
            }
            return InteractionResult.SUCCESS;
        }
        // PASSENGER modules skip the container menu entirely -- mounting the car IS the
        // interaction.
        CargoModuleType type = cargoModule.isEmpty() ? null
                : cargoModule.get(com.sylenix.platform.data.PlatformDataComponents.CARGO_MODULE_TYPE.get());
        // A missing type component gives null here and falls through to the menu, unlike the
        // INVENTORY default used when sizing.
        if (type == CargoModuleType.PASSENGER) {
            player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        // Otherwise open this car's menu; the car's UUID and module are sent along to the client.
        net.minecraft.world.SimpleMenuProvider provider = new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> new com.sylenix.tier.t2_transport.menu.CargoCarMenu(id, inv, this),
                net.minecraft.network.chat.Component.translatable("sylenix.menu.cargo_car.title"));
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.openMenu(provider, buf -> {
                buf.writeUUID(this.getUUID());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, cargoModule);
            });
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Server-side damage entry point, also reached through the parts. When damage accumulates to
     * {@link #DESTROY_THRESHOLD}, the car is destroyed and drops its chassis item (matching its
     * frame size), its module item, and all inventory contents. Creative-mode players break it
     * instantly without item drops.
     */
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float damage) {
        // Stops a second hit in the same tick, such as one on each part, from dropping items
        // twice.
        if (isRemoved()) return false;
        if (damage <= 0f) return false;
        boolean creative = source.getEntity() instanceof Player p && p.getAbilities().instabuild;
        if (creative) {
            ejectPassengers();
            discard();
            return true;
        }
        // Damage adds up across hits and is saved, e.g. two hits of 4 reach the threshold of 8.
        damageCounter += damage;
        if (damageCounter < DESTROY_THRESHOLD) {
            // The hit counts as taken even when the car survives it.
            return true;
        }
        // Every CargoFrameSize needs a case here, or this switch stops compiling.
        ItemStack chassis = new ItemStack(switch (frameSize) {
            case SMALL -> Tier2Transport.CARGO_CAR_SMALL.get();
            case STANDARD -> Tier2Transport.CARGO_CAR_STANDARD.get();
            case LARGE -> Tier2Transport.CARGO_CAR_LARGE.get();
        });
        this.spawnAtLocation(level, chassis);
        if (!cargoModule.isEmpty()) {
            this.spawnAtLocation(level, cargoModule);
        }
        for (ItemStack s : moduleInventory) {
            if (!s.isEmpty()) {
                this.spawnAtLocation(level, s);
            }
        }
        ejectPassengers();
        discard();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput in) {
        frameSize = in.read("FrameSize", CargoFrameSize.CODEC).orElse(CargoFrameSize.STANDARD);
        cargoModule = in.read("Module", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        leadEntityUuid = in.read("LeadUuid", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
        moduleTankMb = in.getIntOr("TankMb", 0);
        moduleFlatBlock = in.read("FlatBlock", net.minecraft.world.level.block.state.BlockState.CODEC).orElse(null);
        // This must follow the frameSize and module reads and precede loadAllItems, so the list
        // has the right size. With no module it also resets the tank and flat block just read.
        rebuildInventoryForModule();
        net.minecraft.world.ContainerHelper.loadAllItems(in, moduleInventory);
        damageCounter = in.getFloatOr("DamageCounter", 0f);
        // The stored frame size may change the height, so the box is recomputed.
        refreshDimensions();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput out) {
        out.store("FrameSize", CargoFrameSize.CODEC, frameSize);
        out.store("Module", ItemStack.OPTIONAL_CODEC, cargoModule);
        // Keys are written only for non-default values; the reads above fall back to those same
        // defaults.
        if (leadEntityUuid != null) out.store("LeadUuid", net.minecraft.core.UUIDUtil.CODEC, leadEntityUuid);
        if (moduleTankMb != 0) out.putInt("TankMb", moduleTankMb);
        if (moduleFlatBlock != null) out.store("FlatBlock", net.minecraft.world.level.block.state.BlockState.CODEC, moduleFlatBlock);
        net.minecraft.world.ContainerHelper.saveAllItems(out, moduleInventory, false);
        if (damageCounter > 0f) out.putFloat("DamageCounter", damageCounter);
    }

    private static final int IDLE_ANIM_WEIGHT = 0;

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Sway loops continuously, regardless of speed.
        controllers.add(new AnimationController<>("coupling_sway", test -> test.setAndContinue(COUPLING_SWAY)));
        controllers.add(new AnimationController<CargoCarEntity>("wheels", IDLE_ANIM_WEIGHT, state -> {
            float bps = state.animatable().wheelSpeedBps();
            // Below 0.05 bps the wheels stop and the speed is reset to 1.0.
            if (bps < 0.05f) {
                state.controller().setAnimationSpeed(1.0);
                return PlayState.STOP;
            }
            // Playback scales with speed, e.g. 8 bps plays at 2.0×.
            state.controller().setAnimationSpeed(bps / WHEELS_REFERENCE_BPS);
            return state.setAndContinue(WHEELS_ROLL);
        }));
    }
}
