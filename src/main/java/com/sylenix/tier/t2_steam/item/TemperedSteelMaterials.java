package com.sylenix.tier.t2_steam.item;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * Tempered Steel tool and armor materials — heat-treated evolution of base Steel.
 *
 * <p>Same mining gate as {@link SteelToolTier#STEEL}.
 *
 * <ul>
 *   <li>{@code incorrectBlocksForDrops} — {@link BlockTags#INCORRECT_FOR_IRON_TOOL}
 *       (can mine iron ore, not diamond)
 *   <li>{@code durability} — 720 (base Steel is 350)
 *   <li>{@code speed} — 7.5 (base Steel is 7.0; +0.5)
 *   <li>{@code attackDamageBonus} — 3.5 (base Steel is 3.0)
 *   <li>{@code enchantmentValue} — 13 (base Steel is 12)
 * </ul>
 */
public final class TemperedSteelMaterials {

    private TemperedSteelMaterials() {}

    /**
     * Names the worn-armor equipment asset sylenix:tempered_steel. ASSET_KEY places it under
     * the equipment assets root.
     */
    public static final Identifier ASSET_ID = Identifier.fromNamespaceAndPath(
            "sylenix", "tempered_steel");

    public static final ResourceKey<EquipmentAsset> ASSET_KEY =
            ResourceKey.create(EquipmentAssets.ROOT_ID, ASSET_ID);

    /**
     * Tools and armor use separate repair tags, so their repair items can differ.
     */
    public static final TagKey<Item> TEMPERED_STEEL_TOOL_MATERIALS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(
                    "sylenix", "tempered_steel_tool_materials"));

    public static final TagKey<Item> TEMPERED_STEEL_ARMOR_MATERIALS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(
                    "sylenix", "tempered_steel_armor_materials"));

    /**
     * Same argument order as SteelToolTier.STEEL; only the numbers differ.
     */
    public static final ToolMaterial TEMPERED_STEEL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_IRON_TOOL,
            720,
            7.5F,
            3.5F,
            13,
            TEMPERED_STEEL_TOOL_MATERIALS);

    /**
     * Reuses the iron armor equip sound.
     */
    private static final Holder<SoundEvent> EQUIP_SOUND =
            BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.ARMOR_EQUIP_IRON.value());

    /**
     * Order: durability multiplier, defense per piece, enchantability, equip sound, toughness,
     * knockback resistance, repair tag, asset. The 22 scales each piece's base durability, so a
     * helmet gets 11 × 22 = 242. A full set gives 3+7+5+2 = 17 defense, and BODY gives none.
     */
    public static final ArmorMaterial TEMPERED_STEEL_ARMOR = new ArmorMaterial(
            22,
            Map.of(
                    ArmorType.HELMET,     3,
                    ArmorType.CHESTPLATE, 7,
                    ArmorType.LEGGINGS,   5,
                    ArmorType.BOOTS,      2,
                    ArmorType.BODY,       0),
            11,
            EQUIP_SOUND,
            1.0F,
            0.0F,
            TEMPERED_STEEL_ARMOR_MATERIALS,
            ASSET_KEY);
}
