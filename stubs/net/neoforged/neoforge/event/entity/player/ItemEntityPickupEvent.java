// Stand-in for NeoForge's ItemEntityPickupEvent, written from this project's calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** A player touched an item entity; posted on NeoForge.EVENT_BUS. */
public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity itemEntity;

    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
        this.itemEntity = itemEntity;
    }

    public Player getPlayer() {
        return player;
    }

    /** new Pre(player, itemEntity): before the pickup. */
    public static class Pre extends ItemEntityPickupEvent {
        public Pre(Player player, ItemEntity itemEntity) {
            super(player, itemEntity);
        }
    }

    /** new Post(player, itemEntity, originalStack): after the pickup. */
    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemEntity itemEntity, ItemStack originalStack) {
            super(player, itemEntity);
            this.originalStack = originalStack;
        }

        /** The stack as it was before the pickup. */
        public ItemStack getOriginalStack() {
            return originalStack;
        }
    }
}
