// Stand-in for the host's net.minecraft.server.permissions.Permissions, written from this project's calls.
package net.minecraft.server.permissions;

/** The permissions the project checks. */
public final class Permissions {
    private Permissions() {}

    public static final Permission COMMANDS_MODERATOR = new Permission("commands.moderator", 1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster", 2);
    public static final Permission COMMANDS_ADMIN = new Permission("commands.admin", 3);
    public static final Permission COMMANDS_OWNER = new Permission("commands.owner", 4);
}
