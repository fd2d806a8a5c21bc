/*
 * A single-stack book that stores a schedule in a data component, starting as ScheduleData.EMPTY.
 * Using it swings the hand and opens the schedule screen on the client. Static helpers read and
 * write the schedule and read the bound locomotive UUID from any stack.
 */
package com.sylenix.tier.t2_transport.item;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.client.ScheduleBookScreenOpener;
import com.sylenix.tier.t2_transport.data.ScheduleData;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ScheduleBookItem extends Item {

    public ScheduleBookItem(Properties props) {
        super(props
                .stacksTo(1)
                .component(PlatformDataComponents.SCHEDULE_DATA.get(), ScheduleData.EMPTY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.swing(hand);
        // The screen opener runs only on the client; the server just swings and returns SUCCESS.
        if (level.isClientSide()) {
            ItemStack held = player.getItemInHand(hand);
            ScheduleBookScreenOpener.open(held, hand);
        }
        return InteractionResult.SUCCESS;
    }

    public static ScheduleData getSchedule(ItemStack stack) {
        // getOrDefault makes a stack without the component read as EMPTY rather than null.
        return stack.getOrDefault(PlatformDataComponents.SCHEDULE_DATA.get(), ScheduleData.EMPTY);
    }

    public static void setSchedule(ItemStack stack, ScheduleData data) {
        stack.set(PlatformDataComponents.SCHEDULE_DATA.get(), data);
    }

    @Nullable
    public static UUID getBoundLocomotiveUuid(ItemStack stack) {
        // Returns null when the stack has no bound locomotive component.
        return stack.get(PlatformDataComponents.BOUND_LOCOMOTIVE_UUID.get());
    }
}
