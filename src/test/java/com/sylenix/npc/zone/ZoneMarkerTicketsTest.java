/*
 * Checks that a crop-field marker holds chunk tickets only while a worker is assigned to it. The
 * assign-zone payload assigns a hired worker; one tick later, the marker's held set must equal the
 * chunks it wants. Unassigning through the marker's menu must empty that set again. The test reads
 * the package-visible heldTicketChunks field directly, so it sits in the marker's package.
 */
package com.sylenix.npc.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.npc.NpcJobsTest;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.network.JobOfficeAssignZonePayload;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Zone markers' chunk tickets (area x 23240..23259); reads the marker's held set in its package. */
class ZoneMarkerTicketsTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void assignedMarkerHoldsItsZoneChunksUntilItsWorkerIsUnassigned() {
        SylenixWorker worker = NpcJobsTest.hireAt(Launcher.player(), 23240);
        Launcher.run("@close");
        Launcher.run("@setblock 23242 1 4 sylenix:cropfield_marker");
        var marker = (ZoneMarkerBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(23242, 1, 4));
        // A freshly placed marker with no worker holds no tickets.
        assertTrue(marker.heldTicketChunks.isEmpty());
        PacketDistributor.sendToServer(new JobOfficeAssignZonePayload(worker.getUUID(), new BlockPos(23242, 1, 4)));
        // The tick gives the server a chance to handle the payload before the held set is
        // compared.
        Launcher.run("@tick");
        assertEquals(marker.desiredTicketChunks(), marker.heldTicketChunks);
        Launcher.run("@hold minecraft:air");
        Launcher.run("@use 23242 1 4");
        Launcher.run("@click Unassign");
        assertTrue(marker.heldTicketChunks.isEmpty(), "released");
        Launcher.run("@close");
    }
}
