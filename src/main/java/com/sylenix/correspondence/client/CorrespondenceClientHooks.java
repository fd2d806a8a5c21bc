package com.sylenix.correspondence.client;

import com.sylenix.correspondence.CorrespondenceFacade;
import com.sylenix.correspondence.block.LetterboxRegistry;
import com.sylenix.correspondence.client.hud.MailIndicatorHud;
import com.sylenix.correspondence.client.hud.SealedLetterHud;
import com.sylenix.correspondence.client.menu.LetterboxScreen;
import com.sylenix.correspondence.client.tab.CorrespondenceTabContent;
import com.sylenix.platform.client.SylenixKeybinds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.HorseRenderer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Client bootstrap for Correspondence. Registers LetterboxScreen with the menu
 * type, PostmanRenderer for the postman entity, and the keybinding.
 */
public final class CorrespondenceClientHooks {

    private CorrespondenceClientHooks() {}

    /**
     * The default key is M. It only takes effect once onRegisterKeyMappings registers it.
     */
    public static final KeyMapping OPEN_MAIL =
            new KeyMapping("key.sylenix.open_mail", GLFW.GLFW_KEY_M, SylenixKeybinds.MAIN);

    /**
     * Registration listeners go on the mod bus. Tick and logout listeners go on
     * NeoForge.EVENT_BUS.
     */
    public static void bootstrap(IEventBus modEventBus) {
        SealedLetterHud.bootstrap(modEventBus);
        MailIndicatorHud.bootstrap(modEventBus);

        modEventBus.addListener(CorrespondenceClientHooks::onRegisterKeyMappings);
        modEventBus.addListener(RegisterMenuScreensEvent.class, CorrespondenceClientHooks::registerMenuScreens);
        modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class, CorrespondenceClientHooks::onRegisterRenderers);
        modEventBus.addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, CorrespondenceClientHooks::onRegisterLayerDefinitions);
        NeoForge.EVENT_BUS.addListener(CorrespondenceClientHooks::onClientTickPost);
        // Forgets the viewed letter on logout, so a letter from the previous session is not shown
        // the next time the tab opens.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
                CorrespondenceTabContent.clearViewedLetter());
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MAIL);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(LetterboxRegistry.LETTERBOX_MENU.get(),
                (menu, inventory, title) -> new LetterboxScreen(menu, inventory, title));
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CorrespondenceFacade.POSTMAN.get(), PostmanRenderer::new);
        // The postman's horse uses the vanilla horse renderer.
        event.registerEntityRenderer(CorrespondenceFacade.POSTMAN_HORSE.get(), HorseRenderer::new);
    }

    private static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both layers must be registered here, because the PostmanRenderer constructor bakes both
        // of them.
        event.registerLayerDefinition(PostmanModel.LAYER, PostmanModel::createLayer);
        event.registerLayerDefinition(PostmanModelFemale.LAYER, PostmanModelFemale::createLayer);
    }

    /**
     * Key presses are handled only when no screen is open and a player exists.
     */
    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            return;
        }
        if (mc.player == null) {
            return;
        }
        // Each queued press calls openTab(null), so the tab always opens with no letter selected.
        while (OPEN_MAIL.consumeClick()) {
            CorrespondenceClient.openTab(null);
        }
    }
}
