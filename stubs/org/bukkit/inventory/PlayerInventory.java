// Stand-in for the Bukkit API, which no registry reached here serves: a player's slots, 0-35 the main inventory
// (0-8 the hotbar), 36-39 the armour and 40 the off-hand.
package org.bukkit.inventory;

public class PlayerInventory {

	private final ItemStack[] slots = new ItemStack[41];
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

	// Tops up the similar stacks in the main inventory first, then fills its empty slots, a full stack at most each;
	// what finds no room is lost.
	public void addItem(ItemStack... items) {
		for(ItemStack item : items) {
			int left = item.getAmount();
			for(int i = 0; i < 36 && left > 0; i++) {
				if(slots[i] != null && slots[i].isSimilar(item)) {
					int put = Math.min(left, item.getMaxStackSize() - slots[i].getAmount());
					slots[i].setAmount(slots[i].getAmount() + put);
					left -= put;
				}
			}
			for(int i = 0; i < 36 && left > 0; i++) {
				if(slots[i] == null) {
					slots[i] = new ItemStack(item);
					slots[i].setAmount(Math.min(left, item.getMaxStackSize()));
					left -= slots[i].getAmount();
				}
			}
		}
	}
}
