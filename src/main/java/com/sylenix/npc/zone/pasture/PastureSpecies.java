package com.sylenix.npc.zone.pasture;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Species a Pasture can tend. Each species defines:
 * <ol>
 *   <li>{@link #entityClass} — used by the marker BE when scanning the zone.</li>
 *   <li>{@link #feeds} — items accepted in the feed slot.</li>
 *   <li>Whether it yields milk and whether it yields wool.</li>
 * </ol>
 */
public enum PastureSpecies {
    /**
     * Declaration order is the order cycleSpecies steps through; saves store the constant name, so
     * renaming one resets saved markers to COW.
     */
    COW    (Cow.class,     List.of(Items.WHEAT),          true,  false),
    /**
     * PIG and CHICKEN yield neither milk nor wool, so their pastures only breed and cull.
     */
    PIG    (Pig.class,     List.of(Items.CARROT, Items.POTATO, Items.BEETROOT), false, false),
    SHEEP  (Sheep.class,   List.of(Items.WHEAT),          false, true),
    CHICKEN(Chicken.class, List.of(Items.WHEAT_SEEDS),    false, false),
    GOAT   (Goat.class,    List.of(Items.WHEAT),          true,  false);

    private final Class<? extends Animal> entityClass;
    private final List<Item> feeds;
    private final boolean yieldsMilk;
    private final boolean yieldsWool;

    PastureSpecies(Class<? extends Animal> entityClass, List<Item> feeds,
                   boolean yieldsMilk, boolean yieldsWool) {
        this.entityClass = entityClass;
        this.feeds = feeds;
        this.yieldsMilk = yieldsMilk;
        this.yieldsWool = yieldsWool;
    }

    public Class<? extends Animal> entityClass() { return entityClass; }

    public boolean acceptsFeed(ItemStack stack) {
        // A stack matches if it is any one of the listed items.
        for (Item i : feeds) if (stack.is(i)) return true;
        return false;
    }

    public boolean yieldsMilk() { return yieldsMilk; }
    public boolean yieldsWool() { return yieldsWool; }

    public boolean isAnimal(Entity e) {
        // isInstance also accepts subclasses of the entity class.
        return entityClass.isInstance(e);
    }

    /** Round-robin next species. */
    public PastureSpecies next() {
        PastureSpecies[] vs = values();
        // Wraps from the last constant to the first: GOAT goes to COW.
        return vs[(ordinal() + 1) % vs.length];
    }

    /** Translation key under {@code sylenix.menu.pasture_marker.species.*}. */
    public String langKey() {
        // Locale.ROOT keeps the lowercasing independent of the default locale, e.g. CHICKEN gives
        // the key ending in species.chicken.
        return "sylenix.menu.pasture_marker.species." + name().toLowerCase(Locale.ROOT);
    }
}
