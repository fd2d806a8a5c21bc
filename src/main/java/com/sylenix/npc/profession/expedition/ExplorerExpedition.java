package com.sylenix.npc.profession.expedition;

import com.sylenix.economy.merchant.Merchant;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.npc.api.WorkerClass;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Explorer expedition resolution. The Explorer has no sale cargo and earns no coin:
 * only what he finds on the road, one weighted roll per day of the selected route's
 * trip, plus the shared risk rolls.
 */
public final class ExplorerExpedition implements Expedition {

    public static final ExplorerExpedition INSTANCE = new ExplorerExpedition();

    private ExplorerExpedition() {}

    /** Draws per trip: one per travel day, at least one. The worker class is not
     *  used yet. */
    static int drawsFor(int days, WorkerClass cls) {
        // Zero or negative days still give one draw.
        return Math.max(1, days);
    }

    /** The pure roll (testable without a server): one weighted draw per day of the
     *  trip; each hit rolls the entry's count range. */
    public static Map<Identifier, Integer> rollCounts(List<Merchant.ExploreEntry> table,
                                                      int days, WorkerClass cls, RandomSource rng) {
        Map<Identifier, Integer> agg = new LinkedHashMap<>();
        if (table.isEmpty()) return agg;
        int totalWeight = table.stream().mapToInt(Merchant.ExploreEntry::weight).sum();
        // A total of zero or less returns no loot. It also keeps nextInt() from getting a bound
        // that is not positive.
        if (totalWeight <= 0) return agg;
        int draws = drawsFor(days, cls);
        for (int d = 0; d < draws; d++) {
            int roll = rng.nextInt(totalWeight);
            int acc = 0;
            for (Merchant.ExploreEntry e : table) {
                acc += e.weight();
                // Cumulative weights: with weights 3 and 1, rolls 0 to 2 pick the first entry and
                // 3 picks the second. A zero-weight entry is never picked.
                if (roll < acc) {
                    int span = e.maxCount() - e.minCount();
                    // The count is uniform in [min, max], so 1 to 3 uses nextInt(3). When max is
                    // not above min, the count is exactly min.
                    int n = e.minCount() + (span > 0 ? rng.nextInt(span + 1) : 0);
                    // Counts of 0 or less are dropped. Repeat hits on one item add up, kept in
                    // first-hit order.
                    if (n > 0) agg.merge(e.item(), n, Integer::sum);
                    break;
                }
            }
        }
        return agg;
    }

    public static ExpeditionResult explore(List<Merchant.ExploreEntry> table, int days,
                                           WorkerClass cls, RandomSource rng) {
        Map<Identifier, Integer> agg = rollCounts(table, days, cls, rng);
        List<ItemStack> rewards = new ArrayList<>();
        agg.forEach((id, n) -> {
            Item it = BuiltInRegistries.ITEM.getValue(id);
            // The item registry returns air for unknown ids, so those ids give no reward.
            if (n > 0 && it != Items.AIR) rewards.add(new ItemStack(it, n));
        });
        // Risk rolls come after all the loot draws. Reordering them changes results for a seeded
        // RandomSource.
        boolean injured = ExpeditionRisk.rollInjury(rng);
        boolean kitLost = ExpeditionRisk.rollKitLoss(rng);
        // Explorer trips never pay coins.
        return new ExpeditionResult(rewards, 0, injured, kitLost);
    }

    @Override
    public ExpeditionResult resolve(ExpeditionPostBlockEntity post,
                                    SylenixWorker worker,
                                    ServerLevel level, RandomSource rng) {
        Merchant region = post.selectedRoute() == null ? null
                : MerchantRegistry.get(post.selectedRoute()).orElse(null);
        // An unset or unknown route returns NOTHING: no loot and no mishaps.
        if (region == null) return ExpeditionResult.NOTHING;
        return explore(region.exploreTable(), post.tripDays(), worker.workerClass(), rng);
    }

    @Override
    public boolean canDepart(ExpeditionPostBlockEntity post) {
        // Needs a route with a non-empty exploration table.
        if (post.selectedRoute() == null) return false;
        Merchant region = MerchantRegistry.get(post.selectedRoute()).orElse(null);
        return region != null && !region.exploreTable().isEmpty();
    }
}
