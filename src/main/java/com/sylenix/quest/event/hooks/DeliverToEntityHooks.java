package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.DeliverToEntityObjective;
import com.sylenix.quest.objective.Objective;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Deliver-to-entity objectives: shift-right-click an entity while holding an item. The item
 * and entity type ids are passed to each {@link DeliverToEntityObjective}; on the first match
 * the held stack shrinks by one and a confirmation sound plays at the entity.
 */
public final class DeliverToEntityHooks {
    private DeliverToEntityHooks() {}

    public static void register() {
        PlatformEvents.onEntityInteract(info -> {
            ServerPlayer player = info.player();
            if (!player.isShiftKeyDown()) return;   // only shift-right-click
            ItemStack held = player.getItemInHand(info.hand());
            // Nothing to deliver from an empty hand.
            if (held.isEmpty()) return;

            // The objective compares registry ids, not item or entity objects.
            Identifier itemId = BuiltInRegistries.ITEM.getKey(held.getItem());
            Entity target = info.target();
            Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());

            // Try each holder's objectives in order; first match wins (consume exactly once).
            boolean[] consumed = new boolean[]{false};
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                // Once one holder has consumed the item, later holders are skipped entirely.
                if (consumed[0]) return;
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // Other objective kinds never trigger consumption here.
                    if (!(obj instanceof DeliverToEntityObjective)) continue;
                    int delta = obj.matchDeliverToEntity(itemId, entityId, player);
                    if (delta > 0) {
                        holder.incrementObjective(i, delta);
                        consumed[0] = true;
                        break;
                    }
                }
            });

            if (consumed[0]) {
                // Exactly one item is removed whatever delta was, from whichever hand triggered
                // the interaction.
                held.shrink(1);
                // A null player sends the sound to everyone nearby, including the interacting
                // player; volume 0.6, pitch 1.1.
                target.level().playSound(
                    null, target.blockPosition(),
                    SoundEvents.VILLAGER_YES,
                    SoundSource.PLAYERS,
                    0.6F, 1.1F
                );
            }
        });
    }
}
