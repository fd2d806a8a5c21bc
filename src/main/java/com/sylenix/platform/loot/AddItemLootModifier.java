package com.sylenix.platform.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Global Loot Modifier that appends one stack of the configured item to the
 * generated loot whenever its conditions pass.
 *
 * <p>The {@link LootModifier} base class handles the common {@code conditions}
 * field through {@code codecStart}; this modifier adds an {@code item} field
 * holding the item's registry id.
 */
public class AddItemLootModifier extends LootModifier {

    /**
     * The constructor's parameter order must match this codec's fields: the fields added by
     * codecStart come first, then the item id read from the "item" key.
     */
    public static final MapCodec<AddItemLootModifier> CODEC =
            RecordCodecBuilder.mapCodec(i -> codecStart(i)
                    .and(Identifier.CODEC.fieldOf("item")
                            .forGetter(m -> m.itemId))
                    .apply(i, AddItemLootModifier::new));

    private final Identifier itemId;

    public AddItemLootModifier(LootItemCondition[] conditions, int priority, Identifier itemId) {
        super(conditions, priority);
        this.itemId = itemId;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 LootContext context) {
        // A stack is appended only when the lookup returns an item. The loot list is changed in
        // place and then returned.
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (item != null) {
            generatedLoot.add(new ItemStack(item));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // This must return the same codec that is registered as add_item so the modifier can be
        // encoded again.
        return CODEC;
    }
}
