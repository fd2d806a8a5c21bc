/*
 * Plays correspondence features through the running game: a postman entity delivering a merchant
 * order to a letterbox, mail announcements, district names reaching client text, command
 * permissions, and a marker cairn stamped into a surveyor's passport. Setup goes through Launcher
 * commands and direct calls on server-side objects. Results are read from command output text,
 * block dumps, rendered client screens and item components. Each test works at its own coordinates
 * on the one shared player.
 */
package com.sylenix.correspondence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.entity.PostmanEntity;
import com.sylenix.correspondence.network.OpenCorrespondenceTabPayload;
import com.sylenix.economy.merchant.MerchantRoutes;
import com.sylenix.economy.network.OrderItemPayload;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.research.SylenixAttachments;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Out;

/**
 * The mounted postman, tried from the start on a stone field in x 8018..8081, z 18..81; the
 * letterbox, district and correspondence commands in x 20100..20199.
 */
class PostmanTest {

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Runs each line through Launcher and joins all their output, so one assertion can search a
     * whole sequence.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Launcher.run(line));
        return out.toString();
    }

    private static long postmen(ServerLevel level) {
        // Counts the postman entities now in the level; the delivery test polls it to see one
        // arrive and then leave.
        return level.getAllEntities().stream().filter(e -> e instanceof PostmanEntity).count();
    }

    @Test
    void postmanRidesInWithATradeOrderWhileTheBoxIsWatched() {
        ServerLevel level = Launcher.server().overworld();
        for (int x = 8018; x < 8082; x++) {
            for (int z = 18; z < 82; z++) level.setBlock(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer p = Launcher.player();
        p.setPos(8050.5, 2, 52.5);
        Launcher.run("@close");
        Launcher.run("@hold sylenix:letterbox");
        // The letterbox goes on top of 8050 1 50, so it stands at 8050 2 50, the block read at the
        // end.
        Launcher.run("@use 8050 1 50 up");
        Identifier plains = Identifier.parse("sylenix:plains");
        // Before ordering one bread, the player has met the plains merchant, finished its intro,
        // has bread recorded in its crafting history and holds 2 sovereigns.
        MerchantRoutes.get(p).meet(plains);
        MerchantRoutes.get(p).setIntroComplete(true);
        SylenixAttachments.get(p).recordHistory("craft:minecraft:bread");
        Launcher.run("@hold sylenix:sovereign 2");
        Minecraft.getInstance().getConnection().send(
                new OrderItemPayload(plains, Identifier.parse("minecraft:bread"), 1));
        boolean seen = false;
        // Waits up to 100 steps of 20 ticks for a postman to appear, then up to as long again for
        // every postman to leave.
        for (int i = 0; i < 100 && !seen; i++) {
            Launcher.run("@tick 20");
            seen = postmen(level) > 0;
        }
        assertTrue(seen, "no postman came");
        String out = "";
        for (int i = 0; i < 100 && postmen(level) > 0; i++) out = Launcher.run("@tick 20");
        out = Launcher.run("@block 8050 2 50");
        // Once no postman remains, the letterbox holds the bread and an order confirmation.
        assertTrue(out.contains("minecraft:bread") && out.contains("sylenix:factor_order_confirmation"), out);
    }

    @Test
    void letterboxAnnouncesMailAgainOnceItWasEmptied() {
        // Mail still under way lands in the box bound before.
        run("@tick 1000");
        Launcher.player().setPos(20100.5, 2, 2.5);
        run("@close", "@setblock 20100 1 0 minecraft:stone", "@hold sylenix:letterbox", "@use 20100 1 0 up");
        // Out of sight of the box the carrier brings the letters itself.
        String deliver = "/sylenix correspondence deliver @s sylenix:fuel_run";
        String out = run("@tp 20100 2 200", deliver, "@tick 1000");
        assertTrue(out.contains("[chat] Mail has arrived at your letterbox."), out);
        // Inbound slot 0 is at 248,93 and hot-bar slot 0 at 248,281 on the 640x360 screen.
        run("@tp 20100 2 2", "@hold minecraft:air", "@use 20100 2 0", "@click 248 93", "@click 248 281", "@close");
        out = run("@block 20100 2 0");
        // Taking the letter out clears the box's unread flag, after which the second delivery
        // announces again.
        assertTrue(out.contains("has_unread=false"), out);
        out = run("@tp 20100 2 200", deliver, "@tick 1000");
        assertTrue(out.contains("[chat] Mail has arrived at your letterbox."), out);
        run("@tp 20100 2 2", "@hold minecraft:air");
    }

    @Test
    void districtNameSetOnTheServerReachesTheClientsLetters() {
        String out = run("/sylenix correspondence set_district @s Ashford Vale");
        assertTrue(out.contains("[reply] District for Dev set to: Ashford Vale"), out);
        // The client fills {district} from the synced name, so the name set on the server shows in
        // client text.
        assertEquals("Post for Ashford Vale", LangSubst.format(Component.literal("Post for {district}"),
                Minecraft.getInstance().player).getString());
        // A 65-character name is refused, and the stored name stays Ashford Vale.
        assertTrue(run("/sylenix correspondence set_district @s " + "x".repeat(65)).contains("[error] District name"));
        assertEquals("Ashford Vale", CorrespondenceAttachments.district(Launcher.player()).name());
    }

    @Test
    void aLettersPlainParagraphNamesTheDistrict() {
        run("/sylenix correspondence set_district @s Ashford Vale");
        // The payload a read letter sends: the codex opens on it (the server marks nothing read).
        PacketDistributor.sendToPlayer(Launcher.player(),
                new OpenCorrespondenceTabPayload(Optional.of(Identifier.parse("sylenix:first_post"))));
        run("@tick");
        Screen screen = Minecraft.getInstance().screen;
        // The opened screen's state is drawn into an extractor of the screen's size, and its drawn
        // text is searched.
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(screen.width, screen.height);
        screen.extractRenderState(gfx, 0, 0, 0);
        assertTrue(gfx.texts().contains("Welcome to Ashford Vale."), gfx.texts().toString());
        run("@close");
    }

    @Test
    void correspondenceAndDebugCommandsAreForOperatorsOnly() {
        ServerPlayer p = Launcher.player();
        // A player source at permission level 0 runs the commands as a non-operator, and Out is
        // drained first so only their output is checked.
        CommandSourceStack guest = CommandSourceStack.forPlayer(p, 0);
        Out.take();
        Launcher.server().getCommands().performPrefixedCommand(guest, "sylenix correspondence reset @s");
        Launcher.server().getCommands().performPrefixedCommand(guest, "sylenix debug su_generator 20150 1 0");
        // The shared root gates nothing itself: a player in creative may use the dev tools.
        p.getAbilities().instabuild = true;
        Launcher.server().getCommands().performPrefixedCommand(guest, "sylenix dev tablet");
        p.getAbilities().instabuild = false;
        String out = Out.take();
        // Neither the reset nor the generator ran, while the dev command in creative gave the
        // tablet.
        assertTrue(!out.contains("Cleared") && !out.contains("Placed") && out.contains("Gave Inspector"), out);
        // Run through Launcher, the same debug command places the generator.
        assertTrue(run("/sylenix debug su_generator 20150 1 0").contains("[reply] Placed debug SU generator"));
    }

    @Test
    void cairnStandsAndThePassportStampsItsLandmarkOnce() {
        ServerPlayer p = Launcher.player();
        p.setPos(20500.5, 2, 2.5);
        // The cairn is placed on the stone at y 1 and stands at 20500 2 0.
        run("@close", "@setblock 20500 1 0 minecraft:stone", "@hold sylenix:marker_cairn", "@use 20500 1 0 up");
        assertTrue(run("@block 20500 2 0").contains("sylenix:marker_cairn"));
        String out = run("@hold sylenix:surveyors_passport", "@useitem", "@close");
        assertTrue(out.contains("[screen] PassportScreen") && out.contains("[chat] Stamp added: Plains"), out);
        // The stamp is stored in the held passport's data component under the plains biome id.
        assertTrue(p.getMainHandItem().get(PlatformDataComponents.PASSPORT_DATA.get())
                .has(Identifier.parse("sylenix:biome/plains")));
        out = run("@useitem", "@close");
        // A second use at the same cairn adds no stamp.
        assertTrue(!out.contains("Stamp added"), out);
    }
}
