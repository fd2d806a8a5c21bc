// Stand-in for the host's net.minecraft.world.entity.schedule.Activity, written from this project's calls.
package net.minecraft.world.entity.schedule;

/** A named phase of a brain (idle, work, rest, ...). */
public class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity REST = new Activity("rest");

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
