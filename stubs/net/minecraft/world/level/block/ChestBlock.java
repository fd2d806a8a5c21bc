// Stand-in for the host's net.minecraft.world.level.block.ChestBlock, written from this project's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** The chest; only its half property is named here. */
public final class ChestBlock {
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);

    private ChestBlock() {
    }
}
