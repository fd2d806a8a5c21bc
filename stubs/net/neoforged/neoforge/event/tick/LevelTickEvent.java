// Stand-in for NeoForge's LevelTickEvent, written from this project's calls.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Posted on NeoForge.EVENT_BUS around each level's tick. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(BooleanSupplier haveTime, Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** new Pre(haveTime, level). */
    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }

    /** new Post(haveTime, level). */
    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }
}
