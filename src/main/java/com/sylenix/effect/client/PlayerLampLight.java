package com.sylenix.effect.client;

import com.sylenix.compat.curios.CuriosCompat;
import com.sylenix.tier.t1_mechanical.tools.BeltTorchItem;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.OilLanternItem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Belt-torch and oil-lantern light emission.
 *
 * <p>Only ever touches one block at a time around the player:</p>
 * <ul>
 *   <li><b>Off</b> ({@code lightPos == null}): no lit lamp is worn, or no free
 *       spot was found near the head. No block is held.</li>
 *   <li><b>On</b> ({@code lightPos != null}): holds one client-side {@code LIGHT}
 *       block at the head position or an air block next to it. Nothing is
 *       changed on ticks where the head block, the light level and the held
 *       block all stay the same.</li>
 *   <li><b>Moving</b>: when the chosen position changes, the light is placed at
 *       the new position and the block it replaced at the old position is
 *       restored.</li>
 * </ul>
 */
public final class PlayerLampLight {

    /** Probing offsets around the head, in order of preference. */
    private static final BlockPos[] HEAD_OFFSETS = {
        new BlockPos(0, 0, 0),
        new BlockPos(0, 1, 0),
        new BlockPos(1, 0, 0),
        new BlockPos(-1, 0, 0),
        new BlockPos(0, 0, 1),
        new BlockPos(0, 0, -1),
    };

    /** Currently-held LIGHT position, or null when lamps are off / no free spot was found. */
    private static BlockPos lightPos = null;

    /** State that was at {@code lightPos} before the light was placed. */
    private static BlockState replacedState = null;

    /** Light level (0..15) currently set at {@link #lightPos}. */
    private static int currentLevel = 0;

    /** Player's head position on the last processed tick. Used to detect moves. */
    private static BlockPos lastHeadPos = null;

    /** Last seen ClientLevel — used to clear state on world change. */
    private static ClientLevel boundLevel = null;

    private PlayerLampLight() {}

    public static void bootstrap(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(PlayerLampLight::onClientTickPost);
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;

        // A new or absent level drops all tracking without restoring blocks, because the old
        // level's blocks are gone with it.
        if (level != boundLevel) {
            lightPos = null;
            replacedState = null;
            currentLevel = 0;
            lastHeadPos = null;
            boundLevel = level;
        }
        // The reset above runs first so that leaving a world clears state even when the level is
        // now null.
        if (level == null || player == null) return;

        int targetLevel = computeLampLightLevel(player);
        BlockPos head = BlockPos.containing(player.getEyePosition());

        // Any other block now at the held position, from a server update or the world, means the
        // light is no longer ours and the tick must re-place it.
        boolean lightStillOurs = lightPos != null && level.getBlockState(lightPos).is(Blocks.LIGHT);
        // Skips all work unless the head moved, the wanted level changed, or the held light is
        // missing or no longer wanted.
        boolean stable = head.equals(lastHeadPos)
            && targetLevel == currentLevel
            && (targetLevel == 0 ? lightPos == null : lightStillOurs);
        if (stable) return;

        // A level of 0 means no position, which takes the off branch and restores the previous
        // block below.
        BlockPos targetPos = targetLevel > 0 ? findHostAir(level, head) : null;
        BlockPos prevPos = lightPos;
        BlockState prevReplaced = replacedState;

        // Acquire / retarget / refresh target — one position, one block.
        if (targetPos != null) {
            BlockState before;
            // The block now at the held position is our own LIGHT, so the originally remembered
            // state must be kept or the restore would leave a light behind.
            if (targetPos.equals(prevPos) && prevReplaced != null) {
                before = prevReplaced;
            } else {
                // A leftover LIGHT at the target is remembered as plain air.
                before = level.getBlockState(targetPos);
                if (before.is(Blocks.LIGHT)) before = Blocks.AIR.defaultBlockState();
            }
            BlockState lightState = Blocks.LIGHT.defaultBlockState()
                .setValue(LightBlock.LEVEL, targetLevel);
            // UPDATE_CLIENTS changes only this client's copy of the block.
            level.setBlock(targetPos, lightState, Block.UPDATE_CLIENTS);
            lightPos = targetPos.immutable();
            replacedState = before;
            currentLevel = targetLevel;
        } else {
            lightPos = null;
            replacedState = null;
            currentLevel = 0;
        }

        // Restore vanilla on whatever block we vacated when moving.
        if (prevPos != null && !prevPos.equals(targetPos) && prevReplaced != null
                && level.getBlockState(prevPos).is(Blocks.LIGHT)) {
            // Restores only when a LIGHT is still there, so a block placed since then is not
            // overwritten.
            level.setBlock(prevPos, prevReplaced, Block.UPDATE_CLIENTS);
        }

        // Updated only on ticks that did work, since stable ticks already match.
        lastHeadPos = head;
    }

    /**
     * Belt torch gives 10, oil lantern 15; the brightest lit lamp wins, and 0 means none is lit.
     */
    private static int computeLampLightLevel(LocalPlayer player) {
        int best = 0;
        Optional<ItemStack> belt = CuriosCompat.findFirstWornStack(player, EngineersToolkit.BELT_TORCH.get());
        if (belt.isPresent() && BeltTorchItem.isLit(belt.get())) {
            best = Math.max(best, 10);
        }
        Optional<ItemStack> lantern = CuriosCompat.findFirstWornStack(player, Tier2Steam.OIL_LANTERN.get());
        if (lantern.isPresent() && OilLanternItem.isLit(lantern.get())) {
            best = Math.max(best, 15);
        }
        return best;
    }

    private static BlockPos findHostAir(ClientLevel level, BlockPos head) {
        for (BlockPos offset : HEAD_OFFSETS) {
            BlockPos candidate = head.offset(offset);
            // The held light is not air, so without this check the current spot would be rejected
            // and the light would jump.
            if (candidate.equals(lightPos) && level.getBlockState(candidate).is(Blocks.LIGHT)) return candidate;
            if (level.getBlockState(candidate).isAir()) return candidate;
        }
        // No free spot turns the light off for this tick.
        return null;
    }
}
