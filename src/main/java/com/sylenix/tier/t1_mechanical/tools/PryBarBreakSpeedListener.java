package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.platform.registry.SylenixBlockTags;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Game-bus listeners for blocks in {@link SylenixBlockTags#PRY_BAR_BLOCK}.
 *
 * <ul>
 *   <li>{@link PlayerEvent.BreakSpeed}: breaking is effectively instant
 *       with {@link EngineersToolkit#IRON_PRY_BAR} in the main hand, and
 *       half the original speed with any other tool (unless something
 *       else already raised the speed).
 *   </li>
 *   <li>{@link PlayerInteractEvent.RightClickBlock}: right-clicking with
 *       the pry-bar skips the block's own use action so the item's
 *       {@code useOn} handles the click.
 *   </li>
 *   <li>{@link PlayerInteractEvent.LeftClickBlock}: left-clicking with the
 *       wrong tool shows a throttled "use the pry-bar" overlay hint.
 *   </li>
 * </ul>
 */
public final class PryBarBreakSpeedListener {

    /** Multiplier applied when the pry-bar is in hand. */
    private static final float BREAK_SPEED_INSTANT = Float.MAX_VALUE;

    /** Multiplier when the player uses any other tool. */
    private static final float SLOW_FACTOR = 0.5f;

    /**
     * Per-player throttle for the "use the pry-bar" overlay hint.
     * Stored as the world-tick of the last fire; players are held
     * through {@link WeakHashMap} weak keys.
     */
    private static final long HINT_THROTTLE_TICKS = 1_200L;   // 60 s
    /**
     * Keys are held weakly, so a Player that is no longer referenced elsewhere drops out without
     * cleanup. Only the server-side handler touches this map.
     */
    private static final Map<Player, Long> LAST_HINT =
        new WeakHashMap<>();

    private PryBarBreakSpeedListener() {}

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        BlockState state = event.getState();
        // Untagged blocks keep whatever speed is already set.
        if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) return;

        Player player = event.getEntity();
        ItemStack held = player.getMainHandItem();
        if (held.is(EngineersToolkit.IRON_PRY_BAR.get())) {
            // A speed of Float.MAX_VALUE pushes break progress past completion in one tick. Only
            // the main hand counts, so a pry-bar in the off hand gives no boost.
            event.setNewSpeed(BREAK_SPEED_INSTANT);
            return;
        }
        // Other tool — leave a speed that was already raised above the
        // original alone; otherwise halve the original speed.
        if (event.getNewSpeed() > event.getOriginalSpeed()) return;
        event.setNewSpeed(event.getOriginalSpeed() * SLOW_FACTOR);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // This checks the stack in the interacting hand, which may be the off hand, unlike the
        // main-hand-only break boost.
        if (!event.getItemStack().is(EngineersToolkit.IRON_PRY_BAR.get())) return;
        if (!event.getLevel().getBlockState(event.getPos()).is(SylenixBlockTags.PRY_BAR_BLOCK)) return;
        // Skip the block's own interaction; the pry-bar item handles the click.
        event.setUseBlock(TriState.FALSE);
    }

    /**
     * Shows the "use the Iron Pry-Bar" hint when the player left-clicks a
     * pry-bar block with anything other than the pry-bar, turning the
     * silent half-speed penalty of {@link #onBreakSpeed} into an explicit
     * nudge. Server side only.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Running only on the server also keeps LAST_HINT single-threaded.
        if (event.getLevel().isClientSide()) return;
        if (!event.getLevel().getBlockState(event.getPos()).is(SylenixBlockTags.PRY_BAR_BLOCK)) return;
        Player player = event.getEntity();
        if (player.getMainHandItem().is(EngineersToolkit.IRON_PRY_BAR.get())) return;

        // Throttle: the overlay is a one-shot nudge per 60 s per player
        // so it doesn't spam on a player who's actively mining the block.
        long now = player.level().getGameTime();
        Long last = LAST_HINT.get(player);
        // With 1,200 ticks at 20 ticks per second, a hint at tick 5000 blocks the next one until
        // tick 6200.
        if (last != null && now - last < HINT_THROTTLE_TICKS) return;
        // The timestamp is updated only when a hint actually shows, so constant clicking cannot
        // push the next hint further out.
        LAST_HINT.put(player, now);
        player.sendOverlayMessage(
            Component.translatable("sylenix.tutorial.pry_bar_hint"));
    }
}
