/*
 * Builds small pneumatic networks in the booted world and checks them through block entities and
 * the launcher's @block output. The first test powers a vacuum pump head and a packager, then
 * sends coal from one unpackager through the packager and tubes to another; the capsule must
 * return to the head's pool. The second opens the head's menu and then uses the wrench to step a
 * tube face until its neighbour drops the connection.
 */
package com.sylenix.pneumatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.pneumatic.block.PneumaticTubeBlockEntity;
import com.sylenix.pneumatic.block.PneumaticUnpackagerBlockEntity;
import com.sylenix.pneumatic.block.VacuumPumpHeadBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Pneumatic tubes, head, packager and unpackager, tried from the start in x 5040..5059. */
class PneumaticTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Runs each launcher line in turn and joins their replies, so one string can serve as an
     * assertion message.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    /**
     * Fetches the block entity at a position and casts it to the expected type; a wrong type
     * throws ClassCastException.
     */
    private static <T> T be(int x, int y, int z, Class<T> type) {
        return type.cast(Launcher.server().overworld().getBlockEntity(new BlockPos(x, y, z)));
    }

    @Test
    void capsuleCarriesPackagedItemsDownTheTube() {
        run("@setblock 5040 1 20 sylenix:debug_su_generator",
                "@setblock 5041 1 20 sylenix:vacuum_pump_head facing=east",
                "@setblock 5042 1 20 sylenix:pneumatic_tube", "@setblock 5043 1 20 sylenix:pneumatic_tube",
                "@setblock 5044 1 20 sylenix:pneumatic_tube",
                "@setblock 5045 1 20 sylenix:pneumatic_unpackager facing=east",
                "@setblock 5044 1 21 sylenix:pneumatic_unpackager facing=north",
                "@setblock 5043 1 22 sylenix:debug_su_generator",
                "@setblock 5043 1 21 sylenix:pneumatic_packager facing=north",
                "@hold sylenix:brass_capsule 4", "@use 5041 1 20", "@use 5041 1 20");
        // Two uses with the held capsules leave a pool of two; the same count after the run shows
        // the capsule was refunded.
        assertEquals(2, be(5041, 1, 20, VacuumPumpHeadBlockEntity.class).capsulePool());
        // The source inventory beside the packager: a second unpackager holding eight coal.
        be(5044, 1, 21, PneumaticUnpackagerBlockEntity.class).receiveCapsuleContents(new ItemStack(Items.COAL, 8));
        // Sixty ticks gives the packager time to fill and send a capsule; the block dumps go into
        // failing assertion messages.
        String out = run("@tick 60", "@block 5043 1 20", "@block 5045 1 20");
        assertEquals(PneumaticTubeBlockEntity.STATUS_ACTIVE, be(5043, 1, 20, PneumaticTubeBlockEntity.class).networkStatus(), out);
        ItemStack arrived = be(5045, 1, 20, PneumaticUnpackagerBlockEntity.class).peekArrivalBuffer();
        assertTrue(arrived.is(Items.COAL) && arrived.getCount() == 8, arrived + " " + out);
        assertEquals(2, be(5041, 1, 20, VacuumPumpHeadBlockEntity.class).capsulePool(), "capsule refunded");
    }

    @Test
    void headOpensItsMenuAndTubesCycleFaces() {
        String out = run("@setblock 5050 1 20 sylenix:vacuum_pump_head", "@hold minecraft:air",
                "@use 5050 1 20", "@close");
        assertTrue(out.contains("[screen] VacuumPumpHeadScreen"), out);
        run("@setblock 5052 1 20 sylenix:pneumatic_tube", "@setblock 5053 1 20 sylenix:pneumatic_tube",
                "@hold sylenix:brass_wrench");
        // Two ticks let the adjacent tubes connect before the west tube's state is read.
        out = run("@tick 2", "@block 5052 1 20");
        assertTrue(out.contains("east=true"), out);
        // bidirectional -> input -> output -> disconnected
        out = run("@use 5053 1 20 west", "@use 5053 1 20 west", "@use 5053 1 20 west", "@tick 2", "@block 5052 1 20");
        assertTrue(out.contains("east=false"), out);
    }
}
