package com.sylenix.platform.transfer.sideconfig;

import net.minecraft.resources.Identifier;

/**
 * Interface for a per-mod enum that identifies each "slot on a block that can be
 * exposed to a face". The framework querying {@link SideConfig} only needs a stable id +
 * translation key + kind/role — the concrete enum (which mod owns it) is irrelevant to the
 * framework.
 *
 * <p>Implementations should keep {@link #ordinal()} stable: menu button ids encode the
 * ordinal, and the spec looks endpoints up by it.
 */
public interface SideConfigEndpoint {

	/** Cap category. Determines which capability the endpoint is exposed through. */
	enum Kind { ITEM, FLUID, GAS }

    /** Transfer direction. The conflict detector flags IN+OUT of the same {@link Kind}
     * landing on one face. */
    enum Role { IN, OUT }

    /** Stable id; its path is used as the NBT key suffix. */
	Identifier id();

    /** Translation key for display. */
	String langKey();

    /** Kind of cap surface this endpoint exposes. */
	Kind kind();

    /** Transfer direction of this endpoint. */
	Role role();

    /** 0-indexed position in the enum. */
	int ordinal();
}
