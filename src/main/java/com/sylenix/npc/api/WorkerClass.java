/*
 * Five worker grades, each with a tier number, an efficiency factor, a derived id and a wage
 * bundle built from the sovereign item plus emeralds and diamonds.
 */
package com.sylenix.npc.api;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum WorkerClass {
    LABORER(2, 1.0f),
    OPERATOR(3, 1.1f),
    TECHNICIAN(4, 1.2f),
    ENGINEER(5, 1.25f),
    SPECIALIST(6, 1.5f);

    private final int tier;
    private final float efficiency;

    WorkerClass(int tier, float efficiency) {
        this.tier = tier;
        this.efficiency = efficiency;
    }

    public int tier() { return tier; }
    public float efficiency() { return efficiency; }

    public Identifier id() {
        // Yields ids like sylenix:worker_class/laborer; Locale.ROOT keeps the lowercasing
        // independent of the server locale.
        return Identifier.parse("sylenix:worker_class/" + name().toLowerCase(Locale.ROOT));
    }

    public boolean isHireableInV1() {
        return this == LABORER;
    }

    /**
     * Sovereign counts are written as rate times 7, so LABORER expects 14 and SPECIALIST 140
     * alongside 20 emeralds and a diamond.
     */
    public ItemRequirement wageExpected() {
        Item sovereign = sovereign();
        return switch (this) {
            case LABORER -> ItemRequirement.of(sovereign, 2 * 7);
            case OPERATOR -> ItemRequirement.of(sovereign, 5 * 7).and(Items.EMERALD, 1);
            case TECHNICIAN -> ItemRequirement.of(sovereign, 10 * 7).and(Items.EMERALD, 3);
            case ENGINEER -> ItemRequirement.of(sovereign, 15 * 7).and(Items.EMERALD, 10).and(Items.DIAMOND, 1);
            case SPECIALIST -> ItemRequirement.of(sovereign, 20 * 7).and(Items.EMERALD, 20).and(Items.DIAMOND, 1);
        };
    }

    /**
     * Looked up by id on every wageExpected call rather than cached.
     */
    private static Item sovereign() {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse("sylenix:sovereign"));
    }
}
