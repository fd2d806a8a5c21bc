// Stand-in for the host's net.minecraft.world.entity.npc.villager.AbstractVillager, written from this project's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A trading villager-like mob with an 8-slot inventory. */
public abstract class AbstractVillager extends AgeableMob {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private Player tradingPlayer;
    protected MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public int getUnhappyCounter() {
        return 0;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    protected void updateTrades(ServerLevel level) {
    }

    protected void rewardTradeXp(MerchantOffer offer) {
    }
}
