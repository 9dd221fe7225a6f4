// Stand-in for the Bukkit API, which no registry reached here serves: whoever types a command (the console, or a player).
// A message it receives is printed, prefixed by its name, with the colour codes removed.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class CommandSender {

	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();

	public CommandSender(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println(name + ": " + message.replaceAll("\u00A7.", ""));
	}

	public boolean hasPermission(String permission) {
		// Unset permissions are false here; Bukkit falls back to the permission's default.
		return permissions.contains(permission);
	}

	public void setPermission(String permission, boolean value) {
		if(value) permissions.add(permission);
		else permissions.remove(permission);
	}
}
