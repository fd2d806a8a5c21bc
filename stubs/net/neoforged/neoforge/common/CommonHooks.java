// Stand-in for NeoForge's CommonHooks, written from this project's calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Hooks the game calls to post the loader's events. */
public final class CommonHooks {
    private CommonHooks() {
    }

    /** Posts a RightClickBlock on NeoForge.EVENT_BUS and returns it (listeners may cancel it). */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand,
            BlockPos pos, BlockHitResult hitVec) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec));
    }
}
