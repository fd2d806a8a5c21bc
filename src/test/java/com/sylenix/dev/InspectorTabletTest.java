package com.sylenix.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.construction.GhostHudTest;
import com.sylenix.dev.action.ActionRegisterEvent;
import com.sylenix.dev.action.ActionRegistry;
import com.sylenix.dev.network.RunActionPayload;
import com.sylenix.dev.tablet.PlayerWalkthroughProgress;
import com.sylenix.dev.tablet.SylenixDevAttachments;
import com.sylenix.dev.tablet.client.ClientWalkthroughCache;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The inspector's field tablet, its tabs, HUD and actions and the dev command (jobs 26-43), run from the start. */
class InspectorTabletTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    private static String openTablet(String tab) {
        run("@close", "@hold sylenix:inspector_tablet");
        String out = run("@useitem");
        assertTrue(out.contains("[screen] InspectorTabletScreen Inspector's Field Tablet"), out);
        return run("@click " + tab, "@screen");
    }

    /** Jobs 26-29: the dev command gives the tablet, parse-tests the docs and mounts the other modules' trees. */
    @Test
    void devCommandGivesTheTabletAndParsesTheWalkthroughDocs() {
        assertTrue(run("/sylenix dev tablet").contains("[reply] Gave Inspector's Field Tablet"));
        assertTrue(run("/sylenix dev parsetest").contains("[reply] Parsed 1 files: 1 phases, 1 sections, 2 steps"));
        assertTrue(run("/sylenix dev debug ghost_clear").contains("[reply] Cleared all ghost projections"));
    }

    /** Job 30: a doc written while the game runs reaches the client; deleted, its phase leaves the client. */
    @Test
    void docsEditedWhileRunningReachTheClient() throws Exception {
        Path doc = Path.of("docs", "superpowers", "walkthroughs", "phase-18000.md");
        try {
            Files.writeString(doc, "## Phase 18000 — Added\n### 18000.1 — Steps\n- [ ] t18/1 — one\n");
            assertTrue(waitFor(() -> ClientWalkthroughCache.INSTANCE.phasesById().containsKey("18000")));
        } finally {
            Files.deleteIfExists(doc);
        }
        // The clear and the new docs may arrive on different ticks: wait for both.
        assertTrue(waitFor(() -> !ClientWalkthroughCache.INSTANCE.phasesById().containsKey("18000")
                && ClientWalkthroughCache.INSTANCE.phasesById().containsKey("0")));
    }

    /** Ticks until the condition holds, for at most ten seconds (the watcher waits 500 ms before it reparses). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            run("@tick");
        }
        return condition.getAsBoolean();
    }

    /** Jobs 30-36: docs reach the client; focusing the phase and clicking a step checks it on the server; the key checks the next. */
    @Test
    void walkthroughTabAndKeyCheckStepsOnTheServer() {
        ServerPlayer p = Launcher.player();
        assertTrue(ClientWalkthroughCache.INSTANCE.phasesById().containsKey("0"), "doc synced on login");
        openTablet("Walkthrough");
        run("@click Phase 0");
        PlayerWalkthroughProgress prog = SylenixDevAttachments.get(p);
        assertEquals("0", prog.focusedPhaseId().orElse(""));
        boolean firstWas = prog.isChecked("0", "p0/1");
        // The phase wheel sits at (186, 104); the first step row is below the section header at y 137.
        Minecraft.getInstance().renderFrame();
        run("@click 207 140");
        assertEquals(!firstWas, prog.isChecked("0", "p0/1"));
        assertEquals(!firstWas, ClientWalkthroughCache.INSTANCE.progress().isChecked("0", "p0/1"), "progress synced back");

        run("@close", "@hold sylenix:inspector_tablet");
        String top = ClientWalkthroughCache.INSTANCE.topUnchecked(1).get(0).stepId();
        run("@key key.sylenix.tablet_check_top");
        assertTrue(prog.isChecked("0", top));
        // Leave both steps as they were found.
        prog.toggleStep("0", top);
        if (prog.isChecked("0", "p0/1") != firstWas) prog.toggleStep("0", "p0/1");
    }

    /** Job 35: the held tablet shows the focused phase's unchecked steps; put away, nothing. */
    @Test
    void heldTabletShowsTheTopUncheckedSteps() {
        openTablet("Walkthrough");
        run("@click Phase 0", "@close");
        String top = ClientWalkthroughCache.INSTANCE.topUnchecked(1).get(0).stepId();
        assertTrue(GhostHudTest.hud().stream().anyMatch(s -> s.startsWith("[ ] " + top + " — ")));
        run("@hold minecraft:air");
        assertFalse(GhostHudTest.hud().stream().anyMatch(s -> s.startsWith("[ ] ")));
    }

    /** Job 33: a step checked with the key stays checked on the player a death recreates, through the saved form. */
    @Test
    void progressIsCopiedOnDeath() {
        ServerPlayer p = Launcher.player();
        openTablet("Walkthrough");
        run("@click Phase 0", "@close", "@hold sylenix:inspector_tablet");
        String top = ClientWalkthroughCache.INSTANCE.topUnchecked(1).get(0).stepId();
        run("@key key.sylenix.tablet_check_top");
        ServerPlayer reborn = new ServerPlayer(Launcher.server(), Launcher.server().overworld(), p.getGameProfile());
        reborn.copyAttachmentsFrom(p, true);
        PlayerWalkthroughProgress copy = SylenixDevAttachments.get(reborn);
        assertNotSame(SylenixDevAttachments.get(p), copy);
        assertTrue(copy.isChecked("0", top));
        assertEquals(Optional.of("0"), copy.focusedPhaseId());
        SylenixDevAttachments.get(p).toggleStep("0", top);
    }

    /** Job 41: a kit that no longer fits the inventory lands at the player's feet. */
    @Test
    void kitsOverflowAtThePlayersFeet() {
        Inventory inv = Launcher.player().getInventory();
        List<ItemStack> before = new ArrayList<>();
        run("@tp 18300.5 1 0.5");
        openTablet("Inventory");
        for (int i = 0; i < inv.getContainerSize(); i++) {
            before.add(inv.getItem(i).copy());
            inv.setItem(i, new ItemStack(Items.DIRT, 64));
        }
        try {
            assertTrue(run("@click Give T1 toolkit").contains("[chat] Gave T1 toolkit (4 stack(s))."));
            List<ItemEntity> dropped = Launcher.server().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(18298, -1, -2, 18303, 4, 3));
            assertEquals(List.of("sylenix:iron_pry_bar", "sylenix:engineers_spectacles", "sylenix:iron_stamp", "sylenix:marker_chalk"),
                    dropped.stream().map(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).toString()).toList());
            dropped.forEach(e -> e.discard());
        } finally {
            for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, before.get(i));
            run("@click Walkthrough", "@close");
        }
    }

    /** Job 43: at the first action lookup other code adds its own action through ActionRegisterEvent. */
    @Test
    void otherCodeAddsActionsAtTheFirstLookup() throws Exception {
        NeoForge.EVENT_BUS.addListener((ActionRegisterEvent e) -> e.register(Identifier.parse("sylenix_test:wave"),
                (player, args) -> player.sendSystemMessage(Component.literal("waved"))));
        // As before the first lookup of this run.
        Field fired = ActionRegistry.class.getDeclaredField("firedRegisterEvent");
        fired.setAccessible(true);
        fired.set(null, false);
        PacketDistributor.sendToServer(new RunActionPayload(Identifier.parse("sylenix_test:wave"), new CompoundTag()));
        assertTrue(run("@tick").contains("waved"));
    }

    /** Jobs 34, 37, 38, 41, 42: tab actions run on the server; the tablet reopens on the last tab. */
    @Test
    void tabActionsRunOnTheServer() {
        openTablet("Actions");
        assertTrue(run("@click Unlock T0 research").contains("[chat] T0 research: unlocked"));
        assertTrue(run("@click Complete T2 quests").contains("[chat] T2 quests: completed"));
        run("@close");
        assertTrue(run("@useitem", "@screen").contains("'Unlock all research'"), "reopened on the actions tab");

        run("@click World");
        assertTrue(run("@click Time: Day").contains("[reply] Set the time to 1000"));
        assertTrue(Launcher.player().level().getDayTime() - 1000 < 5, "set to day, then ticked once");
        assertTrue(run("@click Weather: Clear").contains("[reply] Set the weather to clear"));

        run("@click Inventory");
        Inventory inv = Launcher.player().getInventory();
        List<ItemStack> before = new ArrayList<>();
        for (int i = 0; i < inv.getContainerSize(); i++) before.add(inv.getItem(i).copy());
        assertTrue(run("@click Give T0 ingots").contains("[chat] Gave T0 ingots (4 stack(s))"));
        assertTrue(inv.contains(new ItemStack(Items.IRON_INGOT)));
        // Give the shared player back the inventory it had.
        for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, before.get(i));
        run("@click Walkthrough", "@close");
    }

    /** Jobs 39, 40: force-form a looked-at controller; the quest walker arms on the first Apply click. */
    @Test
    void forceFormAndQuestWalker() {
        ServerPlayer p = Launcher.player();
        for (int x = 9079; x <= 9081; x++)
            for (int z = 9; z <= 11; z++) run("@setblock " + x + " 0 " + z + " minecraft:stone");
        run("@setblock 9080 1 10 sylenix:multiblock_test");
        run("@tp 9080.5 3 10.5");
        p.setXRot(90);
        openTablet("Actions");
        assertTrue(run("@click Multiblock force-form (look-pos)").contains("[chat] Formed. "));
        p.setXRot(0);

        run("@click Apply");
        assertTrue(run("@screen").contains("'Confirm? (clears all)'"));
        run("@close");
        CompoundTag args = new CompoundTag();
        args.putString("quest_id", "sylenix:no_such_quest");
        PacketDistributor.sendToServer(new RunActionPayload(Identifier.parse("sylenix:quest_jump_to"), args));
        assertTrue(run("@tick").contains("quest_jump_to: target 'sylenix:no_such_quest' not found"));
    }

    /** Actions from a player who is neither operator nor creative are dropped. */
    @Test
    void actionsNeedAnOperatorOrCreative() {
        ServerPlayer p = Launcher.player();
        p.setPermissionLevel(0);
        try {
            PacketDistributor.sendToServer(new RunActionPayload(Identifier.parse("sylenix:research_unlock_tier_0"), new CompoundTag()));
            assertFalse(run("@tick").contains("T0 research"));
            assertTrue(run("/sylenix dev tablet").contains("[error]"));
        } finally {
            p.setPermissionLevel(4);
        }
    }
}
