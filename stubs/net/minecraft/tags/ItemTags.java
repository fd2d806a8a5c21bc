// Stand-in for the host's net.minecraft.tags.ItemTags, written from this project's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The host's own item tags (minecraft namespace). */
public final class ItemTags {
    /**
     * The stub declares only these ten item tags, while the game's ItemTags declares many more.
     */
    public static final TagKey<Item> COALS = create("coals");
    public static final TagKey<Item> HOES = create("hoes");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> WOOL = create("wool");
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> SAPLINGS = create("saplings");

    private ItemTags() {
    }

    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }
}
