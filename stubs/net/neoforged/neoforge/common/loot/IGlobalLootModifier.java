// Stand-in for NeoForge's IGlobalLootModifier, written from this project's calls.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Changes the drops of every loot table roll it applies to. */
public interface IGlobalLootModifier {
    /** A modifier as data: {"type": serializer id, ...its fields}. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = Codec.lazyInitialized(() ->
            NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.byNameCodec()
                    .dispatch("type", IGlobalLootModifier::codec, codec -> codec));

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
