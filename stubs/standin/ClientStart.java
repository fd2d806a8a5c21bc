// Part of the host stand-in: the client's half of the start (registration events, connecting, client
// commands, JEI) and of the input lines, in a class of its own so that a dedicated server loads no client class.
package standin;

import java.io.IOException;

import com.mojang.brigadier.CommandDispatcher;

import mezz.jei.host.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

final class ClientStart {
    private ClientStart() {
    }

    /** The client's registration events on the mod bus. */
    static void register(IEventBus modBus) {
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES));
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new ModelEvent.RegisterStandalone());
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new RegisterItemDecorationsEvent());
        modBus.post(new RegisterFluidModelsEvent());
    }

    /** The client loads its resources, connects as the player, registers client commands and runs JEI. */
    static CommandDispatcher<CommandSourceStack> connect(Minecraft client, IEventBus modBus, ServerPlayer player) {
        AddClientReloadListenersEvent clientReload = modBus.post(new AddClientReloadListenersEvent());
        Launcher.runReloadListeners(clientReload.getListeners(), client.getResourceManager());
        modBus.post(new ModelEvent.BakingCompleted(client.getModelManager()));
        client.standinConnect(player);
        CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands, CommandBuildContext.builtIn()))
                .reportJoined();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        try {
            // JEI lists every registered item (its runtime's ITEM_STACK ingredients).
            JeiHost.run(Launcher.findAnnotated("Lmezz/jei/api/JeiPlugin;"), BuiltInRegistries.ITEM.stream()
                    .map(Item::getDefaultInstance).filter(stack -> !stack.isEmpty()).toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return clientCommands;
    }

    /** The client runs a right-click in the air on its own copy first (opening screens), as the game does. */
    static void useItem(Minecraft client) {
        if (client.player != null) {
            client.player.getMainHandItem().use(client.level, client.player, InteractionHand.MAIN_HAND);
        }
    }
}
