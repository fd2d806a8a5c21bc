// Stand-in for the host's net.minecraft.world.item.AxeItem, written from this project's calls.
package net.minecraft.world.item;

/** A axe: a tool item made from a tool material. */
public class AxeItem extends Item {
    public AxeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.axe(material, attackDamage, attackSpeed));
    }
}
