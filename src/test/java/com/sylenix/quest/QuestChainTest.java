/*
 * Plays the quest and correspondence systems through one world in the order @Order sets, so each
 * step relies on what the earlier ones left: quest states, the bound letterbox, research points,
 * inventory and the player's position. Steps act through launcher commands, payloads sent from the
 * client connection and menu clicks, then read quest state from the server player's attachment.
 * Later steps cover job-office gigs, a hidden recognition quest, a storm disaster and a quest
 * jumper. The codex screens are driven by drawing a frame and clicking where each text lands.
 */
package com.sylenix.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.codex.CodexNavState;
import com.sylenix.correspondence.LetterRegistry;
import com.sylenix.correspondence.SealedLetterItem;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.dev.network.RunActionPayload;
import com.sylenix.economy.merchant.MerchantRoutes;
import com.sylenix.economy.network.OrderItemPayload;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.client.ClientResearchPoints;
import com.sylenix.quest.network.QuestAcceptPayload;
import com.sylenix.quest.registry.QuestRegistry;
import com.sylenix.research.SylenixAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;
import standin.Out;

/**
 * The shipped main chain, played from the start at a letterbox in x 8000..8009: the activator
 * letter starts the first quest, play time readies it, Send Completion at the letterbox completes
 * it, the carrier brings the rewards and opens the next quests, and a mailed item completes the
 * second; a met region and the finished intro open the catalog and trade orders. Steps run in
 * order on one world.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestChainTest {
    private static final Identifier FIRST = Identifier.parse("sylenix:first_post");
    private static final Identifier SECOND = Identifier.parse("sylenix:reply_by_post");
    private static final Identifier SIDE = Identifier.parse("sylenix:odd_jobs");
    private static final Identifier INTRO = Identifier.parse("sylenix:establish_trade_route");
    private static final Identifier PLAINS = Identifier.parse("sylenix:plains");
    /**
     * The letterbox sits on top of the stone placed at y 1, which is why the bound position and
     * this key use y 2.
     */
    private static final String BOX = "8000 2 0";

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Runs each launcher line in turn and joins their replies into one string for checks and
     * messages.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    /** Stands the player beside the letterbox, so its menu stays valid. */
    private static ServerPlayer atBox() {
        ServerPlayer p = Launcher.player();
        // Standing within reach of the box keeps its menu open; closing any open screen first
        // starts each step from no screen.
        p.setPos(8000.5, 2, 2.5);
        Launcher.run("@close");
        return p;
    }

    private static QuestState state(Identifier quest) {
        // Reads the quest state from the server player's attachment, not from a client copy.
        return QuestAttachments.get(Launcher.player()).state(quest);
    }

    @Test @Order(1)
    void readingTheActivatorLetterStartsTheMainQuest() {
        ServerPlayer p = atBox();
        // The login scan mailed the letter; with no letterbox yet it went into the inventory.
        var inv = p.getInventory();
        int slot = -1;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // If several slots hold the letter, the last one found wins; -1 means none was found.
            if (SealedLetterItem.letterIdOf(inv.getItem(i)).equals(Optional.of(FIRST))) slot = i;
        }
        assertTrue(slot >= 0, "the first_post letter was not mailed at login");
        assertEquals(QuestState.LOCKED, state(FIRST));
        ItemStack letter = inv.removeItemNoUpdate(slot);
        // The letter is moved out of its slot into the main hand so @useitem reads it.
        p.setItemInHand(InteractionHand.MAIN_HAND, letter);
        String out = run("@useitem", "@close");
        assertTrue(out.contains("[chat] Quest started: First Post"), out);
        assertEquals(QuestState.ACTIVE, state(FIRST));
    }

    @Test @Order(2)
    void playTimeMakesItReadyToSend() {
        // Two hundred ticks of play time is enough to make the first quest ready.
        String out = run("@tick 200");
        assertTrue(out.contains("[chat] First Post is ready."), out);
        assertEquals(QuestState.READY_TO_SEND, state(FIRST));
    }

    @Test @Order(3)
    void placedLetterboxIsBoundAndSendCompletionCompletesTheQuest() {
        ServerPlayer p = atBox();
        // Placing the letterbox on top of the stone binds it to the player, as the next assert
        // checks.
        run("@setblock 8000 1 0 minecraft:stone", "@hold sylenix:letterbox", "@use 8000 1 0 up");
        assertEquals(Optional.of(new BlockPos(8000, 2, 0)),
                CorrespondenceAttachments.correspondence(p).letterboxPos());
        assertTrue(run("@use " + BOX).contains("[screen] LetterboxScreen"));
        // Completing from the box pays the research points and raises the outbound flag, which the
        // carrier later lowers.
        String out = run("@click Complete Quest", "@block " + BOX);
        assertTrue(out.contains("[chat] Quest complete: First Post (+5 research points)"), out);
        assertTrue(out.contains("outbound_flag=up"), out);
        assertEquals(QuestState.COMPLETE, state(FIRST));
    }

    @Test @Order(4)
    void carrierBringsTheRewardsAndOpensTheNextQuests() {
        // A thousand ticks gives the carrier time to make its round and deliver.
        String out = run("@close", "@tick 1000", "@block " + BOX);
        assertTrue(out.contains("[chat] Mail has arrived at your letterbox."), out);
        assertTrue(out.contains("minecraft:bread") && out.contains("outbound_flag=down"), out);
        assertEquals(QuestState.ACTIVE, state(SECOND));
        assertEquals(QuestState.AVAILABLE, state(SIDE));
        assertTrue(out.contains("[chat] New quest available: Odd Jobs"), out);
    }

    @Test @Order(5)
    void mailedItemCompletesTheSendItemQuestAndBringsTheReply() {
        atBox();
        // Hot-bar slot 0 is at 248,281 and the outbound slot at 356,111 on the 640x360 screen.
        run("@hold minecraft:paper", "@use " + BOX, "@click 248 281", "@click 356 111", "@close");
        // Sending with paper in the outbound slot completes Reply by Post, and the paper leaves
        // the box.
        String out = run("@use " + BOX, "@click Send", "@block " + BOX);
        assertTrue(out.contains("[chat] Quest complete: Reply by Post (+5 research points)"), out);
        assertTrue(out.contains("outbound_flag=up") && !out.contains("minecraft:paper"), out);
        assertEquals(QuestState.COMPLETE, state(SECOND));
        out = run("@close", "@tick 1000", "@block " + BOX);
        assertTrue(out.contains("sylenix:reply_thanks") && out.contains("outbound_flag=down"), out);
    }

    @Test @Order(6)
    void metFactorAndFinishedIntroOpenTheCatalog() {
        ServerPlayer p = atBox();
        // Meeting a factor marks its region met (the stand-in's biomes carry no region tags).
        MerchantRoutes.get(p).meet(PLAINS);
        // Play time is offered to objectives every 200 ticks; the quest may have started late in
        // the last step's wait.
        run("@tick 220");
        // The intro quest must be ready once a region is met and play time has been offered.
        assertEquals(QuestState.READY_TO_SEND, state(INTRO));
        run("@use " + BOX, "@click Complete Quest", "@close");
        assertEquals(QuestState.COMPLETE, state(INTRO));
        // Completing the intro opens trade with the met region, and the box menu then offers the
        // catalog.
        assertTrue(MerchantRoutes.get(p).canTrade(PLAINS));
        String out = run("@use " + BOX, "@click Catalog");
        assertTrue(out.contains("[screen] MerchantShopScreen"), out);
    }

    @Test @Order(7)
    void tradeOrderIsCheckedPaidAndDeliveredToTheLetterbox() {
        ServerPlayer p = atBox();
        Identifier bread = Identifier.parse("minecraft:bread");
        // An order for an item not yet in the crafting history is refused.
        String out = order(bread, 1);
        assertTrue(out.contains("[chat] Craft or smelt that item yourself before ordering it."), out);
        // Recording a craft of bread clears the history check, leaving the price check: one
        // sovereign does not cover a single bread.
        SylenixAttachments.get(p).recordHistory("craft:minecraft:bread");
        run("@hold sylenix:sovereign 1");
        assertTrue(order(bread, 1).contains("[chat] You can't afford that order."));
        run("@hold sylenix:sovereign 7");
        // With seven sovereigns in hand, an order of three succeeds and leaves one, so the three
        // cost six in all.
        out = order(bread, 3);
        assertTrue(out.contains("[chat] Ordered 3 × "), out);
        assertEquals(1, p.getMainHandItem().getCount());
        // Out of sight of the box the carrier brings the goods itself.
        p.setPos(8000.5, 2, 200.5);
        out = run("@tick 1000", "@block " + BOX);
        // The dump must show the three ordered items and the confirmation letter.
        assertTrue(out.contains("count:3") && out.contains("sylenix:factor_order_confirmation"), out);
    }

    private static String order(Identifier item, int qty) {
        // Clears buffered output first, so the returned text holds only this order's replies plus
        // one tick's output.
        Out.take();
        Minecraft.getInstance().getConnection().send(new OrderItemPayload(PLAINS, item, qty));
        return Out.take() + run("@tick 1");
    }

    @Test @Order(8)
    void todaysGigIsOfferedAndAcceptingItMailsTheCategoryLetter() {
        // Picks today's fuel_run offer from the rotation; orElseThrow fails the step if none is
        // active.
        Identifier gig = JobOfficeRotation.activeOffers(Launcher.server().overworld()).stream()
                .filter(o -> o.categoryName().equals("fuel_run")).findFirst().orElseThrow().questId();
        assertEquals(QuestState.AVAILABLE, state(gig));
        Minecraft.getInstance().getConnection().send(new QuestAcceptPayload(gig));
        String out = run("@tick", "@block " + BOX);
        assertEquals(QuestState.ACTIVE, state(gig));
        // The category letter lands in the letterbox, so the block dump names it.
        assertTrue(out.contains("sylenix:fuel_run\""), out);
    }

    @Test @Order(9)
    void brokenLetterboxUnbindsAndLettersFallBackToTheInventory() {
        ServerPlayer p = atBox();
        // Breaking the box unbinds it; the delivered letter then ends up in the inventory after
        // the carrier's wait.
        run("@break " + BOX);
        String out = run("/sylenix correspondence deliver @s sylenix:first_post", "@tick 1000", "@inv");
        assertTrue(out.contains("[reply] Delivered sylenix:first_post"), out);
        assertTrue(out.contains("sylenix:sealed_letter"), out);
        assertTrue(CorrespondenceAttachments.correspondence(p).letterboxPos().isEmpty());
        // An unknown letter id is rejected with an error reply.
        assertTrue(run("/sylenix correspondence deliver @s sylenix:nope").contains("[error] Unknown letter id"));
    }

    @Test @Order(10)
    void holdingFiveDistinctReagentsCompletesTheHiddenRecognitionQuest() {
        ServerPlayer p = Launcher.player();
        // The balance is read first so the +3 check does not depend on earlier steps.
        int points = QuestAttachments.getPoints(p).balance();
        List<ItemStack> reagents = new ArrayList<>();
        for (String id : List.of("salt", "quicklime", "sulfur_dust", "soft_soap", "tallow")) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("sylenix:" + id)));
            reagents.add(stack);
            // All five reagents are held at once, each as a separate stack.
            p.getInventory().add(stack);
        }
        String out = run("@tick 21");
        // The reagents are removed again so later steps start without them.
        reagents.forEach(r -> p.getInventory().removeItem(r));
        assertTrue(out.contains("[chat] Recognition: Reagent Inventory (+3 research points). "
                + "You carried five different reagents."), out);
        assertEquals(QuestState.COMPLETE, state(Identifier.parse("sylenix:hidden_reagent_inventory")));
        // Its 3 research points go to the bank, and the client's balance follows.
        assertEquals(points + 3, ClientResearchPoints.balance());
    }

    @Test @Order(11)
    void stormDamagesAWindmillAcceptsTheDisasterQuestAndTheRepairCountsAsItsMilestone() {
        Identifier storm = Identifier.parse("sylenix:disaster_storm_sails");
        ServerPlayer p = Launcher.player();
        p.setPos(20400.5, 2, 2.5);
        // Unlocking boiler construction and setting thunder set up the storm disaster; the
        // windmill gives it a target.
        run("@close", "@setblock 20400 2 0 sylenix:small_windmill", "/sylenix research unlock sylenix:boiler_construction",
                "/weather thunder");
        // Each second rolls 1 in 600.
        for (int i = 0; i < 600 && state(storm) == QuestState.LOCKED; i++) run("@tick 200");
        // Weather and research go back to how they were, so later steps are unaffected.
        run("/weather clear", "/sylenix research lock sylenix:boiler_construction");
        assertEquals(QuestState.ACTIVE, state(storm));
        assertTrue(CorrespondenceAttachments.inboundMail(p).contains(storm));
        assertTrue(run("@block 20400 2 0").contains("damaged=true"));
        // Using an iron ingot on the damaged windmill repairs it, and the repair counts as the
        // quest's milestone.
        run("@hold minecraft:iron_ingot", "@use 20400 2 0");
        assertEquals(QuestState.READY_TO_SEND, state(storm));
    }

    @Test @Order(12)
    void pestControlGigCountsKillsAndMailsItsCategoryLetter() {
        ServerPlayer p = atBox();
        Identifier gig = Identifier.parse("sylenix:pest_control_zombie");
        ServerLevel level = Launcher.server().overworld();
        long was = level.getDayTime();
        // Day 1 offers the zombie variant; the rotation looks at the day every 20 ticks.
        level.setDayTime(24_000 + 1000);
        run("@tick 20");
        Minecraft.getInstance().getConnection().send(new QuestAcceptPayload(gig));
        run("@tick 1");
        // The original day time is restored once the gig is accepted.
        level.setDayTime(was);
        run("@tick 20");
        assertEquals(QuestState.ACTIVE, state(gig));
        assertTrue(QuestLifecycle.hasSealedLetterFor(p, Identifier.parse("sylenix:pest_control")));
        var zombie = EntityType.ZOMBIE.spawn(level, new BlockPos(20410, 2, 0), EntitySpawnReason.SPAWNER);
        // Dying from a player attack source credits the kill to the player, so the gig's first
        // counter reads 1.
        zombie.die(p.damageSources().playerAttack(p));
        assertEquals(1, QuestAttachments.get(p).counter(gig, 0));
    }

    @Test @Order(13)
    void everyQuestAndLetterTheCodeNamesIsLoaded() {
        List<String> quests = new ArrayList<>(List.of("first_coke", "disaster_storm_sails", "disaster_pressure_spike"));
        // Adds fifteen hidden quest ids, each prefixed hidden_, to the three named ones.
        for (String h : List.of("master_miller", "pneumatic_postman", "steady_hand", "pipe_layer", "clean_smelt", "long_haul",
                "storage_hoard", "blueprint_built", "household_grown", "well_preserved", "ironworks_throughput",
                "oil_yield", "boiler_cascade", "near_rupture", "reagent_inventory")) quests.add("hidden_" + h);
        // Each active offer adds its quest id and must have a letter registered for its category.
        for (var o : JobOfficeRotation.activeOffers(Launcher.server().overworld())) {
            quests.add(o.questId().getPath());
            assertTrue(LetterRegistry.get(JobOfficeRotation.letterIdForCategory(o.categoryName())).isPresent(), o.categoryName());
        }
        for (String q : quests) assertTrue(QuestRegistry.get(Identifier.parse("sylenix:" + q)).isPresent(), q);
        // A quest file with an unknown objective type is skipped; the others load.
        assertTrue(QuestRegistry.get(Identifier.parse("sylenix:test_unknown_objective")).isEmpty());
        // The storm quest's activator letter carries the same id as the quest.
        assertEquals(Optional.of(Identifier.parse("sylenix:disaster_storm_sails")),
                LetterRegistry.activatorFor(Identifier.parse("sylenix:disaster_storm_sails")));
    }

    @Test @Order(14)
    void f8TogglesTheQuestHud() {
        // Toggling twice must return to the starting value, whatever the HUD showed before.
        boolean shown = CodexNavState.INSTANCE.hudEnabled();
        run("@key key.sylenix.toggle_hud");
        assertEquals(!shown, CodexNavState.INSTANCE.hudEnabled());
        run("@key key.sylenix.toggle_hud");
        assertEquals(shown, CodexNavState.INSTANCE.hudEnabled());
    }

    /** A break quest accepted late starts from the blocks already broken (the mined-block statistic). */
    @Test @Order(15)
    void aBreakQuestCountsTheBlocksBrokenBeforeIt() {
        Identifier quest = Identifier.parse("sylenix:test_break_deepslate");
        run("@setblock 9420 1 0 minecraft:cobbled_deepslate", "@setblock 9421 1 0 minecraft:cobbled_deepslate",
                "@break 9420 1 0", "@break 9421 1 0");
        assertEquals(QuestState.AVAILABLE, state(quest));
        Minecraft.getInstance().getConnection().send(new QuestAcceptPayload(quest));
        run("@tick 1");
        // Two blocks broken before accepting give a counter of 2 right after acceptance.
        assertEquals(2, QuestAttachments.get(Launcher.player()).counter(quest, 0));
    }

    /** Draws the open screen as a frame does; each text drawn, as "text@x,y" (its first letter). */
    private static List<String> frame() {
        List<String> texts = new ArrayList<>();
        Screen screen = Minecraft.getInstance().screen;
        // A subclassed extractor records each text call instead of drawing it; adding 1 to x and y
        // puts the point inside the first letter so a click there hits it.
        screen.extractRenderState(new GuiGraphicsExtractor(screen.width, screen.height) {
            @Override
            public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
                texts.add(text.getString() + "@" + (x + 1) + "," + (y + 1));
            }
        }, 0, 0, 0);
        return texts;
    }

    /** Clicks the text drawn last frame, on the line of {@code row} when given. */
    private static void click(String text, String row) {
        List<String> texts = frame();
        // With a row, y is the ",y" tail of that row label's entry, so only text on the same line
        // matches; without a row, y is empty and any position matches.
        String y = row == null ? "" : texts.stream().filter(t -> t.startsWith(row + "@")).findFirst().orElseThrow()
                .replaceAll(".*,", ",");
        String at = texts.stream().filter(t -> t.startsWith(text + "@") && t.endsWith(y)).findFirst().orElseThrow();
        // Strips the text and its "@", then turns "x,y" into "x y" for @click.
        run("@click " + at.substring(text.length() + 1).replace(",", " "));
    }

    @Test @Order(16)
    void questsTabAcceptsPinsAndAbandonsAQuest() {
        Identifier coke = Identifier.parse("sylenix:first_coke");
        String title = "First Coke";
        run("@close", "@key key.sylenix.open_codex");
        click("Quests", null);
        // The Available header carries a count, so its full text is read from the frame before it
        // is clicked.
        String available = frame().stream().filter(t -> t.startsWith("\u25b6 Available (")).findFirst().orElseThrow();
        click(available.substring(0, available.lastIndexOf('@')), null);
        // The row title picks out the Accept, Pin and Abandon buttons on the First Coke line.
        click("Accept", title);
        assertEquals(QuestState.ACTIVE, state(coke));
        click("Pin", title);
        assertTrue(QuestAttachments.get(Launcher.player()).isPinned(coke));
        click("Abandon", title);
        assertEquals(QuestState.AVAILABLE, state(coke));
        run("@close");
    }

    @Test @Order(17)
    void mailTabGroupsLettersByTheirQuestsChain() {
        ServerPlayer p = Launcher.player();
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Moves the pest control letter into the main hand so @useitem opens it in the codex.
            if (SealedLetterItem.letterIdOf(inv.getItem(i)).equals(Optional.of(Identifier.parse("sylenix:pest_control")))) {
                p.setItemInHand(InteractionHand.MAIN_HAND, inv.removeItemNoUpdate(i));
            }
        }
        // The pest control letter names no quest, so it is lore; the first post letter is main.
        assertTrue(run("@useitem").contains("[screen] CodexScreen"));
        String mainLetter = "Welcome";
        String loreLetter = "Pests at the Depot";
        // The tab opens on the letter; back leads to the list.
        click("< Back", null);
        click("Main", null);
        // The last group tab (its label and 6 px each side) ends inside the 640 px window.
        String lore = frame().stream().filter(t -> t.startsWith("Lore@")).findFirst().orElseThrow();
        // The label's x is the recorded value minus 1; adding four letters at 6 px and a 6 px
        // margin, the tab must end within 640.
        assertTrue(Integer.parseInt(lore.replaceAll(".*@|,.*", "")) - 1 + 4 * 6 + 6 <= 640, lore);
        String shown = String.join(" ", frame());
        assertTrue(shown.contains(mainLetter) && !shown.contains(loreLetter), shown);
        click("Lore", null);
        shown = String.join(" ", frame());
        assertTrue(shown.contains(loreLetter) && !shown.contains(mainLetter), shown);
        run("@close");
    }

    @Test @Order(18)
    void aQuestOfferedByAnNpcCompletesDirectlyWithItsRewards() {
        Identifier quest = Identifier.parse("sylenix:test_offered_cairn");
        int points = QuestAttachments.getPoints(Launcher.player()).balance();
        Minecraft.getInstance().getConnection().send(new QuestAcceptPayload(quest));
        run("@tick");
        assertEquals(QuestState.ACTIVE, state(quest));
        Launcher.player().setPos(20600.5, 2, 2.5);
        // Breaking the marker cairn completes the offered quest directly; its title shows as the
        // raw translation key.
        String out = run("@setblock 20600 1 0 sylenix:marker_cairn", "@hold minecraft:air", "@break 20600 1 0");
        assertTrue(out.contains("[chat] Quest complete: sylenix.quest.test_offered_cairn.title (+2 research points)"), out);
        assertEquals(QuestState.COMPLETE, state(quest));
        assertEquals(points + 2, QuestAttachments.getPoints(Launcher.player()).balance());
    }

    @Test @Order(19)
    void questJumperCompletesThePrerequisitesAndStartsTheTarget() {
        CompoundTag args = new CompoundTag();
        args.putString("quest_id", SECOND.toString());
        // Clears old output, so the reply checked below comes only from the jump action and the
        // following tick.
        Out.take();
        PacketDistributor.sendToServer(new RunActionPayload(Identifier.parse("sylenix:quest_jump_to"), args));
        String out = Out.take() + run("@tick");
        assertTrue(out.contains("Set state to sylenix:reply_by_post (1 prereq quests completed). No letter"), out);
        assertEquals(QuestState.COMPLETE, state(FIRST));
        assertEquals(QuestState.ACTIVE, state(SECOND));
        assertEquals(QuestState.LOCKED, state(INTRO));
        // The jump wiped research too; the login sweep unlocks the root again for the tests after.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Launcher.player()));
    }

    /** Sugar put into a crate that already holds renamed sugar is delivered from the deposit; the renamed stack stays. */
    @Test @Order(20)
    void aDeliveryTakesTheDepositNotAnotherStackOfTheItem() {
        Identifier quest = Identifier.parse("sylenix:test_deliver_sugar");
        Minecraft.getInstance().getConnection().send(new QuestAcceptPayload(quest));
        run("@tick");
        ServerPlayer p = Launcher.player();
        p.setPos(20700.5, 1, 2.5);
        run("@setblock 20700 1 0 sylenix:industrial_crate");
        // The crate is used as a Container to seed slot 0 with three renamed sugar.
        Container crate = (Container) p.level().getBlockEntity(new BlockPos(20700, 1, 0));
        ItemStack named = new ItemStack(Items.SUGAR, 3);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Keepsake"));
        crate.setItem(0, named);
        run("@hold minecraft:air", "@use 20700 1 0");
        // Four sugar on the cursor, clicked into menu slot 1, goes into the crate's second slot.
        p.containerMenu.setCarried(new ItemStack(Items.SUGAR, 4));
        p.containerMenu.clicked(1, 0, ClickType.PICKUP, p);
        run("@tick", "@close");
        // The renamed stack keeps its three, and the deposit in slot 1 was taken by the delivery.
        assertEquals(3, crate.getItem(0).getCount());
        assertTrue(crate.getItem(1).isEmpty(), crate.getItem(1).toString());
    }
}
