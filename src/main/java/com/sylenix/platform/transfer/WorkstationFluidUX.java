package com.sylenix.platform.transfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Empty/full bucket UX shim for fluid-bearing workstations.
 *
 * <p>Each fluid workstation that wants the vanilla "right-click with bucket" feel wires this
 * call from its block's {@code useItemOn}.
 *
 * <p>Usage:
 * <pre>
 *   &#064;Override public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
 *       BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
 *       if (WorkstationFluidUX.handleBucket(level, pos, player, hand, stack) == InteractionResult.SUCCESS) {
 *           return InteractionResult.SUCCESS;
 *       }
 *       return super.useItemOn(stack, state, level, pos, player, hand, hit);
 *   }
 * </pre>
 */
public final class WorkstationFluidUX {

    private WorkstationFluidUX() {}

    /**
     * Millibuckets in one bucket. Every insert and extract moves exactly this amount or nothing at
     * all.
     */
    public static final int BUCKET_MB = 1000;

    /**
     * Attempt bucket-place (insert) or bucket-pick-up (extract) interactions. Returns
     * {@link InteractionResult#SUCCESS} on the action that fired, or
     * {@link InteractionResult#TRY_WITH_EMPTY_HAND} if the held stack isn't a recognized bucket
     * variant or the action couldn't run (full tank, wrong fluid, no valid face exposed).
     */
    public static InteractionResult handleBucket(Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack) {
        return handleBucket(level, pos, player, hand, stack, null);
    }

    /**
     * Same as {@link #handleBucket(Level, BlockPos, Player, InteractionHand, ItemStack)} but
     * with an optional direct {@link ResourceHandler}. When non-null it is used instead of
     * querying the block's fluid capability. Pass {@code null} for the side-cap-only behavior.
     */
    public static InteractionResult handleBucket(Level level, BlockPos pos, Player player, InteractionHand hand,
                                                  ItemStack stack, @Nullable ResourceHandler<FluidResource> directHandler) {
        // This check must come before the BucketItem check. The empty bucket is itself a
        // BucketItem holding Fluids.EMPTY, so swapping the two would send it down the insert path.
        if (stack.is(Items.BUCKET)) {
            return tryExtract(level, pos, player, hand, stack, directHandler);
        }
        if (stack.getItem() instanceof BucketItem bi) {
            return tryInsert(level, pos, player, hand, stack, bi.content, directHandler);
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    // ── insert (player → machine, place water/lava) ─────────────────────────

    private static InteractionResult tryInsert(Level level, BlockPos pos, Player player,
                                                InteractionHand hand, ItemStack stack, Fluid fluid,
                                                @Nullable ResourceHandler<FluidResource> direct) {
        // Guards any other BucketItem that carries no fluid, so an empty resource is never offered
        // to a tank.
        if (fluid == Fluids.EMPTY) return InteractionResult.TRY_WITH_EMPTY_HAND;
        FluidResource resource = FluidResource.of(new FluidStack(fluid, BUCKET_MB));

        if (direct != null) {
            // A direct handler replaces the capability lookup entirely. If it refuses, the faces
            // are not tried.
            return insertInto(direct, resource, level, pos, player, hand, stack);
        }
        // Side cap path: try the unsided capability, then each face.
        for (Direction side : SIDES) {
            ResourceHandler<FluidResource> h = level.getCapability(Capabilities.Fluid.BLOCK, pos, side);
            if (h == null) continue;
            InteractionResult r = insertInto(h, resource, level, pos, player, hand, stack);
            if (r == InteractionResult.SUCCESS) return r;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    private static InteractionResult insertInto(ResourceHandler<FluidResource> handler, FluidResource resource,
                                                 Level level, BlockPos pos, Player player,
                                                 InteractionHand hand, ItemStack stack) {
        // Fills slots in index order until 1000 mB are placed, e.g. 400 mB into slot 0 and 600 mB
        // into slot 1. Returning before commit closes the transaction uncommitted, which rolls
        // back any partial inserts. The tank therefore only ever gains a whole bucket.
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = 0;
            for (int i = 0; i < handler.size(); i++) {
                int got = handler.insert(i, resource, BUCKET_MB - inserted, tx);
                inserted += got;
                if (inserted >= BUCKET_MB) break;
            }
            if (inserted < BUCKET_MB) return InteractionResult.TRY_WITH_EMPTY_HAND;
            tx.commit();
        }
        // Only the server changes the player's items and plays the sound.
        if (!level.isClientSide()) {
            // Creative players keep the full bucket and receive no empty one.
            if (!player.isCreative()) {
                stack.shrink(1);
                ItemStack empty = new ItemStack(Items.BUCKET);
                // If the hand held a single bucket, the empty one replaces it in place. Otherwise
                // it goes into the inventory, or is dropped when there is no room.
                if (stack.isEmpty()) {
                    player.setItemInHand(hand, empty);
                } else if (!player.getInventory().add(empty)) {
                    player.drop(empty, false);
                }
            }
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return InteractionResult.SUCCESS;
    }

    // ── extract (machine → player, pick up water/lava) ──────────────────────

    private static InteractionResult tryExtract(Level level, BlockPos pos, Player player,
                                                 InteractionHand hand, ItemStack stack,
                                                 @Nullable ResourceHandler<FluidResource> direct) {
        if (direct != null) {
            return extractFrom(direct, level, pos, player, hand, stack);
        }
        for (Direction side : SIDES) {
            ResourceHandler<FluidResource> h = level.getCapability(Capabilities.Fluid.BLOCK, pos, side);
            if (h == null) continue;
            InteractionResult r = extractFrom(h, level, pos, player, hand, stack);
            if (r == InteractionResult.SUCCESS) return r;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    private static InteractionResult extractFrom(ResourceHandler<FluidResource> handler, Level level, BlockPos pos,
                                                  Player player, InteractionHand hand, ItemStack stack) {
        for (int i = 0; i < handler.size(); i++) {
            FluidResource present = handler.getResource(i);
            if (present.isEmpty()) continue;
            // Unlike insert, extract never combines slots: one slot must hold a full bucket on its
            // own.
            if (handler.getAmountAsLong(i) < BUCKET_MB) continue;
            Fluid fluid = present.toStack(BUCKET_MB).getFluid();
            ItemStack filled = bucketFor(fluid);
            // Fluids with no bucket item are skipped, and their slot is left untouched.
            if (filled.isEmpty()) continue;
            // A continue inside the try closes the transaction uncommitted, rolling back a short
            // extract before the next slot is tried.
            try (Transaction tx = Transaction.openRoot()) {
                int got = handler.extract(i, present, BUCKET_MB, tx);
                if (got < BUCKET_MB) continue;
                tx.commit();
            }
            if (!level.isClientSide()) {
                if (!player.isCreative()) {
                    // A stack of several empty buckets keeps the remainder in hand. The filled
                    // bucket then goes to the inventory or is dropped.
                    stack.shrink(1);
                    if (stack.isEmpty()) {
                        player.setItemInHand(hand, filled);
                    } else if (!player.getInventory().add(filled)) {
                        player.drop(filled, false);
                    }
                }
                level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Maps a fluid to its filled bucket item, or to ItemStack.EMPTY when no registered BucketItem
     * holds that fluid.
     */
    private static ItemStack bucketFor(Fluid fluid) {
        if (fluid == Fluids.WATER) return new ItemStack(Items.WATER_BUCKET);
        if (fluid == Fluids.LAVA) return new ItemStack(Items.LAVA_BUCKET);
        // Fallback: scan registered items for a BucketItem holding this fluid.
        for (var entry : BuiltInRegistries.ITEM.entrySet()) {
            if (entry.getValue() instanceof BucketItem bi && bi.content == fluid) {
                return new ItemStack(entry.getValue());
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Lookup order for the capability path. Index 0 is null, meaning the unsided capability.
     */
    private static final Direction[] SIDES;

    static {
        SIDES = new Direction[7];
        SIDES[0] = null;
        SIDES[1] = Direction.UP;
        SIDES[2] = Direction.DOWN;
        SIDES[3] = Direction.NORTH;
        SIDES[4] = Direction.SOUTH;
        SIDES[5] = Direction.EAST;
        SIDES[6] = Direction.WEST;
    }
}
