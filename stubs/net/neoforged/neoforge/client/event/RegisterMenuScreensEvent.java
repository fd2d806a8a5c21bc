// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event: the mod ties each of its menu types to the screen built for it on the client.
 * The launcher constructs it with {@code new RegisterMenuScreensEvent()}. The host keeps the
 * factories: {@link #createScreen} builds the screen for a menu opened on the client.
 */
public class RegisterMenuScreensEvent extends Event {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> FACTORIES = new LinkedHashMap<>();

    public RegisterMenuScreensEvent() {
    }

    /** Builds the client screen for a menu (the host's MenuScreens.ScreenConstructor). */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    public <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> menuType, ScreenConstructor<M, U> factory) {
        synchronized (FACTORIES) {
            FACTORIES.put(menuType, factory);
        }
        standin.Joined.add("menu screens", ClientNames.<MenuType<?>>of(BuiltInRegistries.MENU, menuType));
    }

    /**
     * Host entry point: builds the screen registered for {@code menuType} around {@code menu}, or
     * returns null when the mod registered none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen createScreen(MenuType<?> menuType, AbstractContainerMenu menu,
                                      Inventory inventory, Component title) {
        ScreenConstructor factory;
        synchronized (FACTORIES) {
            factory = FACTORIES.get(menuType);
        }
        return factory == null ? null : factory.create(menu, inventory, title);
    }
}
