// Stand-in for the host's net.minecraft.stats.Stats, written from this project's calls.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The host's statistic kinds and custom statistic ids. */
public final class Stats {
    public static final StatType<Block> BLOCK_MINED = new StatType<>("mined");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");
    public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>("killed");
    public static final StatType<Identifier> CUSTOM = new StatType<>("custom");

    /**
     * These are plain ids, whereas the host registers each custom stat and creates its Stat in
     * CUSTOM.
     */
    public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");
    public static final Identifier JUMP = Identifier.withDefaultNamespace("jump");
    public static final Identifier MOB_KILLS = Identifier.withDefaultNamespace("mob_kills");

    private Stats() {
    }
}
