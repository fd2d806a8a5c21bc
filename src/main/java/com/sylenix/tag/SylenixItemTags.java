package com.sylenix.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Canonical item tags used across the mod.
 */
public final class SylenixItemTags {
    /**
     * Holder for constants only; which items belong to each tag comes from data files, not from
     * this class.
     */
    private SylenixItemTags() {}

    /** Items the silo should accept. */
    public static final TagKey<Item> SILO_STORABLE = TagKey.create(
            Registries.ITEM, Identifier.parse("sylenix:silo_storable"));

    /** Items that can be placed as chalk. */
    public static final TagKey<Item> PLACEABLE_CHALK = TagKey.create(
            Registries.ITEM, Identifier.parse("sylenix:placeable_chalk"));

    /** Items that count as fuel blocks. */
    public static final TagKey<Item> FUEL_BLOCKS = TagKey.create(
            Registries.ITEM, Identifier.parse("sylenix:fuel_blocks"));
}
