// Stand-in for the host's net.minecraft.world.item.HoeItem, written from this project's calls.
package net.minecraft.world.item;

/** A hoe: a tool item made from a tool material. */
public class HoeItem extends Item {
    public HoeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.hoe(material, attackDamage, attackSpeed));
    }
}
