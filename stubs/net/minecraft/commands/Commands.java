// Stand-in for the host's net.minecraft.commands.Commands, written from this project's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

/**
 * The server's command dispatcher, and the helpers that build command trees. The host's own
 * commands are not part of the stand-in; the tree holds what the project registers
 * (RegisterCommandsEvent hands out getDispatcher()).
 */
public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerHostCommands();
    }

    /**
     * The few host commands the project sends as text (the tablet's world actions): time set,
     * weather and gamerule; and /test, which runs the game tests (TestCommand). Game rules are only
     * remembered here; nothing in the stand-in reads them.
     */
    private void registerHostCommands() {
        LiteralArgumentBuilder<CommandSourceStack> timeSet = literal("set");
        for (String[] t : new String[][] {{"day", "1000"}, {"noon", "6000"}, {"night", "13000"}, {"midnight", "18000"}}) {
            long time = Long.parseLong(t[1]);
            timeSet.then(literal(t[0]).executes(c -> {
                for (net.minecraft.server.level.ServerLevel level : c.getSource().getServer().getAllLevels()) {
                    level.setDayTime(time);
                }
                c.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
                return (int) time;
            }));
        }
        dispatcher.register(literal("time").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).then(timeSet));
        LiteralArgumentBuilder<CommandSourceStack> weather = literal("weather");
        for (String w : new String[] {"clear", "rain", "thunder"}) {
            weather.then(literal(w).executes(c -> {
                net.minecraft.server.level.ServerLevel level = c.getSource().getServer().overworld();
                level.setRaining(!w.equals("clear"));
                level.setThundering(w.equals("thunder"));
                c.getSource().sendSuccess(() -> Component.literal("Set the weather to " + w), true);
                return 1;
            }));
        }
        dispatcher.register(weather.requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)));
        dispatcher.register(literal("gamerule").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("rule", com.mojang.brigadier.arguments.StringArgumentType.word())
                        .then(argument("value", com.mojang.brigadier.arguments.BoolArgumentType.bool()).executes(c -> {
                            String rule = com.mojang.brigadier.arguments.StringArgumentType.getString(c, "rule");
                            boolean value = com.mojang.brigadier.arguments.BoolArgumentType.getBool(c, "value");
                            GAME_RULES.put(rule, value);
                            c.getSource().sendSuccess(() -> Component.literal("Gamerule " + rule + " is now set to: " + value), true);
                            return 1;
                        }))));
        net.minecraft.gametest.framework.TestCommand.register(dispatcher);
    }

    /** The host's own top-level commands (not reported as joined by the project). */
    public static final java.util.Set<String> HOST_COMMANDS = java.util.Set.of("time", "weather", "gamerule", "test");

    /** Game rules set through /gamerule (host method for readers). */
    public static final java.util.Map<String, Boolean> GAME_RULES = new java.util.HashMap<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a command line (a leading "/" is dropped) as the source. Syntax and command errors go
     * to the source's sendFailure ("[error] ..."); returns the command's result, 0 on failure.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: "
                    + e));
            return 0;
        }
    }
}
