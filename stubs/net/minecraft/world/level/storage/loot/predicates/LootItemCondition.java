// Stand-in for the host's net.minecraft.world.level.storage.loot.predicates.LootItemCondition, written from this project's calls.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

/** A condition on a loot roll. */
@FunctionalInterface
public interface LootItemCondition extends Predicate<LootContext> {
}
