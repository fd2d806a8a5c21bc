package com.sylenix.npc.zone.pasture;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Per-zone Pasture state: animal husbandry for one species.
 *
 * <p>One tick cycle:
 * <ol>
 *   <li>If at least two feed items are loaded (slot 0) and a pair of animals
 *       in zone can fall in love → breed them.</li>
 *   <li>Else if the zone has more than {@link #ADULT_POP_CAP} adults → slaughter
 *       the nearest one and collect the drops into the output.</li>
 *   <li>Else if the species yields a renewable product and the matching tool
 *       is in the secondary slot (shears for sheep, a bucket for cow/goat),
 *       collect it.</li>
 *   <li>Else no plan.</li>
 * </ol>
 *
 * <p>All actions need the worker's employer to be online.
 */
public class PastureMarkerBlockEntity extends ZoneMarkerBlockEntity {

    /**
     * Zone limits handed to the shared marker logic; every plan targets an animal found inside
     * zoneAabb().
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 2, 0);
    /**
     * Every plan returned by planCycle asks for this many ticks, whatever the action.
     */
    private static final int BASE_TICKS = 40;

    /** Feed slot, then a shears/bucket slot for produce. */
    private static final int FEED_SLOT_REL      = 0;
    /**
     * Slot indices are relative; add firstInputSlot() to get the real inventory index.
     */
    private static final int SECONDARY_SLOT_REL = 1;

    /** If adults exceed this in-zone, slaughter one. */
    private static final int ADULT_POP_CAP = 8;

    /**
     * Default species, and the fallback when a saved name no longer matches a constant.
     */
    private PastureSpecies species = PastureSpecies.COW;

    /** Cached action decision — reset after each performAction. */
    @Nullable private Action plannedAction = null;
    /** Breed target's second partner — tracked between plan and perform. */
    @Nullable private UUID partnerId = null;

    enum Action { BREED, SLAUGHTER, SHEAR, MILK }

    public PastureMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.PASTURE_MARKER_BE.get(), pos, state, 2);
    }

    @Override public ZoneRadii maxRadii() { return MAX; }
    @Override public int zoneOutlineColor() { return 0xFF8BC34A; }   // light green
    /**
     * No tool slot is used: toolSlotAccepts refuses every stack, and shears or buckets go in the
     * secondary input slot instead.
     */
    @Override protected boolean requiresTool() { return false; }

    @Override
    public boolean toolSlotAccepts(ItemStack stack) { return false; }

    @Override
    public boolean inputSlotAccepts(int relIndex, ItemStack stack) {
        // Feed is filtered by the current species, so the feed slot only holds that species'
        // items; this is why cycleSpecies refuses while it is loaded.
        if (relIndex == FEED_SLOT_REL) return species.acceptsFeed(stack);
        if (relIndex == SECONDARY_SLOT_REL) {
            // Either tool is accepted whatever the species; planCycle only uses shears for wool
            // species and a bucket for milk species.
            return stack.is(Items.SHEARS) || stack.is(Items.BUCKET);
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Species

    public PastureSpecies species() { return species; }

    /**
     * Swap species. Only allowed when the feed slot is empty.
     */
    public void cycleSpecies() {
        // Switching with feed loaded would leave items the new species may not accept.
        if (!inventory.getItem(firstInputSlot() + FEED_SLOT_REL).isEmpty()) return;
        species = species.next();
        // Persist the new species and push it to clients so the open menu shows it.
        setChanged();
        syncToClient();
    }

    // ---------------------------------------------------------------------
    // Cycle planning

    @Override
    @Nullable
    public CyclePlan planCycle(ServerLevel level, SylenixWorker worker) {
        // Scans the whole zone; performAction later rescans only a small box around the chosen
        // target.
        AABB aabb = zoneAabb();
        @SuppressWarnings("unchecked")
        Class<Animal> entityClass = (Class<Animal>) (Class<?>) species.entityClass();
        List<Animal> inZone = level.getEntitiesOfClass(entityClass, aabb);
        if (inZone.isEmpty()) return null;

        BlockPos centre = getBlockPos();
        ItemStack feed = inventory.getItem(firstInputSlot() + FEED_SLOT_REL);
        ItemStack tool = inventory.getItem(firstInputSlot() + SECONDARY_SLOT_REL);

        // Priority 1: breed if feed is loaded and we have an eligible pair.
        if (feed.getCount() >= 2) {
            Animal a = null, b = null;
            // Tries in turn each animal that accepts this feed and can be bred (age 0 and able to
            // fall in love), until one has another such animal within performAction's 2-block
            // rescan of it; two items are needed because doBreed consumes one per partner.
            Predicate<Animal> breedable = m -> m.isFood(feed) && m.getAge() == 0 && m.canFallInLove();
            for (Animal m : inZone) {
                if (!breedable.test(m)) continue;
                b = inZone.stream().filter(o -> o != m && breedable.test(o) && o.distanceToSqr(m) <= 4.0)
                    .findFirst().orElse(null);
                if (b != null) { a = m; break; }
            }
            if (a != null && b != null) {
                plannedAction = Action.BREED;
                // Only the second partner is remembered; doBreed matches it by UUID after the
                // rescan.
                partnerId = b.getUUID();
                // Walk to whichever of the pair is nearer the marker.
                Animal nearest = a.distanceToSqr(centre.getCenter()) <
                                 b.distanceToSqr(centre.getCenter()) ? a : b;
                // Targets the nearer partner's position at planning time; the animals may move
                // before performAction.
                return new CyclePlan(nearest.blockPosition(), BASE_TICKS);
            }
        }

        // Priority 2: slaughter the nearest adult if population cap exceeded.
        long adultCount = inZone.stream().filter(m -> !m.isBaby()).count();
        // Babies don't count: with a cap of 8, culling starts at 9 adults and removes one per
        // cycle until 8 remain.
        if (adultCount > ADULT_POP_CAP) {
            Animal cull = inZone.stream()
                .filter(m -> !m.isBaby())
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(centre.getCenter())))
                .orElse(null);
            if (cull != null) {
                plannedAction = Action.SLAUGHTER;
                return new CyclePlan(cull.blockPosition(), BASE_TICKS);
            }
        }

        // Priority 3: shear / milk when a tool is loaded and species matches.
        if (species.yieldsWool() && tool.is(Items.SHEARS)) {
            // Only adult sheep that report readyForShearing(), nearest to the marker centre first.
            Animal shearable = inZone.stream()
                .filter(m -> m instanceof Sheep s && s.readyForShearing() && !m.isBaby())
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(centre.getCenter())))
                .orElse(null);
            if (shearable != null) {
                plannedAction = Action.SHEAR;
                return new CyclePlan(shearable.blockPosition(), BASE_TICKS);
            }
        }
        if (species.yieldsMilk() && tool.is(Items.BUCKET)) {
            // Any adult of the species qualifies; milking depends only on an empty bucket in the
            // secondary slot.
            Animal milkable = inZone.stream()
                .filter(m -> !m.isBaby())
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(centre.getCenter())))
                .orElse(null);
            if (milkable != null) {
                plannedAction = Action.MILK;
                return new CyclePlan(milkable.blockPosition(), BASE_TICKS);
            }
        }

        // Clearing here keeps performAction from acting on a plan left over from an earlier cycle.
        plannedAction = null;
        partnerId = null;
        return null;
    }

    // ---------------------------------------------------------------------
    // Cycle execution

    @Override
    public void performAction(ServerLevel level, SylenixWorker worker, CyclePlan plan) {
        // Nothing planned, or the plan was already consumed.
        if (plannedAction == null) return;
        ServerPlayer player = resolveEmployer(level, worker);
        if (player == null) {
            // Love and damage are attributed to the employer, so nothing happens while they are
            // offline; the plan is dropped and the next cycle re-plans.
            this.status = ZoneMarkerStatus.EMPLOYER_OFFLINE;
            clearPlan();
            return;
        }

        // Rescan with a 2-block margin around the target block, since animals move between
        // planning and acting; one that wandered further is not found and the action does nothing.
        AABB aabb = new AABB(plan.target()).inflate(2.0);
        @SuppressWarnings("unchecked")
        Class<Animal> entityClass = (Class<Animal>) (Class<?>) species.entityClass();
        List<Animal> inZone = level.getEntitiesOfClass(entityClass, aabb);

        switch (plannedAction) {
            case BREED      -> doBreed(level, player, inZone);
            case SLAUGHTER  -> doSlaughter(level, player, inZone);
            case SHEAR      -> doShear(level, player, inZone);
            case MILK       -> doMilk(level, player, inZone);
        }
        // The plan is cleared whether or not the action succeeded.
        clearPlan();
        setChanged();
        syncToClient();
    }

    private void doBreed(ServerLevel level, ServerPlayer player, List<Animal> inZone) {
        Animal a = inZone.stream().filter(m -> m.getAge() == 0 && m.canFallInLove())
            .findFirst().orElse(null);
        // Partner must differ from a and, when partnerId is set, be the remembered animal.
        Animal b = inZone.stream()
            .filter(m -> m != a && m.getAge() == 0 && m.canFallInLove()
                && (partnerId == null || m.getUUID().equals(partnerId)))
            .findFirst().orElse(null);
        if (a == null || b == null) return;

        ItemStack feed = inventory.getItem(firstInputSlot() + FEED_SLOT_REL);
        // Feed may have been taken out through the menu since planning; two items are consumed per
        // pair.
        if (feed.getCount() < 2) return;
        a.setInLove(player);
        b.setInLove(player);
        feed.shrink(2);
    }

    private void doSlaughter(ServerLevel level, ServerPlayer player, List<Animal> inZone) {
        Animal target = inZone.stream().filter(m -> !m.isBaby()).findFirst().orElse(null);
        if (target == null) return;
        // A player-attack source on the employer; a hit the game refuses (false) is reported as
        // NO_PERMISSION.
        DamageSource src = level.damageSources().playerAttack(player);
        // Float.MAX_VALUE so one hit kills.
        boolean hit = target.hurtServer(level, src, Float.MAX_VALUE);
        if (!hit) { this.status = ZoneMarkerStatus.NO_PERMISSION; return; }
        // Pull nearby dropped items into the pasture output.
        AABB drops = new AABB(target.blockPosition()).inflate(2.0);
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, drops)) {
            ItemStack leftover = insertOutput(ie.getItem());
            if (leftover.isEmpty()) ie.discard();
            else ie.setItem(leftover);
        }
    }

    private void doShear(ServerLevel level, ServerPlayer player, List<Animal> inZone) {
        Sheep s = (Sheep) inZone.stream()
            .filter(m -> m instanceof Sheep sh && sh.readyForShearing() && !m.isBaby())
            .findFirst().orElse(null);
        if (s == null) return;
        ItemStack shears = inventory.getItem(firstInputSlot() + SECONDARY_SLOT_REL);
        if (!shears.is(Items.SHEARS)) return;
        // Wool is spawned as item entities, which the loop below collects.
        s.shear(level, SoundSource.PLAYERS, shears);
        // Wear down the shears.
        shears.hurtAndBreak(1, level, player, slot -> {});
        // Pick up anything that landed.
        AABB drops = new AABB(s.blockPosition()).inflate(2.0);
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, drops)) {
            ItemStack leftover = insertOutput(ie.getItem());
            if (leftover.isEmpty()) ie.discard();
            else ie.setItem(leftover);
        }
    }

    private void doMilk(ServerLevel level, ServerPlayer player, List<Animal> inZone) {
        Animal target = inZone.stream().filter(m -> !m.isBaby()).findFirst().orElse(null);
        if (target == null) return;
        ItemStack bucket = inventory.getItem(firstInputSlot() + SECONDARY_SLOT_REL);
        if (!bucket.is(Items.BUCKET)) return;
        // For cow-family species use MILK_BUCKET; goat's milk is also the
        // common representation. For any non-dairy species we'd have planned
        // something else, so this path is dairy-only.
        ItemStack produce;
        if (species == PastureSpecies.GOAT) {
            produce = new ItemStack(Items.MILK_BUCKET);
        } else {
            produce = new ItemStack(Items.MILK_BUCKET);
        }
        // One empty bucket becomes one milk bucket.
        bucket.shrink(1);
        ItemStack leftover = insertOutput(produce);
        // When the output is full, the milk bucket drops at the marker instead of being lost.
        if (!leftover.isEmpty()) Block.popResource(level, worldPosition, leftover);
        target.playSound(SoundEvents.COW_MILK, 1.0f, 1.0f);
    }

    private void clearPlan() {
        plannedAction = null;
        partnerId = null;
    }

    @Nullable
    private ServerPlayer resolveEmployer(ServerLevel level, SylenixWorker worker) {
        UUID id = worker.employerUUID();
        if (id == null) return null;
        // Null when the employer is not on this server.
        return level.getServer().getPlayerList().getPlayer(id);
    }

    // ---------------------------------------------------------------------
    // Persistence

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Stored by enum name, so reordering constants keeps saves valid but renaming one does
        // not.
        out.putString("Species", species.name());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        in.getString("Species").ifPresent(name -> {
            // An unknown name falls back to COW; a missing key keeps the current species.
            try { species = PastureSpecies.valueOf(name); }
            catch (IllegalArgumentException ignored) { species = PastureSpecies.COW; }
        });
    }

    // ---------------------------------------------------------------------
    // Menu

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        return new PastureMarkerMenu(containerId, inv, this);
    }
}
