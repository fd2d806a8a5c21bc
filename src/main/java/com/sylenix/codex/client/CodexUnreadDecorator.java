package com.sylenix.codex.client;

import com.sylenix.codex.CodexItems;
import com.sylenix.correspondence.client.ClientCorrespondenceState;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

/**
 * Paints a small "unread" dot in the top-right corner of the Field Journal
 * item whenever the player has unread correspondence letters. Operates as an
 * {@link IItemDecorator} registered for {@link CodexItems#FIELD_JOURNAL}.
 *
 * <p>The "unread" state is derived from the client-side
 * {@link ClientCorrespondenceState#unreadCount()} mirror.
 */
public final class CodexUnreadDecorator implements IItemDecorator {

    /**
     * One stateless instance serves every registered stack.
     */
    private static final CodexUnreadDecorator INSTANCE = new CodexUnreadDecorator();

    /** ARGB: dark brown outline. */
    private static final int OUTLINE_COLOR = 0xFF3A1208;
    /** ARGB: red fill. */
    private static final int INNER_COLOR = 0xFFD03020;

    private CodexUnreadDecorator() {}

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(CodexUnreadDecorator::onRegister);
    }

    private static void onRegister(RegisterItemDecorationsEvent event) {
        event.register((ItemLike) CodexItems.FIELD_JOURNAL.get(), INSTANCE);
    }

    @Override
    public boolean render(GuiGraphicsExtractor gfx, Font font, ItemStack stack, int x, int y) {
        // Returning false signals that nothing was drawn.
        if (ClientCorrespondenceState.unreadCount() <= 0) return false;
        // Centre is 13 px right and 3 px down in the 16x16 slot, which is the top-right corner.
        int cx = x + 13;
        int cy = y + 3;
        // A 5x5 outline (cx-2 to cx+2), then a 3x3 fill drawn over it, leaving a 1 px brown ring.
        // Swapping the order hides the red.
        gfx.fill(cx - 2, cy - 2, cx + 3, cy + 3, OUTLINE_COLOR);
        gfx.fill(cx - 1, cy - 1, cx + 2, cy + 2, INNER_COLOR);
        return true;
    }
}
