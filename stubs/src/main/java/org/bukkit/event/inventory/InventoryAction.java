// Stand-in for Bukkit's InventoryAction enum: what a click does.
package org.bukkit.event.inventory;

public enum InventoryAction {
	NOTHING, PICKUP_ALL, PLACE_ALL, PLACE_SOME, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, CLONE_STACK, COLLECT_TO_CURSOR
}
