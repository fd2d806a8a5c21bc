// Stand-in for the host's net.minecraft.world.entity.ai.Brain, written from this project's calls.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.schedule.Activity;

/**
 * An entity's activity scheduler: the known activities, the core ones (always on), a default, and
 * the one active non-core activity.
 */
public class Brain<E extends LivingEntity> {
    private final Set<Activity> activities = new LinkedHashSet<>();
    private Set<Activity> coreActivities = Set.of();
    private Activity defaultActivity = Activity.IDLE;
    private final Set<Activity> activeActivities = new LinkedHashSet<>();

    public Brain() {
    }

    /** The saved form of a brain (nothing is kept in the stand-in). */
    public record Packed() {
        public static final Packed EMPTY = new Packed();
    }

    /** Makes brains for an entity from its activity list. */
    public static final class Provider<E extends LivingEntity> {
        private final Function<E, List<ActivityData<E>>> activities;

        private Provider(Function<E, List<ActivityData<E>>> activities) {
            this.activities = activities;
        }

        public Brain<E> makeBrain(E entity, Packed packed) {
            Brain<E> brain = new Brain<>();
            if (activities != null) {
                for (ActivityData<E> data : activities.apply(entity)) {
                    brain.activities.add(data.activity());
                }
            }
            return brain;
        }
    }

    public static <E extends LivingEntity> Provider<E> provider(Collection<?> memoryOrSensorTypes,
            Function<E, List<ActivityData<E>>> activities) {
        return new Provider<>(activities);
    }

    public static <E extends LivingEntity> Provider<E> provider(Collection<?> memoryTypes, Collection<?> sensorTypes) {
        return new Provider<>(null);
    }

    public void setCoreActivities(Set<Activity> core) {
        this.coreActivities = Set.copyOf(core);
    }

    public void setDefaultActivity(Activity activity) {
        this.defaultActivity = activity;
    }

    public void useDefaultActivity() {
        setActiveActivity(defaultActivity);
    }

    public void setActiveActivityIfPossible(Activity activity) {
        if (activities.contains(activity) || coreActivities.contains(activity)) {
            setActiveActivity(activity);
        } else {
            useDefaultActivity();
        }
    }

    private void setActiveActivity(Activity activity) {
        if (!activeActivities.contains(activity)) {
            activeActivities.clear();
            activeActivities.addAll(coreActivities);
            activeActivities.add(activity);
        }
    }

    public boolean isActive(Activity activity) {
        return activeActivities.contains(activity);
    }

    public Optional<Activity> getActiveNonCoreActivity() {
        for (Activity a : activeActivities) {
            if (!coreActivities.contains(a)) {
                return Optional.of(a);
            }
        }
        return Optional.empty();
    }

    /**
     * Does nothing in this stub, whereas Minecraft's brain updates its sensors and memories and
     * runs the behaviours of its active activities each tick.
     */
    public void tick(net.minecraft.server.level.ServerLevel level, E entity) {
    }

    /**
     * Always the empty form here, and makeBrain ignores what it is given; Minecraft's brain saves
     * and restores its memories this way.
     */
    public Packed pack() {
        return Packed.EMPTY;
    }
}
