// Stand-in for the host's net.minecraft.server.permissions.Permission, written from this project's calls.
package net.minecraft.server.permissions;

/** A permission that a command source may hold; here each carries the operator level it needs. */
public record Permission(String name, int requiredLevel) {
}
