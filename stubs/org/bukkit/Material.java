// Stand-in for the Bukkit API, which no registry reached here serves: a handful of materials.
package org.bukkit;

public enum Material {
	AIR(64, 0), STONE(64, 0), DIAMOND(64, 0), ENDER_PEARL(16, 0), DIAMOND_SWORD(1, 1561);

	private final int maxStackSize;
	private final short maxDurability;

	Material(int maxStackSize, int maxDurability) {
		this.maxStackSize = maxStackSize;
		this.maxDurability = (short) maxDurability;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	public short getMaxDurability() {
		return maxDurability;
	}
}
