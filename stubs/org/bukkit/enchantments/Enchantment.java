// Stand-in for the Bukkit API, which no registry reached here serves: a few enchantments.
package org.bukkit.enchantments;

public enum Enchantment {
	DAMAGE_ALL, DURABILITY, FIRE_ASPECT;

	public String getName() {
		return name();
	}
}
