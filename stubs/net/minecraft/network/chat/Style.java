// Stand-in for the host's net.minecraft.network.chat.Style, written from this project's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/** The look of a piece of text: colour, bold, italic, ..., click and hover events. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);

    /**
     * Minecraft's Style also holds a font, which this stub lacks, so equals, hashCode and applyTo
     * here never take a font into account.
     */
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() {
        // Gives a bare RGB Integer here, whereas Minecraft's Style.getColor returns a TextColor or
        // null.
        return color;
    }

    public String getInsertion() {
        return insertion;
    }

    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    public Style withColor(Integer rgb) {
        return new Style(rgb == null ? null : rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated,
                clickEvent, hoverEvent, insertion);
    }

    public Style withColor(int rgb) {
        return withColor(Integer.valueOf(rgb));
    }

    public Style withColor(ChatFormatting format) {
        // A null or non-colour format leaves the style unchanged in this stub, while Minecraft's
        // Style.withColor(ChatFormatting) clears the colour in that case.
        return format != null && format.isColor() ? withColor(format.getColor()) : this;
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withStrikethrough(Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withObfuscated(Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value, clickEvent, hoverEvent, insertion);
    }

    public Style withClickEvent(ClickEvent value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, value, hoverEvent, insertion);
    }

    public Style withHoverEvent(HoverEvent value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, value, insertion);
    }

    public Style withInsertion(String value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, value);
    }

    /** Applies one format: a colour sets the colour, a format sets its flag, RESET clears all. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> withColor(format.getColor());
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) {
            s = s.applyFormat(f);
        }
        return s;
    }

    /** This style laid over a parent: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) {
            return parent;
        }
        if (parent == EMPTY) {
            return this;
        }
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion);
    }

    Boolean boldFlag() {
        return bold;
    }

    Boolean italicFlag() {
        return italic;
    }

    Boolean underlinedFlag() {
        return underlined;
    }

    Boolean strikethroughFlag() {
        return strikethrough;
    }

    Boolean obfuscatedFlag() {
        return obfuscated;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
                && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", bold=" + bold
                + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent
                + ", insertion=" + insertion + "}";
    }
}
