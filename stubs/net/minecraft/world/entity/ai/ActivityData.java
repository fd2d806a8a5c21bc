// Stand-in for the host's net.minecraft.world.entity.ai.ActivityData, written from this project's calls.
package net.minecraft.world.entity.ai;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.schedule.Activity;

/** An activity of a brain with its priority and behaviours. */
public record ActivityData<E extends LivingEntity>(Activity activity, int priority, List<?> behaviors) {
    public static <E extends LivingEntity> ActivityData<E> create(Activity activity, int priority, List<?> behaviors) {
        return new ActivityData<>(activity, priority, List.copyOf(behaviors));
    }
}
