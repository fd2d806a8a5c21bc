// Stand-in for the host's net.minecraft.world.item.equipment.EquipmentAsset, written from this project's calls.
package net.minecraft.world.item.equipment;

/** Marker type for the keys of equipment (worn-armour) assets. */
public interface EquipmentAsset {
}
