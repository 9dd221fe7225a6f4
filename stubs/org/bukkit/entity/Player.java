// Stand-in for the Bukkit API, which no registry reached here serves: an online player.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

	private final UUID uniqueId;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, UUID uniqueId, PrintStream out) {
		super(name, out);
		this.uniqueId = uniqueId;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	// The stack in the held hotbar slot; an empty hand holds AIR of amount 0.
	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
		return item == null ? new ItemStack(Material.AIR, 0, (short) 0) : item;
	}
}
