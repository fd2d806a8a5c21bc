// Stand-in for the host's net.minecraft.world.entity.Entity, written from this project's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Something in the world that is not a block: position, rotation, motion, level, tags, passengers,
 * removal, synched data and saved data.
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private boolean onGround;
    public boolean noPhysics;
    public boolean horizontalCollision;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean invisible;
    private boolean glowing;
    private int remainingFireTicks;
    protected Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Pose pose = Pose.STANDING;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    /** Why an entity left the world. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    // ---- type, level, identity ----

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level.damageSources();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public RandomSource getRandom() {
        return random;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) {
    }

    public boolean is(Entity other) {
        return this == other;
    }

    // ---- names ----

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type != null ? type.getDescription() : Component.literal(getClass().getSimpleName());
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    /** An entity hears nothing; players override this to print chat. */
    public void sendSystemMessage(Component message) {
    }

    // ---- position ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    /**
     * Always 0.85 of the height here. The game takes the eye height stored in the dimensions,
     * which an entity type can set to another value.
     */
    public float getEyeHeight() {
        return dimensions.height() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /**
     * The partial tick is ignored, so this gives the current eye position, where the game
     * interpolates between the previous and current position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        snapTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    /**
     * The relatives set and setCamera are ignored, so every value is taken as absolute, and a new
     * level only replaces the field on this same entity.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot,
            float xRot, boolean setCamera) {
        if (level != this.level) {
            this.level = level;
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    /**
     * The mover type is ignored, and the move never collides with blocks or sets onGround or
     * horizontalCollision, with or without noPhysics, unlike the game's collision handling.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- rotation and motion ----

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    // ---- looking at blocks ----

    /**
     * The first block with a shape along the view ray within {@code distance} (fluids only when
     * {@code includeFluids}), or a miss at the ray's end. Steps through the ray in 1/20 blocks.
     */
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        // The game traces the exact ray against collision and fluid shapes. Sampling every 1/20
        // block can pass over a block the ray only clips at a corner, and the returned location is
        // the sample point, not the point on the face.
        Vec3 from = getEyePosition(partialTick);
        Vec3 dir = getViewVector(partialTick);
        Vec3 to = from.add(dir.x * distance, dir.y * distance, dir.z * distance);
        BlockPos last = BlockPos.containing(from);
        int steps = (int) Math.ceil(distance * 20);
        for (int i = 0; i <= steps; i++) {
            double t = distance * i / Math.max(1, steps);
            Vec3 at = from.add(dir.x * t, dir.y * t, dir.z * t);
            BlockPos p = BlockPos.containing(at);
            if (p.equals(last) && i > 0) continue;
            BlockState state = level().getBlockState(p);
            boolean fluidOnly = !state.getFluidState().isEmpty() && state.getFluidState().createLegacyBlock() == state;
            if (!state.isAir() && (fluidOnly ? includeFluids : !state.getShape(level(), p).isEmpty())) {
                Direction face = faceBetween(last, p, dir);
                return new BlockHitResult(at, face, p, false);
            }
            last = p;
        }
        return BlockHitResult.miss(to, Direction.getNearest(dir.x, dir.y, dir.z).getOpposite(),
                BlockPos.containing(to));
    }

    private static Direction faceBetween(BlockPos from, BlockPos to, Vec3 dir) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        if (dx != 0 && dy == 0 && dz == 0) return dx > 0 ? Direction.WEST : Direction.EAST;
        if (dy != 0 && dx == 0 && dz == 0) return dy > 0 ? Direction.DOWN : Direction.UP;
        if (dz != 0 && dx == 0 && dy == 0) return dz > 0 ? Direction.NORTH : Direction.SOUTH;
        return Direction.getNearest(dir.x, dir.y, dir.z).getOpposite();
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    /**
     * The partial tick is ignored and the current rotation is used, where the game interpolates
     * the rotation from the previous tick.
     */
    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(xRot, yRot);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double f = xRot * (Math.PI / 180.0);
        double g = -yRot * (Math.PI / 180.0);
        double h = Math.cos(g);
        double i = Math.sin(g);
        double j = Math.cos(f);
        double k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    // ---- size ----

    public AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 position) {
        // The stored dimensions (refreshDimensions updates them), so the constructor never calls an override.
        return dimensions.makeBoundingBox(position);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type != null ? type.getDimensions() : dimensions;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        setBoundingBox(makeBoundingBox());
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    // ---- ticking and removal ----

    public void tick() {
        baseTick();
    }

    /**
     * Only counts fire ticks down, dealing no fire damage, and runs none of the game's checks for
     * water, lava or portals.
     */
    public void baseTick() {
        xOld = xo = getX();
        yOld = yo = getY();
        zOld = zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /**
     * The level is not told of the removal here, while the game's setRemoved also passes the
     * reason to the level's callback so the level drops the entity.
     */
    public final void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        ejectPassengers();
        stopRiding();
        onRemoval(reason);
    }

    public void onRemoval(RemovalReason reason) {
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void checkDespawn() {
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    // ---- tags ----

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    // ---- flags ----

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /**
     * Follows the shift key here, whereas the game returns whether the pose is CROUCHING.
     */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith(Entity entity) {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    /** Client-side position smoothing; entities without one return null. */
    public InterpolationHandler getInterpolation() {
        return null;
    }

    public boolean isMultipartEntity() {
        return false;
    }

    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    // ---- interaction and damage ----

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return interact(player, hand);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerableToBase(source);
    }

    /** Removed entities take no damage; invulnerable ones only what bypasses invulnerability. */
    public final boolean isInvulnerableToBase(DamageSource source) {
        // Checks two fixed keys only. The game uses the bypasses-invulnerability tag, lets a
        // creative player's damage through, and also blocks fire damage to fire-immune entities
        // and fall damage to types immune to falling.
        return isRemoved() || invulnerable
                && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    /** Sounds are not played by the stand-in. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) {
        return spawnAtLocation(level, new ItemStack(item));
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
        return entity;
    }

    // ---- riding ----

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        return startRiding(vehicle, force, true);
    }

    /**
     * Only self and null are refused, and force and sendEvent are unused. The game also asks this
     * entity and the vehicle whether the ride is allowed, and refuses a vehicle that already rides
     * this entity.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this || vehicle == null) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void addPassenger(Entity passenger) {
        if (!passengers.contains(passenger)) {
            passengers.add(passenger);
        }
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    /** Puts the passenger on its seat: this entity's position plus its passenger attachment point. */
    public void positionRider(Entity passenger) {
        if (passengers.contains(passenger)) {
            passenger.setPos(position().add(getPassengerAttachmentPoint(passenger, getDimensions(getPose()), 1.0F)));
        }
    }

    /** A passenger's tick, run by the level after its vehicle's: no motion of its own, then onto its seat. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) {
            getVehicle().positionRider(this);
        }
    }

    // ---- saving ----

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /** Writes position, rotation, tags and the subclass's data. */
    public void saveWithoutId(ValueOutput output) {
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putString("UUID", uuid.toString());
        if (customName != null) {
            output.putString("CustomName", customName.getString());
        }
        output.store("Tags", com.mojang.serialization.Codec.STRING.listOf(), List.copyOf(tags));
        addAdditionalSaveData(output);
    }

    /** Reads what saveWithoutId wrote. */
    public void load(ValueInput input) {
        double x = input.getDoubleOr("X", getX());
        double y = input.getDoubleOr("Y", getY());
        double z = input.getDoubleOr("Z", getZ());
        snapTo(x, y, z, input.getFloatOr("YRot", yRot), input.getFloatOr("XRot", xRot));
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        input.getString("CustomName").ifPresent(s -> customName = Component.literal(s));
        tags.clear();
        input.read("Tags", com.mojang.serialization.Codec.STRING.listOf()).ifPresent(tags::addAll);
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " id=" + id + " at "
                + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
