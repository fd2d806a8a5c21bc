/*
 * Runs the research system end to end on a server booted once for the class, through commands,
 * posted NeoForge events, held items and ticks. All tests share one player whose research
 * attachment outlives each test, so most of them begin with lock-all to put every node back to
 * LOCKED. Tests that hold a trigger item end by holding air, so the item cannot fire a pickup
 * trigger in a later test. Results are checked in three ways: the server-side node state, the
 * printed command output and the client mirror.
 */
package com.sylenix.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchRegistry;
import com.sylenix.tier.t2_steam.block.SmokehouseBlockEntity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Out;

/** Research (jobs 18-26), run from the start with the small tree shipped in data/sylenix/research. */
class ResearchTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Reads the server-side state of one node from the player's research attachment, so a check
     * does not depend on chat text.
     */
    private static NodeState state(String node) {
        return SylenixAttachments.get(Launcher.player()).state(Identifier.parse(node));
    }

    @Test
    void loginSweepUnlocksTheRootMasterAndHintsItsChildren() {
        // Resets every node first; otherwise unlocks left over from an earlier test would make the
        // sweep's result meaningless.
        Launcher.run("/sylenix research lock-all");
        // Posting the login event straight to the bus runs the same handlers a real login would.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Launcher.player()));
        assertEquals(NodeState.UNLOCKED, state("sylenix:surveying"));
        // A child of the unlocked root only becomes HINTED; a trigger must still fire to unlock
        // it.
        assertEquals(NodeState.HINTED, state("sylenix:ore_prospecting"));
        String list = Launcher.run("/sylenix research list");
        assertTrue(list.contains("sylenix:surveying [unlocked]") && list.contains("sylenix:tanning [hinted]"), list);
    }

    @Test
    void pickupTriggerUnlocksOnlyOnceTheDependencyIsUnlocked() {
        Launcher.run("/sylenix research lock-all");
        Launcher.run("@hold minecraft:raw_iron");
        // The held raw iron is given 21 ticks to be noticed, but ore prospecting stays LOCKED
        // because its dependency, surveying, is still locked.
        Launcher.run("@tick 21");
        assertEquals(NodeState.LOCKED, state("sylenix:ore_prospecting"));

        assertTrue(Launcher.run("/sylenix research unlock sylenix:surveying").contains("[reply] Unlocked sylenix:surveying"));
        // The same item is still held, so these ticks now unlock ore prospecting and, in the same
        // output, hint its child bloomery smelting.
        String out = Launcher.run("@tick 21");
        assertTrue(out.contains("[chat] Research unlocked: Ore Prospecting"), out);
        assertTrue(out.contains("[chat] New research within reach: Bloomery Smelting"), out);
        assertEquals(NodeState.HINTED, state("sylenix:bloomery_smelting"));
        // Emptying the hand keeps the raw iron from firing the trigger in later tests.
        Launcher.run("@hold minecraft:air");
    }

    /** A held pickup-trigger item that carries components (here a name) still counts. */
    @Test
    void pickupTriggerCountsAHeldItemWithComponents() {
        Launcher.run("/sylenix research lock-all");
        Launcher.run("/sylenix research unlock sylenix:surveying");
        Launcher.run("@hold minecraft:raw_iron");
        // Naming the live main-hand stack gives it a component the bare item lacks, so the trigger
        // must match by item and not by exact stack.
        Launcher.player().getMainHandItem().set(DataComponents.CUSTOM_NAME, Component.literal("Lucky ore"));
        Launcher.run("@tick 21");
        Launcher.run("@hold minecraft:air");
        assertEquals(NodeState.UNLOCKED, state("sylenix:ore_prospecting"));
    }

    @Test
    void commandRejectsUnknownNodesAndNonOperators() {
        assertTrue(Launcher.run("/sylenix research unlock sylenix:no_such_node").contains("[error] Unknown research node"));
        // Drains the output buffer so the next take holds only the non-operator command's reply.
        Out.take();
        // forPlayer with permission level 0 runs the command as a non-operator, which must be
        // refused with an error and unlock nothing.
        Launcher.server().getCommands().performPrefixedCommand(
                CommandSourceStack.forPlayer(Launcher.player(), 0), "sylenix research unlock-all");
        String out = Out.take();
        assertTrue(out.contains("[error]") && !out.contains("Unlocked"), out);
    }

    @Test
    void craftingGateCancelsAndRefundsUntilTheNodeIsUnlocked() {
        // All locked, so the rotten flesh a refund left in the inventory cannot unlock tanning meanwhile.
        Launcher.run("/sylenix research lock-all");
        Launcher.run("@hold minecraft:air");
        Out.take();
        ItemStack crafted = new ItemStack(Items.LEATHER);
        // A crafted-item event with an empty 9-slot grid is enough to reach the gate, which acts
        // on the result stack.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(Launcher.player(), crafted, new SimpleContainer(9)));
        String out = Out.take();
        // The gate cancels by shrinking the given result stack to zero in place.
        assertEquals(0, crafted.getCount());
        assertTrue(out.contains("[chat] You need Tanning to craft this."), out);
        // The refund of 2 rotten flesh goes to the inventory; lock-all above keeps it from
        // unlocking tanning through a pickup.
        assertTrue(Launcher.run("@inv").contains("2 minecraft:rotten_flesh"));

        Launcher.run("/sylenix research unlock sylenix:tanning");
        ItemStack allowed = new ItemStack(Items.LEATHER);
        // Once tanning is unlocked the same event leaves the stack of 1 alone and sends no "You
        // need" message.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(Launcher.player(), allowed, new SimpleContainer(9)));
        assertEquals(1, allowed.getCount());
        assertFalse(Out.take().contains("You need"));
    }

    @Test
    void clientMirrorFollowsUnlocksAndLocks() {
        Launcher.run("/sylenix research lock-all");
        Identifier bloomery = Identifier.parse("sylenix:bloomery_smelting");
        // The client mirror is read straight after the command with no ticks, so the sync must
        // already have reached it.
        assertEquals(NodeState.LOCKED, ClientResearchState.INSTANCE.state(bloomery));
        Launcher.run("/sylenix research unlock sylenix:bloomery_smelting");
        assertEquals(NodeState.UNLOCKED, ClientResearchState.INSTANCE.state(bloomery));
    }

    @Test
    void smokehouseWaitsUntilAPlayerNearbyHasTheResearch() {
        Launcher.run("/sylenix research lock-all");
        // Puts the player one block east of the smokehouse, close enough to count as nearby.
        Launcher.player().snapTo(17001.5, 1, 0.5);
        Launcher.run("@setblock 17000 1 0 sylenix:smokehouse");
        var smokehouse = (SmokehouseBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(17000, 1, 0));
        smokehouse.setItem(SmokehouseBlockEntity.SLOT_MEAT, new ItemStack(Items.BEEF));
        smokehouse.setItem(SmokehouseBlockEntity.SLOT_FUEL, new ItemStack(Items.OAK_LOG));
        // Five ticks with meat and fuel loaded but research locked must not start a recipe.
        Launcher.run("@tick 5");
        assertFalse(Launcher.run("@block 17000 1 0").contains("active_recipe"));
        Launcher.run("/sylenix research unlock sylenix:tanning");
        Launcher.run("@tick 5");
        // With tanning unlocked for the nearby player the smokehouse picks the smoked beef recipe.
        assertTrue(Launcher.run("@block 17000 1 0").contains("active_recipe:\"sylenix:smoked_beef\""));
    }

    @Test
    void treeLoadsAroundAFileThatDoesNotParse() {
        // Test data: research/unknown_trigger.json names a trigger type that doesn't exist.
        assertFalse(ResearchRegistry.INSTANCE.contains(Identifier.parse("sylenix:unknown_trigger")));
        // The files that do parse still load, so one bad file does not empty the tree.
        assertTrue(ResearchRegistry.INSTANCE.contains(Identifier.parse("sylenix:surveying"))
                && ResearchRegistry.INSTANCE.contains(Identifier.parse("sylenix:bloomery_smelting")));
    }

    @Test
    void unlockAwardsTheRecipesItsGateHeldBack() {
        Launcher.run("/sylenix research lock-all");
        Launcher.run("/sylenix research unlock sylenix:surveying");
        Launcher.run("@hold minecraft:rotten_flesh");
        Launcher.run("@tick 21"); // picking up rotten flesh unlocks tanning
        Launcher.run("@hold minecraft:air");
        assertEquals(NodeState.UNLOCKED, state("sylenix:tanning"));
        // Unlocking tanning through the pickup must also grant the recipe its gate held back,
        // checked by its recipe key.
        assertTrue(Launcher.player().hasRecipe(ResourceKey.create(Registries.RECIPE, Identifier.parse("sylenix:tanned_leather"))));
    }
}
