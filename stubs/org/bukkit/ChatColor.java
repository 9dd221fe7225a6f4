// Stand-in for the Bukkit API, which no registry reached here serves: the chat colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), BLUE('9'), DARK_AQUA('3'), DARK_PURPLE('5'), DARK_RED('4'), GOLD('6'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
