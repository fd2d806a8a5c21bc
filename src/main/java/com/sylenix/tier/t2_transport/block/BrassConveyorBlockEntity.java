package com.sylenix.tier.t2_transport.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.tier.t2_transport.Tier2Transport;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * BlockEntity for {@link BrassConveyorBlock}.
 *
 * <p>Running the belt draws mechanical SU from any attached shaft network.
 * While the network is producing at least {@link #MIN_RPM} the belt moves
 * items and the {@code brass_conveyor.belt_scroll} animation loops; when the
 * shaft stalls or the network is frozen, both the animation and the item
 * movement stop.</p>
 *
 * <p>Belt movement: {@link #tickServer} iterates ItemEntities in the belt's
 * detection volume. Each item gets a velocity along the facing direction of
 * {@link #BELT_BLOCKS_PER_TICK}; once an item is past
 * {@link #LEADING_EDGE_FRACTION} of the block, it's inserted into the next
 * block's {@link Capabilities.Item#BLOCK} capability. If the neighbour has no
 * item capability (open air, fluid pipe, whatever), the item keeps sliding
 * off the belt and is not inserted anywhere.</p>
 *
 * <p>No item collision with other entities, no per-direction variants, no
 * input/output filtering.</p>
 */
public class BrassConveyorBlockEntity extends BlockEntity implements GeoBlockEntity, IRotationalNode {

    /** RPM threshold below which the belt stops animating + stops moving items. */
    public static final int MIN_RPM = 8;

    /** SU request — 1 SU at {@link #MIN_RPM} = near-zero torque gate. */
    public static final long SU_REQUIRED = 1;

    private static final RawAnimation BELT_SCROLL =
        RawAnimation.begin().thenLoop("animation.brass_conveyor.belt_scroll");

    private final AnimatableInstanceCache cache =
        GeckoLibBridge.createInstanceCache(this);

    /** Cached RPM from the last network tick, read by the GeckoLib predicate. */
    private int cachedRpm = 0;
    /** True when the attached network is unfrozen and producing at least {@link #MIN_RPM}. */
    private boolean suAvailable = false;

    /** Belt speed in blocks/tick along the facing direction. */
    private static final double BELT_BLOCKS_PER_TICK = 0.06;
    /** Cap on items the belt pushes in a single tick. Beyond this the belt
     *  stops setting item velocity (insertion still happens). */
    private static final int MAX_ITEMS_ON_BELT = 12;
    /** Item must reach this fraction of the block's facing dimension before
     *  attempting the cross-face insert into the neighbour. */
    private static final double LEADING_EDGE_FRACTION = 0.75;

    public BrassConveyorBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Transport.BRASS_CONVEYOR_BE.get(), pos, state);
    }

    public Direction facing() {
        return getBlockState().getValue(HorizontalDirectionalBlock.FACING);
    }

    /** Cached RPM of the last network tick. */
    public int cachedRpm() {
        return cachedRpm;
    }

    /** True when the conveyor is currently powered + animating. */
    public boolean hasPower() {
        return suAvailable && cachedRpm >= MIN_RPM;
    }

    // ─── item physics ────────────────────────────────────────────────

    /**
     * Detection volume: items only interact with the belt while they're
     * inside the layer from Y+0.375 to Y+0.75 across the block's full
     * horizontal footprint.
     */
    public static AABB beltSpace(BlockPos pos) {
        return new AABB(pos.getX() + 0.0, pos.getY() + 0.375, pos.getZ() + 0.0,
                        pos.getX() + 1.0, pos.getY() + 0.750, pos.getZ() + 1.0);
    }

    /**
     * Server-side per-tick move + transfer. Items get a velocity toward
     * the facing direction; once they reach the leading edge AND can be
     * inserted into the neighbour's item capability, they're transferred
     * in the same tick.
     */
    public static void tickServer(net.minecraft.world.level.Level level, BlockPos pos,
                                  BlockState state, BrassConveyorBlockEntity be) {
        // Without power neither velocity nor insertion is applied, matching the stopped animation.
        if (!be.hasPower()) return;
        Direction facing = be.facing();
        java.util.List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, beltSpace(pos));
        if (items.isEmpty()) return;

        Vec3 facingVec = new Vec3(facing.getStepX(), 0, facing.getStepZ());
        // When more than MAX_ITEMS_ON_BELT items are present, no velocities are set, but step 2
        // still inserts any item already past the leading edge.
        boolean overloaded = items.size() > MAX_ITEMS_ON_BELT;
        // Step 1: set each item's horizontal velocity to the belt speed along
        // the facing direction, keeping its vertical motion.
        if (!overloaded) {
            for (ItemEntity item : items) {
                Vec3 currentMotion = item.getDeltaMovement();
                // At 0.06 blocks/tick an item at the block centre needs about 5 ticks to cover the
                // 0.25 to the leading edge.
                Vec3 targetMotion = facingVec.scale(BELT_BLOCKS_PER_TICK);
                // Vertical motion is kept so gravity and bounces still apply; only the horizontal
                // components are overwritten.
                item.setDeltaMovement(targetMotion.x, currentMotion.y, targetMotion.z);
            }
        }

        // Step 2: any item past LEADING_EDGE_FRACTION of the facing axis is
        // handed off to the neighbour's item handler. We compute "fraction
        // along the axis" from the item's position relative to the block.
        BlockPos targetPos = pos.relative(facing);
        // The neighbour is queried on the face touching this belt, so its side-specific handler is
        // the one used.
        ResourceHandler<ItemResource> sink = level.getCapability(
            Capabilities.Item.BLOCK, targetPos, facing.getOpposite());
        // Items already got their velocity in step 1, so with no handler ahead they keep moving
        // and drop off the front.
        if (sink == null) return; // open air / unconnected — items slide off the belt.

        for (ItemEntity item : items) {
            Vec3 itemPos = item.position();
            double fraction;
            // Fraction is how far along the facing axis the item sits, from 0 at the back edge to
            // 1 at the front. With the block at x=10 and the item at x=10.2, facing east gives 0.2
            // and is skipped, while facing west gives 0.8 and is inserted.
            if (facing.getStepX() != 0) {
                double rel = itemPos.x - pos.getX();
                fraction = facing.getStepX() > 0 ? rel : 1.0 - rel;
            } else {
                double rel = itemPos.z - pos.getZ();
                fraction = facing.getStepZ() > 0 ? rel : 1.0 - rel;
            }
            if (fraction < LEADING_EDGE_FRACTION) continue;
            ItemStack stack = item.getItem();
            if (stack.isEmpty()) continue;

            // Try to insert into the neighbour.
            ItemResource res = ItemResource.of(stack);
            // The insert only takes effect once the transaction is committed; leaving the try
            // block without a commit closes the root transaction and rolls the insert back, so a
            // refused item stays as it was.
            try (Transaction tx = Transaction.openRoot()) {
                int inserted = sink.insert(res, stack.getCount(), tx);
                // Nothing accepted means nothing to commit, so the item is left on the belt and
                // retried next tick.
                if (inserted <= 0) continue;
                tx.commit();
                // Remaining is taken from the original count, e.g. a stack of 10 with 4 accepted
                // leaves the entity holding 6, and 10 accepted discards it.
                int remaining = stack.getCount() - inserted;
                if (remaining <= 0) item.discard();
                else item.setItem(stack.copyWithCount(remaining));
            }
        }
    }

    // ─── IRotationalNode ────────────────────────────────────────────

    @Override public RotationalRole getRole() { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided() { return 0; }
    @Override public long getSURequired() { return SU_REQUIRED; }
    @Override public int  getPreferredRPM() { return MIN_RPM; }
    @Override public Direction.Axis getInputAxis() {
        // Shafts attach across the belt: a belt facing north or south takes its shaft on the X
        // axis, and one facing east or west on Z.
        return facing().getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }
    /**
     * Input and output share one axis, so a shaft line can pass through the conveyor.
     */
    @Override public Direction.Axis getOutputAxis() { return getInputAxis(); }

    /**
     * Receives the attached network's post-tick state. We cache the state on
     * the BE so the GeckoLib predicate can read it without querying the
     * network.
     */
    @Override
    public void onNetworkTick(com.sylenix.energy.rotational.network.NetworkState state) {
        // These fields are written only on the server side.
        if (level == null || level.isClientSide()) return;
        // A missing or frozen network counts as 0 RPM, so hasPower() goes false.
        int newRpm = state == null || state.frozen() ? 0 : state.rpm();
        boolean newSuAvailable = state != null
            && !state.frozen()
            && state.rpm() >= MIN_RPM;
        // Marking dirty and sending a block update happen only when a value changes, not on every
        // network tick.
        if (newRpm != cachedRpm || newSuAvailable != suAvailable) {
            cachedRpm = newRpm;
            suAvailable = newSuAvailable;
            setChanged();
            // Notify clients of the block update so the change reaches them.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // ─── sync ───────────────────────────────────────────────────────

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The client's belt animation reads these; they are not saved, the network tick sets them. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("CachedRpm", cachedRpm);
        tag.putBoolean("SuAvailable", suAvailable);
        return tag;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        cachedRpm = in.getIntOr("CachedRpm", 0);
        suAvailable = in.getBooleanOr("SuAvailable", false);
    }

    // ─── GeckoLib ───────────────────────────────────────────────────

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<BrassConveyorBlockEntity>("belt_scroll", test -> {
            BrassConveyorBlockEntity be = test.animatable();
            if (be.hasPower()) return test.setAndContinue(BELT_SCROLL);
            // Returning STOP halts the belt loop. Item physics also stop via
            // the hasPower() early-return in tickServer.
            return com.geckolib.animation.object.PlayState.STOP;
        }));
    }
}
