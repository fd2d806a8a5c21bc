package com.sylenix.npc.zone;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The zone marker screen's sliders, tried from the start at x 20000. */
class ZoneMarkerSliderTest {

    @Test
    void sliderChangesHeldBackByTheThrottleAreSentLater() throws InterruptedException {
        Launcher.boot();
        Launcher.player().setPos(20000.5, 2, 2.5);
        // The X and Z radius sliders' left ends (value 1) are at 199,85 and 199,103; the second click
        // comes within 200 ms of the first send.
        for (String line : new String[] {"@close", "@setblock 20000 1 0 sylenix:cropfield_marker",
                "@use 20000 1 0", "@click 199 85", "@click 199 103"}) {
            Launcher.run(line);
        }
        Thread.sleep(250);
        // The client sends on its tick; the server takes it on the next.
        Launcher.run("@tick 2");
        String out = Launcher.run("@block 20000 1 0");
        assertTrue(out.contains("xRadius:1,zRadius:1"), out);
        // The Y-up slider's left end (value 0) at 199,121, changed just after a send, goes out on close.
        Launcher.run("@click 199 85");
        Launcher.run("@click 199 121");
        Launcher.run("@close");
        assertTrue(Launcher.run("@block 20000 1 0").contains("yUp:0"));
    }
}
