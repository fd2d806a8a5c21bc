package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.ItemRequirement;
import com.sylenix.npc.api.WorkerClass;
import com.sylenix.npc.data.JobListing;
import com.sylenix.npc.data.LaborerNamePool;
import com.sylenix.npc.data.PlayerReputation;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.menu.JobOfficeMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the job office.
 *
 * <p>State:
 * <ul>
 *   <li>{@link #availableLaborers} — the current listings. New ones are added whenever
 *       game-time crosses {@link #nextRefreshGameTime} (a simple {@code 24000L}-tick day).
 *   <li>{@link #lastInteractor} + {@link #lastInteractorReputation} — reputation of whichever player
 *       most recently interacted with the office, cached so a later server tick without that
 *       player online still knows whose reputation drives the next batch size.
 * </ul>
 */
public class JobOfficeBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Keys are written only when the field differs from its default, so the defaults in
     * loadAdditional must match the field initializers.
     */
    private static final String NBT_LISTINGS = "Listings";
    private static final String NBT_NEXT_REFRESH = "NextRefresh";
    private static final String NBT_LAST_INTERACTOR = "LastInteractor";
    private static final String NBT_LAST_INTERACTOR_REP = "LastInteractorReputation";

    /** A "day" in the job-market refresh cycle. */
    private static final long TICKS_PER_DAY = 24_000L;
    /** Listings age out of the market after this many ticks. */
    private static final long LISTING_LIFETIME_TICKS = 3 * TICKS_PER_DAY;
    /** Hard cap on how many listings can be pinned to the office at once. */
    static final int MAX_LISTINGS = 9;
    /** Iron ingots required to recruit one laborer. */
    private static final int LABORER_SIGNING_INGOTS = 8;

    /**
     * Live list, handed out as-is by availableLaborers(). Changes made through that reference do
     * not call setChanged.
     */
    private List<JobListing> availableLaborers = new ArrayList<>();
    /**
     * 0 means the first server tick always runs a refresh. It is also the value omitted on save.
     */
    private long nextRefreshGameTime = 0L;
    @Nullable private UUID lastInteractor = null;
    /**
     * 50 is the neutral default. The constructor, setLastInteractor(null), saveAdditional and
     * loadAdditional all assume this same value.
     */
    private int lastInteractorReputation = 50;

    public JobOfficeBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.JOB_OFFICE_BE.get(), pos, state);
    }

    /** Drops the listing of the given laborer, if present. */
    public void removeListing(UUID uuid) {
        // Marks the block dirty only when a listing was actually removed.
        boolean removed = availableLaborers.removeIf(l -> l.laborerUUID().equals(uuid));
        if (removed) setChanged();
    }

    public List<JobListing> availableLaborers() { return availableLaborers; }

    public void setAvailableLaborers(List<JobListing> listings) {
        // Copied, so later edits to the caller's list cannot change this office's listings.
        this.availableLaborers = new ArrayList<>(listings);
        setChanged();
    }

    public long nextRefreshGameTime() { return nextRefreshGameTime; }

    public void setNextRefreshGameTime(long t) {
        this.nextRefreshGameTime = t;
        setChanged();
    }

    @Nullable
    public UUID lastInteractor() { return lastInteractor; }

    public int lastInteractorReputation() { return lastInteractorReputation; }

    /**
     * Leaves the cached reputation untouched. A bare null literal is ambiguous between the two
     * overloads and needs a cast.
     */
    public void setLastInteractor(@Nullable UUID uuid) {
        this.lastInteractor = uuid;
        setChanged();
    }

    /**
     * Caches the player's current reputation (applying drift first) so a later server tick
     * can refresh listings without needing a live player reference.
     */
    public void setLastInteractor(@Nullable Player player) {
        if (player == null) {
            this.lastInteractor = null;
            this.lastInteractorReputation = 50;
        } else {
            this.lastInteractor = player.getUUID();
            PlayerReputation pr = ReputationAttachment.get(player);
            // applyDrift reports whether the reputation changed, and it is written back to the
            // player only then.
            if (pr.applyDrift(player.level().getGameTime())) {
                ReputationAttachment.set(player, pr);
            }
            this.lastInteractorReputation = pr.getReputation();
        }
        setChanged();
    }

    /**
     * Expiry runs before the refresh so that freed slots count toward the new batch's capacity.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, JobOfficeBlockEntity be) {
        long now = level.getGameTime();

        // Drop listings whose lifetime has run out.
        if (!be.availableLaborers.isEmpty()) {
            int before = be.availableLaborers.size();
            // A listing leaves on the tick it expires. One created at 1000 expires at 73000.
            be.availableLaborers.removeIf(l -> l.expiresAtGameTime() <= now);
            if (be.availableLaborers.size() != before) be.setChanged();
        }

        if (now >= be.nextRefreshGameTime) {
            be.refreshDailyListings(level, now);
            // Scheduled from now, not from the old deadline, so a long gap yields one batch rather
            // than a catch-up.
            be.nextRefreshGameTime = now + TICKS_PER_DAY;
            be.setChanged();
        }
    }

    /**
     * Adds a reputation-weighted batch of new laborer listings, up to {@link #MAX_LISTINGS}.
     */
    private void refreshDailyListings(Level level, long now) {
        // Null off the server, with no recorded interactor, or when that player is offline.
        @Nullable Player employer = findEmployer(level);

        // Use the live reputation when the employer is online, otherwise the cached one.
        int rep = employer != null
                ? reputationOf(employer, now)
                : lastInteractorReputation;

        Random rng = new Random();
        // Rep-weighted base batch size.
        int count;
        // Exactly 50 falls in the 1–3 band, not the 2–3 one.
        if (rep > 50) {
            count = 2 + rng.nextInt(2);       // 2–3
        } else if (rep >= 30) {
            count = 1 + rng.nextInt(3);       // 1–3
        } else if (rep >= 10) {
            count = 1 + rng.nextInt(2);       // 1–2
        } else {
            // Very low reputation: a single listing.
            count = 1;
        }

        int capacity = MAX_LISTINGS - availableLaborers.size();
        // Capacity can go negative if setAvailableLaborers stored more than MAX_LISTINGS, so it is
        // clamped to 0. With 8 listings and count 3, only 1 is added.
        int toAdd = Math.min(count, Math.max(0, capacity));

        for (int i = 0; i < toAdd; i++) {
            // At rep >= 30 every candidate is willing; otherwise the first one is and the rest
            // are a coin flip.
            boolean willHire = rep >= 30 || i == 0 || rng.nextInt(2) == 0;
            availableLaborers.add(new JobListing(
                    UUID.randomUUID(),
                    LaborerNamePool.pick(rng),
                    WorkerClass.LABORER,
                    ItemRequirement.of(Items.IRON_INGOT, LABORER_SIGNING_INGOTS),
                    now + LISTING_LIFETIME_TICKS,
                    willHire));
        }

        // Low-reputation employer gets a heads-up.
        if (rep < 10 && employer instanceof ServerPlayer sp) {
            // Sent even when the office was already full and nothing was added.
            sp.sendOverlayMessage(Component.translatable("sylenix.menu.job_office.rep_too_low"));
        }
    }

    @Nullable
    private Player findEmployer(Level level) {
        if (level instanceof ServerLevel server) {
            if (lastInteractor == null) return null;
            return server.getPlayerByUUID(lastInteractor);
        }
        return null;
    }

    private static int reputationOf(Player player, long now) {
        PlayerReputation pr = ReputationAttachment.get(player);
        if (pr.applyDrift(now)) {
            ReputationAttachment.set(player, pr);
        }
        return pr.getReputation();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.job_office.title");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new JobOfficeMenu(containerId, playerInv, this);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        if (!availableLaborers.isEmpty()) {
            out.store(NBT_LISTINGS, JobListing.LIST_CODEC, availableLaborers);
        }
        if (nextRefreshGameTime != 0L) {
            out.putLong(NBT_NEXT_REFRESH, nextRefreshGameTime);
        }
        if (lastInteractor != null) {
            out.store(NBT_LAST_INTERACTOR, UUIDUtil.CODEC, lastInteractor);
        }
        if (lastInteractorReputation != 50) {
            out.putInt(NBT_LAST_INTERACTOR_REP, lastInteractorReputation);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Wrapped in an ArrayList because serverTick and removeListing remove from the list in
        // place.
        this.availableLaborers = new ArrayList<>(in.read(NBT_LISTINGS, JobListing.LIST_CODEC).orElse(List.of()));
        this.nextRefreshGameTime = in.getLongOr(NBT_NEXT_REFRESH, 0L);
        this.lastInteractor = in.read(NBT_LAST_INTERACTOR, UUIDUtil.CODEC).orElse(null);
        this.lastInteractorReputation = in.getIntOr(NBT_LAST_INTERACTOR_REP, 50);
    }
}
