package com.sylenix.tier.t2_steam.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

/**
 * Steel tool tier.
 *
 * <p>Parameters:
 * <ul>
 *   <li>{@code incorrectBlocksForDrops} — {@link BlockTags#INCORRECT_FOR_IRON_TOOL}
 *       (can mine iron ore, not diamond)
 *   <li>{@code durability} — 350 (between iron 250 and diamond 1561)
 *   <li>{@code speed} — 7.0 (slightly faster than iron's 6.0)
 *   <li>{@code attackDamageBonus} — 3.0 (1 point above iron's 2.0)
 *   <li>{@code enchantmentValue} — 12
 * </ul>
 */
public final class SteelToolTier {

    /**
     * Constant holder, never instantiated.
     */
    private SteelToolTier() {}

    /** Item tag used as the repair material. */
    public static final TagKey<Item> STEEL_TOOL_MATERIALS = TagKey.create(
            Registries.ITEM, Identifier.fromNamespaceAndPath(
                    "sylenix", "steel_tool_materials"));

    /**
     * Arguments follow ToolMaterial's order: drop gate, durability, speed, attack bonus,
     * enchantability, repair tag. Swapping two numbers silently changes the tier.
     */
    public static final ToolMaterial STEEL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_IRON_TOOL,
            350,
            7.0F,
            3.0F,
            12,
            STEEL_TOOL_MATERIALS);
}
