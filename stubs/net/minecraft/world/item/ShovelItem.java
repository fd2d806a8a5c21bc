// Stand-in for the host's net.minecraft.world.item.ShovelItem, written from this project's calls.
package net.minecraft.world.item;

/** A shovel: a tool item made from a tool material. */
public class ShovelItem extends Item {
    public ShovelItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.shovel(material, attackDamage, attackSpeed));
    }
}
