// Stand-in for the Bukkit API, which no registry reached here serves: a player's 36 slots (0-8 the hotbar).
package org.bukkit.inventory;

public class PlayerInventory {

	private final ItemStack[] slots = new ItemStack[36];
	private int heldItemSlot;

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public ItemStack getItem(int index) {
		return slots[index];
	}

	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		heldItemSlot = slot;
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		int found = 0;
		for(ItemStack slot : slots) {
			if(slot != null && slot.isSimilar(item)) found += slot.getAmount();
		}
		return found >= amount;
	}

	// Tops up the similar stacks first, then fills empty slots, a full stack at most each; what finds no room is lost.
	public void addItem(ItemStack... items) {
		for(ItemStack item : items) {
			int left = item.getAmount();
			for(int i = 0; i < slots.length && left > 0; i++) {
				if(slots[i] != null && slots[i].isSimilar(item)) {
					int put = Math.min(left, item.getMaxStackSize() - slots[i].getAmount());
					slots[i].setAmount(slots[i].getAmount() + put);
					left -= put;
				}
			}
			for(int i = 0; i < slots.length && left > 0; i++) {
				if(slots[i] == null) {
					slots[i] = new ItemStack(item);
					slots[i].setAmount(Math.min(left, item.getMaxStackSize()));
					left -= slots[i].getAmount();
				}
			}
		}
	}
}
