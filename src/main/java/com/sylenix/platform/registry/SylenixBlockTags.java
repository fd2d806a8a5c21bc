package com.sylenix.platform.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** NF-neutral block-tag constants. */
public final class SylenixBlockTags {
    private SylenixBlockTags() {}

    /**
     * A tag key only names the tag. Which blocks belong to it is set by the matching sylenix
     * tag data.
     */
    public static final TagKey<Block> PRY_BAR_BLOCK =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("sylenix", "pry_bar_block"));

    /** Cave walls that accept chalk writing. */
    public static final TagKey<Block> CAVE_CHALKABLE =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("sylenix", "cave_chalkable"));
}
