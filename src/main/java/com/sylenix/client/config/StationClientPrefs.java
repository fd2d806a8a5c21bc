/*
 * Keeps two drawer flags in memory and persists them as a small JSON object. Call load or loadFrom
 * first, then read effectiveDrawerOpen, change the flags with markFirstOpenDone and setDrawerOpen,
 * and call save to write them. Nothing reaches disk until save runs.
 */
package com.sylenix.client.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Client-only toggles for the Station drawer. Persisted to
 * {@code config/sylenix_station.json}.
 */
public final class StationClientPrefs {

    /**
     * Resolved against the JVM working directory when the class initialises.
     */
    private static final Path DEFAULT_PATH = Path.of(System.getProperty("user.dir"),
            "config", "sylenix_station.json");

    private final Path path;
    private boolean drawerFirstOpenDone;
    private boolean drawerOpen;

    public static StationClientPrefs load() {
        return loadFrom(DEFAULT_PATH);
    }

    /**
     * Each key is applied on its own, so a file missing one key keeps that key's default. If the
     * file is absent, or the top level is not a JSON object, the defaults are returned unchanged.
     */
    public static StationClientPrefs loadFrom(Path file) {
        StationClientPrefs prefs = new StationClientPrefs(file);
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                if (obj.has("drawer_first_open_done")) {
                    prefs.drawerFirstOpenDone = obj.get("drawer_first_open_done").getAsBoolean();
                }
                if (obj.has("drawer_open")) {
                    prefs.drawerOpen = obj.get("drawer_open").getAsBoolean();
                }
            }
        } catch (IOException | IllegalStateException | JsonParseException ignored) {
            // Corrupt/missing file — fall back to defaults below.
        }
        return prefs;
    }

    private StationClientPrefs(Path path) {
        this.path = path;
        // Defaults: never opened, first open drawer OPEN.
        this.drawerFirstOpenDone = false;
        this.drawerOpen = true;
    }

    public boolean drawerFirstOpenDone() {
        return drawerFirstOpenDone;
    }

    public boolean drawerOpen() {
        return drawerOpen;
    }

    /** First open is always OPEN; afterwards this follows the persisted {@link #drawerOpen()} toggle. */
    public boolean effectiveDrawerOpen() {
        // Before the first open is marked, this gives true whatever drawerOpen holds. Once it is
        // marked, drawerOpen decides: false gives a closed drawer.
        return !drawerFirstOpenDone || drawerOpen;
    }

    public void markFirstOpenDone() {
        this.drawerFirstOpenDone = true;
    }

    public void setDrawerOpen(boolean open) {
        this.drawerOpen = open;
    }

    public void save() {
        JsonObject obj = new JsonObject();
        obj.addProperty("drawer_first_open_done", drawerFirstOpenDone);
        obj.addProperty("drawer_open", drawerOpen);
        try {
            // Creates the config folder if it is missing. Write errors are swallowed, so the
            // in-memory flags stay changed but are not saved.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new Gson().toJson(obj), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // Best-effort persistence.
        }
    }
}
