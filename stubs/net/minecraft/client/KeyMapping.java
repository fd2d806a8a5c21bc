// Stand-in for the host's net.minecraft.client.KeyMapping, written from this project's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * A named key binding in a category. Pressing its key counts a click (consumeClick() takes one)
 * and holds it down (isDown()) until released. Every mapping made is kept, so that the host can
 * find them by name or press them by key code ({@link #click}, {@link #set}).
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private IKeyConflictContext conflictContext = KeyConflictContext.UNIVERSAL;
    private KeyModifier keyModifier = KeyModifier.NONE;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode == -1 ? InputConstants.UNKNOWN : type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** NeoForge's form: a conflict context and a modifier key that must be held with the key. */
    public KeyMapping(String name, IKeyConflictContext conflictContext, KeyModifier keyModifier,
            InputConstants.Type type, int keyCode, Category category) {
        this(name, type, keyCode, category);
        this.conflictContext = conflictContext;
        this.keyModifier = keyModifier;
    }

    /** A key-mapping category (shown as a group in the controls list). */
    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));

        public static Category register(Identifier id) {
            return new Category(id);
        }

        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    /** Whether this mapping's modifier key (if any) is held down now. */
    public boolean isModifierHeld() {
        return switch (keyModifier) {
            case CONTROL -> InputConstants.isKeyDown(null, 341) || InputConstants.isKeyDown(null, 345);
            case SHIFT -> InputConstants.isKeyDown(null, 340) || InputConstants.isKeyDown(null, 344);
            case ALT -> InputConstants.isKeyDown(null, 342) || InputConstants.isKeyDown(null, 346);
            case NONE -> true;
        };
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean matches(KeyEvent event) {
        return !isUnbound() && key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    /** True once per press that has not been consumed yet. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public Component getTranslatedKeyMessage() {
        String prefix = switch (keyModifier) {
            case CONTROL -> "Ctrl + ";
            case SHIFT -> "Shift + ";
            case ALT -> "Alt + ";
            case NONE -> "";
        };
        return Component.literal(prefix + key.getName());
    }

    /** Stand-in host method: one press of this mapping (counts a click and holds it down). */
    public void press() {
        clickCount++;
        isDown = true;
    }

    /** Stand-in host method: lets go of this mapping. */
    public void release() {
        isDown = false;
    }

    /** Host: a press of {@code key} clicks every mapping bound to it (whose modifier key is held). */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : all()) {
            if (m.key.equals(key) && m.isModifierHeld()) {
                m.clickCount++;
            }
        }
    }

    /** Host: {@code key} went down or up; every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : all()) {
            if (m.key.equals(key)) {
                m.isDown = down;
            }
        }
    }

    /** Host lookup: every key mapping made so far, in order. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    /** Host lookup: the mapping with this name (e.g. "key.sylenix.open_codex"), or null. */
    public static KeyMapping byName(String name) {
        for (KeyMapping m : all()) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }

    @Override
    public int compareTo(KeyMapping other) {
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name + "=" + key.getName();
    }
}
