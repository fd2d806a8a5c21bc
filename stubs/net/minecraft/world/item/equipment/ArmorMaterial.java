// Stand-in for the host's net.minecraft.world.item.equipment.ArmorMaterial, written from this project's calls.
package net.minecraft.world.item.equipment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** An armour material: durability multiplier, defense per piece, sound, toughness, repair tag, asset. */
public record ArmorMaterial(int durability, Map<ArmorType, Integer> defense, int enchantmentValue,
        Holder<SoundEvent> equipSound, float toughness, float knockbackResistance, TagKey<Item> repairIngredient,
        ResourceKey<EquipmentAsset> assetId) {
}
