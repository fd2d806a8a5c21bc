package com.sylenix.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** `test runall sylenix`, typed into the started program, runs the mod's game tests. */
class GameTestRunTest {
    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    @Test
    void everyGameTestPasses() {
        Vec3 was = Launcher.player().position();
        // The tests go to free spots from the player along +x: x 40000 on is this class's range.
        Launcher.run("@tp 40000 0 0");
        String out = Launcher.run("test runall sylenix");
        Launcher.run("@tp " + was.x + " " + was.y + " " + was.z);
        List<String> failed = out.lines().filter(l -> l.startsWith("[error] sylenix:"))
                .map(l -> l.substring("[error] ".length(), l.indexOf(' ', "[error] ".length()))).toList();
        assertEquals(List.of(), failed, out);
        assertTrue(out.contains(" of 44 tests passed"), out);
    }
}
