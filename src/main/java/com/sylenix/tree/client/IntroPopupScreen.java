/*
 * Shows a centred welcome card over a dark full-screen fill, paging through the translated title
 * and body keys in PAGES. The pageIndex field is the only navigation state: the Prev, Next/Done
 * and Skip buttons and the arrow and Enter keys all go through goPrev, goNextOrDone or onClose.
 * After every page change, refreshButtonState brings the buttons in line with the page. Layout and
 * painting both derive the card position from the screen size and the same constants, and colours
 * come from whatever theme MenuThemes.current returns on each frame.
 */
package com.sylenix.tree.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Five-page welcome tour.
 *
 * <p><b>Skippable.</b> Skip closes the popup the same as Next→Done.
 *
 * <p>Paint reuses {@link MenuTheme} so the popup matches whichever skin the
 * player has active across the rest of the menu.
 */
public final class IntroPopupScreen extends Screen {
    /**
     * Card geometry shared by layoutButtons and extractRenderState; both centre the card the same
     * way, so changing a value moves the buttons and the painted panel together.
     */
    private static final int CARD_WIDTH = 320;
    private static final int CARD_HEIGHT = 220;
    private static final int CARD_PADDING = 16;
    private static final int TITLE_HEIGHT = 24;
    private static final int FOOTER_HEIGHT = 32;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 6;

    /**
     * Holds translation keys only; the text is resolved on each frame in extractRenderState.
     */
    private record Page(String titleKey, String bodyKey) {}

    private static final List<Page> PAGES = List.of(
            new Page(
                    "sylenix.intro_popup.welcome.title",
                    "sylenix.intro_popup.welcome.body"),
            new Page(
                    "sylenix.intro_popup.codex.title",
                    "sylenix.intro_popup.codex.body"),
            new Page(
                    "sylenix.intro_popup.quests.title",
                    "sylenix.intro_popup.quests.body"),
            new Page(
                    "sylenix.intro_popup.letterbox.title",
                    "sylenix.intro_popup.letterbox.body"),
            new Page(
                    "sylenix.intro_popup.ready.title",
                    "sylenix.intro_popup.ready.body")
    );

    /**
     * Stays within 0 to PAGES.size() - 1 because goPrev and goNextOrDone check the bounds before
     * stepping.
     */
    private int pageIndex = 0;
    private Button prevButton;
    private Button nextOrDoneButton;
    private Button skipButton;

    /**
     * Each call builds a new screen, so the tour starts at page 0 every time.
     */
    public static void openClient() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new IntroPopupScreen());
    }

    private IntroPopupScreen() {
        super(Component.translatable("sylenix.intro_popup.title"));
    }

    @Override
    protected void init() {
        super.init();
        layoutButtons();
    }

    private void layoutButtons() {
        // Clears the old widgets first so a repeated init does not stack a second set of buttons;
        // pageIndex is untouched, so the current page survives the rebuild.
        clearWidgets();
        int cardX = (this.width - CARD_WIDTH) / 2;
        int cardY = (this.height - CARD_HEIGHT) / 2;
        // Centres the buttons vertically in the footer band: with a screen height of 480, cardY is
        // 130 and buttonY is 130 + 220 - 32 + 6 = 324.
        int buttonY = cardY + CARD_HEIGHT - FOOTER_HEIGHT + (FOOTER_HEIGHT - BUTTON_HEIGHT) / 2;
        int rightEdge = cardX + CARD_WIDTH - CARD_PADDING;
        // Next is flush with the right padding and Prev sits one gap to its left; with a width of
        // 854, cardX is 267, nextX is 511, prevX is 445 and skipX is 283.
        int nextX = rightEdge - BUTTON_WIDTH;
        int prevX = nextX - BUTTON_GAP - BUTTON_WIDTH;
        int skipX = cardX + CARD_PADDING;

        skipButton = Button.builder(Component.translatable("sylenix.intro_popup.button.skip"),
                        b -> onClose())
                .bounds(skipX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        prevButton = Button.builder(Component.translatable("sylenix.intro_popup.button.prev"),
                        b -> goPrev())
                .bounds(prevX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        nextOrDoneButton = Button.builder(nextOrDoneLabel(),
                        b -> goNextOrDone())
                .bounds(nextX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build();

        addRenderableWidget(skipButton);
        addRenderableWidget(prevButton);
        addRenderableWidget(nextOrDoneButton);
        // Runs after the buttons exist so that Prev starts disabled on page 0 and a rebuild
        // partway through shows the correct label.
        refreshButtonState();
    }

    private void goPrev() {
        if (pageIndex > 0) {
            pageIndex--;
            refreshButtonState();
        }
    }

    private void goNextOrDone() {
        // On the last page (index 4) the same button acts as Done and closes the screen instead of
        // advancing.
        if (pageIndex < PAGES.size() - 1) {
            pageIndex++;
            refreshButtonState();
        } else {
            onClose();
        }
    }

    /**
     * Must follow every change to pageIndex, or the Prev state, the Next/Done label and Skip
     * visibility fall out of step with the page.
     */
    private void refreshButtonState() {
        prevButton.active = pageIndex > 0;
        nextOrDoneButton.setMessage(nextOrDoneLabel());
        // Hide Skip on the last page so the only forward action is Done.
        skipButton.visible = pageIndex < PAGES.size() - 1;
    }

    private Component nextOrDoneLabel() {
        return Component.translatable(pageIndex < PAGES.size() - 1
                ? "sylenix.intro_popup.button.next"
                : "sylenix.intro_popup.button.done");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        gfx.fill(0, 0, this.width, this.height, 0xC0101010);

        MenuTheme theme = MenuThemes.current();
        int cardX = (this.width - CARD_WIDTH) / 2;
        int cardY = (this.height - CARD_HEIGHT) / 2;
        theme.paintPanel(gfx, cardX, cardY, CARD_WIDTH, CARD_HEIGHT);

        Page page = PAGES.get(pageIndex);
        Component title = Component.translatable(page.titleKey());
        int titleW = this.font.width(title);
        gfx.text(this.font, title,
                cardX + (CARD_WIDTH - titleW) / 2,
                cardY + (TITLE_HEIGHT - this.font.lineHeight) / 2,
                theme.titleColor(), false);
        // Draws the divider along the last pixel row of the title band, inset by the padding on
        // both sides.
        theme.paintRule(gfx, cardX + CARD_PADDING, cardY + TITLE_HEIGHT - 1, CARD_WIDTH - 2 * CARD_PADDING);

        Component body = Component.translatable(page.bodyKey());
        int bodyX = cardX + CARD_PADDING;
        int bodyY = cardY + TITLE_HEIGHT + 8;
        int bodyW = CARD_WIDTH - 2 * CARD_PADDING;
        int line = 0;
        // Wraps the body to 288 pixels and steps each wrapped line down by the font height plus 2.
        for (FormattedCharSequence formatted : this.font.split(body, bodyW)) {
            gfx.text(this.font, formatted, bodyX, bodyY + line * (this.font.lineHeight + 2),
                    theme.bodyColor(), false);
            line++;
        }

        // Page indicator dots ("● ○ ○" style) just above the footer.
        int dotsY = cardY + CARD_HEIGHT - FOOTER_HEIGHT - 10;
        int dotSpacing = 10;
        // The dots span 4 × 10 = 40 pixels between the first and last centres, so they start at
        // cardX + 140; each dot is a 5-pixel square from centre - 2 to centre + 3.
        int dotsW = (PAGES.size() - 1) * dotSpacing;
        int dotsStartX = cardX + (CARD_WIDTH - dotsW) / 2;
        for (int pageDot = 0; pageDot < PAGES.size(); pageDot++) {
            int color = pageDot == pageIndex ? theme.accentColor() : theme.mutedColor();
            gfx.fill(dotsStartX + pageDot * dotSpacing - 2, dotsY - 2,
                    dotsStartX + pageDot * dotSpacing + 3, dotsY + 3, color);
        }

        // Called last so the widgets draw on top of the card.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Returning true consumes the key, so the default handling in super.keyPressed does not
        // act on it as well.
        if (event.key() == 263) { // LEFT
            goPrev();
            return true;
        }
        if (event.key() == 262 || event.key() == 257 || event.key() == 335) { // RIGHT / ENTER / KP_ENTER
            goNextOrDone();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Returning false means a single-player game keeps running while the tour is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
