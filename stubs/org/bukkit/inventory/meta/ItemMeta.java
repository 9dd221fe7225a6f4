// Stand-in for the Bukkit API, which no registry reached here serves: an item's enchantments and display name.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {

	private final Map<Enchantment, Integer> enchants = new EnumMap<Enchantment, Integer>(Enchantment.class);
	private String displayName;

	public Map<Enchantment, Integer> getEnchants() {
		return Collections.unmodifiableMap(enchants);
	}

	public int getEnchantLevel(Enchantment enchant) {
		Integer level = enchants.get(enchant);
		return level == null ? 0 : level;
	}

	public void addEnchant(Enchantment enchant, int level) {
		// The level is always stored here, unlike Bukkit's three-argument addEnchant, which can
		// reject a level above the maximum and returns a boolean.
		enchants.put(enchant, level);
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.enchants.putAll(enchants);
		copy.displayName = displayName;
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemMeta && enchants.equals(((ItemMeta) other).enchants)
				&& Objects.equals(displayName, ((ItemMeta) other).displayName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(enchants, displayName);
	}
}
