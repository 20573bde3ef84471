// Stand-in for Bukkit's Player interface.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;

/**
 * Declares just two of Bukkit's many Player methods.
 */
public interface Player extends HumanEntity, OfflinePlayer {
	InetSocketAddress getAddress();

	Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
