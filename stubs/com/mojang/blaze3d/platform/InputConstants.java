// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants, written from this project's calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Key codes (GLFW numbering) and the live keyboard state. The stand-in keeps the set of keys
 * held down; the launcher presses and releases keys through {@link #setKeyDown}.
 */
public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {
    }

    /** Whether the key with this code is held down in the window. */
    public static boolean isKeyDown(Window window, int keyCode) {
        synchronized (DOWN) {
            return DOWN.contains(keyCode);
        }
    }

    /** Stand-in host method: marks a key as held down or released. */
    public static void setKeyDown(int keyCode, boolean down) {
        synchronized (DOWN) {
            if (down) {
                DOWN.add(keyCode);
            } else {
                DOWN.remove(keyCode);
            }
        }
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? UNKNOWN : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A key: its kind and code. Equal when both match. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** A readable name: the character for printable keys, F1..F25, or the code. */
        public String getName() {
            if (value == -1) {
                return "Not bound";
            }
            if (type == Type.MOUSE) {
                return "Button " + (value + 1);
            }
            if (value >= 32 && value <= 96) {
                return Character.toString((char) value);
            }
            if (value >= 290 && value <= 314) {
                return "F" + (value - 289);
            }
            return switch (value) {
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 259 -> "Backspace";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                case 342 -> "Left Alt";
                case 344 -> "Right Shift";
                case 345 -> "Right Control";
                case 346 -> "Right Alt";
                default -> "Key " + value;
            };
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
