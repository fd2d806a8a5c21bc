/*
 * Declares every Sylenix setting on one shared ModConfigSpec builder and then builds that builder
 * into SPEC, which the mod entry registers as its common config. The settings cover the startup
 * banner, shaft animation, the menu theme, pipe pressure and heat loss, pipe rupture, transmission
 * junction caps and snap timing, and the worker needs, death, age, wage and access rules. Static
 * initializers run top to bottom, so the settings enter the spec in source order and SPEC is built
 * last. Other code reads a setting through its value handle's get(), or through the two accessors
 * at the end.
 */
package com.sylenix;

import com.sylenix.client.menu.theme.MenuThemes;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles plus one nested enum.
 */
public final class Config {
    /**
     * Private so the class can't be instantiated; all members are static.
     */
    private Config() {}

    /**
     * Shared by every define below. Each define adds its entry to the builder when this class
     * initializes, so entries follow declaration order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Read once in common setup to decide whether the load line is logged.
     */
    public static final ModConfigSpec.BooleanValue LOG_STARTUP_BANNER = BUILDER.comment(
                    "Print the Sylenix startup banner to the log.")
            .define("logStartupBanner", true);

    /**
     * Read through shaftAnimation(), which fetches the live value on every call.
     */
    public static final ModConfigSpec.BooleanValue SHAFT_ANIMATION = BUILDER.comment(
            "Enable GeckoLib rotation animation for shaft blocks.",
            "When true, every shaft in a powered network spins at its network's RPM.",
            "When false, the shaft falls back to a vanilla static model — useful on",
            "low-end hardware or when a long shaft network drops the frame rate.")
            .define("shaftAnimation", true);

    /**
     * Stored by constant name. The config accepts only MenuThemes.Style constants, and SYLENIX
     * is the default.
     */
    public static final ModConfigSpec.EnumValue<com.sylenix.client.menu.theme.MenuThemes.Style> MENU_THEME =
            BUILDER.comment(
                    "Visual theme for Sylenix machine menu screens.",
                    "  SYLENIX — parchment + copper + tooled-leather, cohesive with the in-game Codex.",
                    "  VANILLA     — lo-fi grey panel matching Minecraft's stock container chrome.",
                    "Client-side preference; toggle takes effect on next painted frame, no restart needed.",
                    "Note: this lives in the common config for now. On multiplayer the server's value applies",
                    "to clients that don't override it; per-client preference will move to a client-only spec",
                    "in a follow-up.")
                    .defineEnum("menuTheme", com.sylenix.client.menu.theme.MenuThemes.Style.SYLENIX);

    // Pipe fluid mechanics tunables.
    public static final ModConfigSpec.DoubleValue FLUID_LOSS_UNINSULATED_TENTHS = BUILDER.comment(
                    "Pressure loss per uninsulated brass pipe segment, in tenths of a bar.",
                    "Default 0.05 (= 0.005 bar/segment). Realistic friction loss is sub-tenth at",
                    "game-scale segment lengths; the value accumulates across all uninsulated",
                    "segments in a network and is rounded to integer tenths for the network's",
                    "equilibrated pressure.")
            .defineInRange("fluid.loss_uninsulated_tenths", 0.05, 0.0, 100.0);
    /**
     * The range allows up to 100 tenths per segment, the same ceiling as the uninsulated loss,
     * though the default is zero.
     */
    public static final ModConfigSpec.DoubleValue FLUID_LOSS_INSULATED_TENTHS = BUILDER.comment(
                    "Pressure loss per insulated brass pipe segment, in tenths of a bar.",
                    "Default 0 — insulation governs heat retention, not friction; modelled as",
                    "lossless at network scale.")
            .defineInRange("fluid.loss_insulated_tenths", 0.0, 0.0, 100.0);
    /**
     * A dotted path such as this one is split on the dots by the builder, so the fluid keys sit
     * together under one fluid section of the file.
     */
    public static final ModConfigSpec.IntValue FLUID_TEMP_LOSS_UNINSULATED_K = BUILDER.comment(
                    "Temperature loss per uninsulated pipe segment, in K. Default 5.")
            .defineInRange("fluid.temp_loss_uninsulated_k", 5, 0, 100);
    /**
     * Integer kelvin per segment; with the defaults, 10 insulated segments lose 10 K where 10
     * uninsulated ones lose 50 K.
     */
    public static final ModConfigSpec.IntValue FLUID_TEMP_LOSS_INSULATED_K = BUILDER.comment(
                    "Temperature loss per insulated pipe segment, in K. Default 1.")
            .defineInRange("fluid.temp_loss_insulated_k", 1, 0, 100);
    /**
     * Bounded 100 to 1000 K, so the temperature threshold can't be set to zero.
     */
    public static final ModConfigSpec.IntValue FLUID_RUPTURE_TEMP_K = BUILDER.comment(
                    "Minimum temperature K at which an uninsulated pipe ruptures. Default 380 K.")
            .defineInRange("fluid.rupture_temp_k", 380, 100, 1000);
    /**
     * Compared in tenths like the loss values; 20 tenths is the same 2.0 bar given in its comment,
     * and the range tops out at 100 tenths (10 bar).
     */
    public static final ModConfigSpec.IntValue FLUID_RUPTURE_PRESSURE_TENTHS = BUILDER.comment(
                    "Minimum pressure (tenths of bar) above which an uninsulated pipe ruptures while above rupture_temp_k. Default 20 (= 2.0 bar).")
            .defineInRange("fluid.rupture_pressure_tenths", 20, 0, 100);
    /**
     * Master switch for rupture; the two thresholds above are still stored and validated when it
     * is false.
     */
    public static final ModConfigSpec.BooleanValue FLUID_RUPTURE_ENABLED = BUILDER.comment(
                    "Toggle pipe rupture mechanics on or off. Default true.")
            .define("fluid.rupture_enabled", true);

    // Transmission tiered cap enforcement.
    public static final ModConfigSpec.LongValue TRANSMISSION_BELT_PULLEY_SU_CAP = BUILDER.comment(
                    "Maximum SU a Tier 1 Belt-Pulley Junction will transmit before its network",
                    "freezes (totalLoad > cap → frozen). Default 24 — sized so a Hand Crank",
                    "(4 SU) feeding 2 Millstones (3+3) stays under cap, but a Steam Engine driving",
                    "two Edge Runners (12+12) trips it. Forces players to chain heavier producers",
                    "through the Heavy-Duty Junction instead of stacking T1 belts indefinitely.")
            .defineInRange("transmission.belt_pulley_su_cap", 24L, 1L, Long.MAX_VALUE);
    /**
     * LongValue with a floor of 1, so a cap of zero can't be configured; the ceiling is
     * Long.MAX_VALUE, which in effect removes the cap.
     */
    public static final ModConfigSpec.LongValue TRANSMISSION_HEAVY_DUTY_SU_CAP = BUILDER.comment(
                    "Maximum SU a Tier 2 Heavy-Duty Belt-Pulley Junction will transmit before",
                    "its rubber drive belt enters the snap-failure tick counter. Default 48 (= 2× T1).",
                    "Higher cap is the upgrade reason; the trade-off is the snap-on-overload failure",
                    "mode (see HEAVY_DUTY_SNAP_THRESHOLD_TICKS).")
            .defineInRange("transmission.heavy_duty_su_cap", 48L, 1L, Long.MAX_VALUE);
    /**
     * The upper bound of 6000 ticks is 300 seconds at 20 TPS; the floor of 1 keeps the counter
     * threshold positive.
     */
    public static final ModConfigSpec.IntValue TRANSMISSION_HEAVY_DUTY_SNAP_THRESHOLD_TICKS = BUILDER.comment(
                    "Number of consecutive over-cap server ticks before a Heavy-Duty Belt-Pulley",
                    "Junction transitions OK → BROKEN. Default 20 (= 1 second at 20 TPS). Counter",
                    "resets to 0 when load drops back under cap.")
            .defineInRange("transmission.heavy_duty_snap_threshold_ticks", 20, 1, 6000);

    // NPC needs / multiplayer recognition / wages.
    public static final ModConfigSpec.BooleanValue NPC_NEEDS_ENABLED = BUILDER.comment(
                    "Master toggle for the worker needs system (food/sleep/wages/morale).",
                    "When false, all four needs stay pinned at 100 — workers never get hungry,",
                    "tired, broke, or unhappy. Useful for casual play.")
            .define("npc.needs_enabled", true);
    /**
     * A double range from 0.0 to 10.0, so zero is an allowed setting; 0.5 and 2.0 from its comment
     * both sit inside it.
     */
    public static final ModConfigSpec.DoubleValue NPC_NEEDS_SEVERITY = BUILDER.comment(
                    "Multiplier on need-decay rates. 1.0 = spec defaults; 0.5 = gentle (twice",
                    "as long between meals); 2.0 = harsh.")
            .defineInRange("npc.needs_severity", 1.0, 0.0, 10.0);
    /**
     * A plain boolean handle; this class itself never reads it.
     */
    public static final ModConfigSpec.BooleanValue NPC_DEATH_ENABLED = BUILDER.comment(
                    "When false, workers reduced to 0 HP vanish quietly instead of dropping",
                    "items + leaving a gravestone. Death-handling content lands in 4s; this flag",
                    "is wired now so addons can check it from day one.")
            .define("npc.death_enabled", true);
    /**
     * Bounded 1 to 500, so every player can hold at least one worker.
     */
    public static final ModConfigSpec.IntValue NPC_MAX_WORKERS_PER_PLAYER = BUILDER.comment(
                    "Hard cap on how many workers a single player can hold an employer-UUID for.")
            .defineInRange("npc.max_workers_per_player", 50, 1, 500);
    /**
     * Stored in the file by constant name, so only ITEMS or CREDITS are accepted; WageType is
     * declared further down, which Java allows for nested types.
     */
    public static final ModConfigSpec.EnumValue<WageType> NPC_WAGE_TYPE = BUILDER.comment(
                    "ITEMS — wages paid as physical items the worker holds onto.",
                    "CREDITS — wages paid as abstract currency (Phase 7 banking; out of 4r scope).")
            .defineEnum("npc.wage_type", WageType.ITEMS);
    /**
     * Default true, so old-age retirement and death are on unless a server turns them off.
     */
    public static final ModConfigSpec.BooleanValue NPC_OLD_AGE_ENABLED = BUILDER.comment(
                    "If true, workers retire after 1 MC year of employment (~122 real-world hours)",
                    "and die of natural causes 1 MC week later if not honored via a retirement ritual.",
                    "Set false to disable old-age mortality entirely — workers live until killed.")
            .define("npc.old_age_enabled", true);
    /**
     * Read per interaction by whatever gates worker access; false lets any player interact.
     */
    public static final ModConfigSpec.BooleanValue NPC_MULTIPLAYER_RECOGNITION = BUILDER.comment(
                    "If true, only a worker's employer can interact with them. Other players see",
                    "a 'Not your worker' actionbar message. Shift+rclick + iron ingot bypasses the gate",
                    "to open the Reassign Employer prompt (which costs the offering player -10 reputation).",
                    "Set false in a fully cooperative server where workers are shared community assets.")
            .define("npc.multiplayer_recognition", true);

    /**
     * Built only after every define above. Sylenix registers this as the COMMON config, and
     * values can be read only once that file has loaded.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Nested here so the config file and its readers share one enum; it holds just the two wage
     * modes named in NPC_WAGE_TYPE's comment.
     */
    public enum WageType { ITEMS, CREDITS }

    /** Current value of the shaft animation toggle. */
    public static boolean shaftAnimation() {
        // Calls get() on every invocation rather than caching, so a changed value is seen on the
        // next call.
        return SHAFT_ANIMATION.get();
    }

    /** Current menu theme. */
    public static com.sylenix.client.menu.theme.MenuThemes.Style menuTheme() {
        // Same live read as shaftAnimation(); the returned constant is one of MenuThemes.Style.
        return MENU_THEME.get();
    }
}
