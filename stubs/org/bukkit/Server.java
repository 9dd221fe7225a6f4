// Stand-in for the Bukkit API's Server and for the Minecraft server that hosts the plug-in, neither of which any
// registry reached here serves. It loads the plug-in from its plugin.yml, lets players join, ticks 20 times a second
// and takes console lines from standard input (see the README); every message is printed on standard output.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PrintStream out;
	private final CommandSender console;
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;

	// Loads the plug-in with its data folder in folder/plugins/<name>/ and enables it.
	public Server(File folder, PrintStream out) throws Exception {
		this.out = out;
		console = new CommandSender("CONSOLE", out);
		try(InputStream stream = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new PluginDescriptionFile(stream);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugin.onEnable();
	}

	public Player getPlayer(String name) {
		// Only an exact name, in any case, is found here; Bukkit's getPlayer also matches a name
		// by its start.
		return players.get(name.toLowerCase());
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void tick() {
		scheduler.tick();
	}

	public void stop() {
		plugin.onDisable();
	}

	// One console line: see the README for the lines it takes.
	public void command(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch(words[0]) {
				case "join":
					join(words[1]);
					break;
				case "quit":
					players.remove(player(words[1]).getName().toLowerCase());
					out.println(words[1] + " left the game");
					break;
				case "give":
					player(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2]),
							Integer.parseInt(words[3]), words.length > 4 ? Short.parseShort(words[4]) : 0));
					break;
				case "hold":
					player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
					break;
				case "swap":
					PlayerInventory inventory = player(words[1]).getInventory();
					ItemStack offHand = inventory.getItem(40);
					inventory.setItem(40, inventory.getItem(inventory.getHeldItemSlot()));
					inventory.setItem(inventory.getHeldItemSlot(), offHand);
					break;
				case "enchant":
				case "name":
					ItemStack held = player(words[1]).getItemInHand();
					ItemMeta meta = held.getItemMeta();
					if(words[0].equals("name")) meta.setDisplayName(line.trim().split(" +", 3)[2]);
					else meta.addEnchant(Enchantment.valueOf(words[2]), Integer.parseInt(words[3]));
					held.setItemMeta(meta);
					break;
				case "perm":
					player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
					break;
				case "inv":
					ItemStack[] contents = player(words[1]).getInventory().getContents();
					for(int i = 0; i < contents.length; i++) {
						if(contents[i] != null) out.println(words[1] + " slot " + i + ": " + contents[i].getType() + " x" + contents[i].getAmount());
					}
					break;
				default:
					if(words[0].startsWith("/")) dispatch(console, words);
					else dispatch(player(words[0]), Arrays.copyOfRange(words, 1, words.length));
			}
		} catch(RuntimeException e) {
			out.println("Could not run \"" + line + "\": " + e);
		}
	}

	private Player player(String name) {
		Player player = getPlayer(name);
		if(player == null) throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	// An offline-mode player: the UUID comes from the name, the permissions from plugin.yml's defaults.
	private void join(String name) {
		Player player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), out);
		for(Map.Entry<String, Map<String, Object>> permission : description.getPermissions().entrySet()) {
			// Only a default of true grants the permission here; Bukkit also grants op defaults to
			// operators and not-op defaults to others.
			player.setPermission(permission.getKey(), Boolean.TRUE.equals(permission.getValue().get("default")));
		}
		players.put(name.toLowerCase(), player);
		out.println(name + " joined the game");
	}

	// words: "/<label>" and its arguments, handed to the plug-in that declares the command.
	private void dispatch(CommandSender sender, String[] words) {
		String label = words.length > 0 && words[0].startsWith("/") ? words[0].substring(1) : "";
		if(description.getCommands().containsKey(label.toLowerCase())) {
			// Aliases are not looked up and a false return is ignored here; Bukkit matches aliases
			// and then sends the command's usage.
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		}
	}

	// Reads console lines on another thread and runs them on this one, between ticks, until "stop" or the end of input.
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for(String line; (line = in.readLine()) != null;) lines.add(line.trim());
			} catch(IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("ItemTransfer " + server.description.getVersion() + " enabled; type console lines, or stop");
		long nextTick = System.nanoTime();
		for(String line; !"stop".equals(line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS));) {
			if(line != null) {
				server.command(line);
			} else {
				server.tick();
				nextTick += 50000000L;
			}
		}
		server.stop();
	}
}
