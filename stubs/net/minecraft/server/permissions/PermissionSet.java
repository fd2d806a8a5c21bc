// Stand-in for the host's net.minecraft.server.permissions.PermissionSet, written from this project's calls.
package net.minecraft.server.permissions;

/** What a command source may do. {@link #ofLevel(int)} gives the set of an operator level (0..4). */
@FunctionalInterface
public interface PermissionSet {
    PermissionSet NONE = permission -> false;
    PermissionSet ALL = permission -> true;

    boolean hasPermission(Permission permission);

    static PermissionSet ofLevel(int level) {
        return permission -> level >= permission.requiredLevel();
    }
}
