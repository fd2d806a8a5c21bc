// Stand-in for the host's net.minecraft.commands.CommandSourceStack, written from this project's calls.
package net.minecraft.commands;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and where: the server, the level, a position, the entity (a player or none,
 * for the server console) and a permission level (operator = 4). Replies print through
 * standin.Out: sendSuccess as "[reply] text", sendFailure as "[error] text".
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final boolean silent;

    /** Host constructor: a source at position in level, run by entity (null for the server). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
                              int permissionLevel) {
        this(server, level, position, entity, permissionLevel,
                entity != null ? entity.getName().getString() : "Server", false);
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
                               int permissionLevel, String textName, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    /** Host factory: the source of a player (their level, position and permission level). */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        return new CommandSourceStack(player.getServer(), player.level(), player.position(), player, permissionLevel);
    }

    /** Host factory: the server console's source (overworld at the origin, level 4). */
    public static CommandSourceStack forServer(MinecraftServer server) {
        return new CommandSourceStack(server, server.overworld(), Vec3.ZERO, null, 4);
    }

    // ---- what the source carries --------------------------------------------------------------

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The player running the command, or null. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public Component getDisplayName() {
        return entity != null ? entity.getDisplayName() : Component.literal(textName);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public PermissionSet permissions() {
        return PermissionSet.ofLevel(permissionLevel);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    // ---- derived sources ----------------------------------------------------------------------

    public CommandSourceStack withPosition(Vec3 newPosition) {
        return new CommandSourceStack(server, level, newPosition, entity, permissionLevel, textName, silent);
    }

    // ---- output -------------------------------------------------------------------------------

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) {
            standin.Out.line("[reply] " + message.get().getString());
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            standin.Out.line("[error] " + message.getString());
        }
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            standin.Out.line("[chat] " + message.getString());
        }
    }

    // ---- suggestions --------------------------------------------------------------------------

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return server == null ? List.of()
                : server.getPlayerList().getPlayers().stream().map(p -> p.getName().getString()).toList();
    }
}
