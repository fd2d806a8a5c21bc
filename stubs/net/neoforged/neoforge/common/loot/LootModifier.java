// Stand-in for NeoForge's LootModifier, written from this project's calls.
package net.neoforged.neoforge.common.loot;

import java.util.List;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A global loot modifier with conditions: {@link #apply} runs {@link #doApply} only when every
 * condition holds. The stand-in understands the loader's "neoforge:loot_table_id" condition.
 */
public abstract class LootModifier implements IGlobalLootModifier {
    /** {"condition": "neoforge:loot_table_id", "loot_table_id": id}. */
    private static final Codec<LootItemCondition> CONDITION_CODEC = RecordCodecBuilder.<ConditionData>create(i -> i.group(
            Identifier.CODEC.fieldOf("condition").forGetter(ConditionData::type),
            Identifier.CODEC.optionalFieldOf("loot_table_id").forGetter(ConditionData::lootTableId)
    ).apply(i, ConditionData::new)).flatXmap(LootModifier::toCondition, LootModifier::fromCondition);

    /**
     * Unlike NeoForge, whose list takes any registered loot condition, this stub decodes only
     * "neoforge:loot_table_id" entries that carry a loot_table_id, and fails on every other
     * condition.
     */
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = CONDITION_CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]), List::of);

    protected final LootItemCondition[] conditions;
    private final int priority;

    protected LootModifier(LootItemCondition[] conditions) {
        this(conditions, 1000);
    }

    protected LootModifier(LootItemCondition[] conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    /** The "conditions" and "priority" fields every loot modifier has. */
    protected static <T extends LootModifier> Products.P2<T, LootItemCondition[], Integer> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(
                LOOT_CONDITIONS_CODEC.optionalFieldOf("conditions", new LootItemCondition[0]).forGetter(lm -> lm.conditions),
                Codec.INT.optionalFieldOf("priority", 1000).forGetter(LootModifier::priority));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) {
                return generatedLoot;
            }
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    public int priority() {
        return priority;
    }

    private record ConditionData(Identifier type, java.util.Optional<Identifier> lootTableId) {
    }

    /** The loader's condition: the roll is of the loot table with this id. */
    private record LootTableIdCondition(Identifier id) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return id.equals(context.getQueriedLootTableId());
        }
    }

    private static DataResult<LootItemCondition> toCondition(ConditionData data) {
        if (data.type().toString().equals("neoforge:loot_table_id") && data.lootTableId().isPresent()) {
            return DataResult.success(new LootTableIdCondition(data.lootTableId().get()));
        }
        return DataResult.error(() -> "Loot condition not known to the stand-in: " + data.type());
    }

    /**
     * Unlike NeoForge, encoding here fails for any condition but this stub's own loot table id
     * condition.
     */
    private static DataResult<ConditionData> fromCondition(LootItemCondition condition) {
        if (condition instanceof LootTableIdCondition c) {
            return DataResult.success(new ConditionData(Identifier.parse("neoforge:loot_table_id"),
                    java.util.Optional.of(c.id())));
        }
        return DataResult.error(() -> "Loot condition cannot be encoded: " + condition);
    }
}
