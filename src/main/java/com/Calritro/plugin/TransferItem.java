/*
 * Runs a player-to-player item transfer through one command, /itemtransfer, whose first argument
 * picks a sub-command: send, accept, reject, info, toggle or help. A send request is stored in two
 * maps keyed by the receiver's name, one holding the sender's name and one holding the
 * TransferEvent. Accept, reject and expiry all clear both maps together through removePlayer. The
 * accept and reject handlers call transfer() or notify the sender, and a delayed scheduler task
 * drops the request after a minute if it is still the current one. Each player's opt-out flag is
 * kept in the plugin config under "toggle.<uuid>", where true means incoming transfers are
 * refused.
 */
package com.Calritro.plugin;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class TransferItem extends JavaPlugin {

	/**
	 * Receiver name to sender name for each open request; sends are refused when the receiver is
	 * already a key or the sender is already a value, so each player has at most one incoming and
	 * one outgoing request.
	 */
	HashMap<String,String> pending = new HashMap<String,String>();
	/**
	 * Receiver name to the request's TransferEvent, kept in step with pending by addPlayer and
	 * removePlayer.
	 */
	HashMap<String,TransferEvent> events = new HashMap<String,TransferEvent>();
	
	/**
	 * Set in onEnable and read by the reject and help handlers.
	 */
	public static JavaPlugin plugin;
	
	/**
	 * Chat prefix for plugin messages; it ends in dark red, so appended text is dark red unless it
	 * sets its own colour.
	 */
	final static String TIString = ChatColor.DARK_PURPLE + "[" + ChatColor.DARK_AQUA
									+ "ItemTransfer" + ChatColor.DARK_PURPLE + "] "
									+ ChatColor.DARK_RED;
	
	@Override
	public void onEnable() {
		// The static reference is only usable after the server has enabled the plugin.
		plugin = this;
	}
	
	@Override
	public void onDisable() {
		
	}
	
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
		
		// Any other command name falls through to return false, which Bukkit treats as a usage
		// failure.
		if(command.getName().equalsIgnoreCase("itemtransfer")) {
			
			// Every sub-command needs a Player, either as sender and receiver or for the cast in
			// toggle.
			if(!(commandSender instanceof Player)) {
				commandSender.sendMessage(TIString + "Error: Only players can use this command.");
				return true;
			}
			
			if(args.length == 0) {
				commandSender.sendMessage(TIString + "Usage: " + ChatColor.BLUE + "/itemtransfer <sub-command>");
				commandSender.sendMessage(TIString + "Type " + ChatColor.BLUE + "/itemtransfer help " +
										  ChatColor.DARK_RED + "for more information.");
				return true;
			}
			
			// The sub-command is lower-cased, so "SEND" and "s" both select send, while help
			// topics in args[1] are matched case-sensitively.
			String cmd = args[0].toLowerCase();
			
			if(cmd.equals("send") | cmd.equals("s")) {
				
				if(!commandSender.hasPermission("itemtransfer.send")) {
					commandSender.sendMessage(TIString + "Error: You do not have permission "
											   + "to use this sub-command!");
					return true;
				}
				
				// Send needs exactly three arguments: the sub-command, the receiver's name and the
				// amount.
				if(args.length != 3) {
					commandSender.sendMessage(TIString + "Usage: " + ChatColor.BLUE + "/itemtransfer send <player name> <amount>");
					commandSender.sendMessage(TIString + "Type " + ChatColor.BLUE + "/itemtransfer help send " +
											  ChatColor.DARK_RED + "for more information.");
					return true;
				}
				
				try {
					
					// A non-numeric amount throws here and is reported by the catch below; zero
					// passes the sign check.
					int noOfItems = Integer.parseInt(args[2]);
					if(noOfItems < 0) {
						commandSender.sendMessage(TIString + "Error: Cannot send a negative amount of items!");
						return true;
					}
					
					// Null means no online player matched the given name.
					Player receiver = getServer().getPlayer(args[1]);
					
					if(receiver == null) {
						commandSender.sendMessage(TIString + "Error: Cannot find player \"" + args[1] + "\"");
						return true;
					}
					
					// Reading the flag also stores false and saves the config the first time a
					// receiver is looked up.
					if(isToggled(receiver.getUniqueId())) {
						commandSender.sendMessage(TIString + "Error: " + ChatColor.RED + receiver.getName() +
												  ChatColor.DARK_RED + " has their item transfer disabled!");
						return true;
					}
					
					Player sender = (Player)commandSender;
					// The request keeps this stack, taken at send time, as the template of what to
					// send; the held item itself is not removed here.
					ItemStack itemsInHand = new ItemStack(sender.getItemInHand());
					
					if(itemsInHand.getAmount() == 0) {
						commandSender.sendMessage(TIString + "Error: Your hand is empty!");
						return true;
					}
					
					// Unstackable items such as tools may only be sent one at a time, so sending 2
					// of a max-stack-1 item is refused here.
					if(itemsInHand.getMaxStackSize() == 1 && noOfItems > 1) {
						commandSender.sendMessage(TIString + "Error: Cannot send more than one of this item at a time!");
						return true;
					}
					
					// The check scans the whole inventory for items similar to the held one, so
					// with 10 in hand and 54 more elsewhere a send of 64 passes.
					if(!sender.getInventory().containsAtLeast(itemsInHand, noOfItems)) {
						commandSender.sendMessage(TIString + "Error: You do not have enough items in your hand to send!");
						return true;
					}
					
					// The sender may hold only one outgoing request, found by scanning the map's
					// values.
					if(pending.containsValue(sender.getName())) {
						commandSender.sendMessage(TIString + "Error: You already have sent a request to someone!");
						return true;
					}
					
					if(pending.containsKey(receiver.getName())) {
						commandSender.sendMessage(TIString + "Error: " + ChatColor.RED + receiver.getName() +
												  ChatColor.DARK_RED + " already has a request to answer!");
						return true;
					}
					
					// These final copies are captured by the timeout task below.
					final String receiverName = receiver.getName();
					final String senderName = sender.getName();
					final TransferEvent event = new TransferEvent(senderName, receiverName, noOfItems, itemsInHand);
					
					// Expire the request after one minute (in ticks)
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

						@Override
						public void run() {
							// The reference comparison keeps an old timer from cancelling a later
							// request: if A's request to B is accepted and C then sends to B, A's
							// timer finds C's event and does nothing.
							if(events.get(receiverName) == event) { // Not a newer request to the same player
								removePlayer(receiverName);
								sender.sendMessage(TIString + "Your "
													+ ChatColor.BLUE + "/itemtransfer"
													+ ChatColor.DARK_RED + " request has timed out.");
							}
						}
						
					}, 20*60);
					
					// The request is stored after the timer is scheduled, so the task always finds
					// it unless it was answered in the meantime.
					addPlayer(senderName, receiverName, event);
					
					sender.sendMessage(TIString + ChatColor.GOLD +
										"Sent " + ChatColor.AQUA + receiverName +
										ChatColor.GOLD + " a request to transfer items!");
					
					receiver.sendMessage(TIString + ChatColor.AQUA + senderName + 
										 ChatColor.GOLD + " has requested to send you " +
										 ChatColor.AQUA + noOfItems + " " + itemsInHand.getType().toString());
					// The receiver's messages are the only way they learn the request exists;
					// nothing else prompts them.
					receiver.sendMessage(ChatColor.GOLD + "Type " + ChatColor.BLUE + "/itemtransfer accept " + ChatColor.GOLD + "to accept the transfer!");
					
				} catch(NumberFormatException e) {
					commandSender.sendMessage(TIString + "Error: \"" + ChatColor.RED + args[2] + ChatColor.DARK_RED + "\" is not a number.");
					commandSender.sendMessage(ChatColor.DARK_RED + "Type " + ChatColor.BLUE + "/itemtransfer help send" + ChatColor.DARK_RED + " for more information.");
				}
				
				// A parse failure is reported and send still returns true, so Bukkit shows no
				// usage text.
				return true;
				
			} else if(cmd.equals("accept") | cmd.equals("a")) {
				
				if(!commandSender.hasPermission("itemtransfer.accept")) {
					commandSender.sendMessage(TIString + "Error: You do not have permission "
											   + "to use this sub-command!");
					return true;
				}
				
				String receiverName = commandSender.getName();
				
				// Requests are keyed by receiver name, so only the player who was sent the items
				// can accept.
				if(pending.containsKey(receiverName)) {
					// transfer() runs before the entry is removed, so a failure inside it leaves
					// the request pending until it expires.
					events.get(receiverName).transfer();
					// Clearing the entry makes the pending timeout a no-op, because events then no
					// longer holds this event.
					removePlayer(receiverName);
				} else {
					commandSender.sendMessage(TIString + "Error: You do not have a current request to transfer items.");
				}
				return true;
				
			} else if(cmd.equals("reject") | cmd.equals("r")) {
				
				if(!commandSender.hasPermission("itemtransfer.reject")) {
					commandSender.sendMessage(TIString + "Error: You do not have permission "
											   + "to use this sub-command!");
					return true;
				}
				
				String receiverName = commandSender.getName();
				
				if(pending.containsKey(receiverName)) {
					// The sender may be offline by now, so the lookup can return null and only the
					// receiver is then told.
					Player sender = plugin.getServer().getPlayer(pending.get(receiverName));
					if(sender != null) sender.sendMessage(TIString + ChatColor.AQUA + receiverName +
														  ChatColor.GOLD + " has rejected your request to transfer items!");
					commandSender.sendMessage(TIString + ChatColor.GOLD + "You have rejected " + ChatColor.AQUA + pending.get(receiverName) +
											  ChatColor.GOLD + "'s request to transfer items!");
					// Both maps are cleared last because the message above still reads the
					// sender's name from pending.
					removePlayer(receiverName);
				} else {
					commandSender.sendMessage(TIString + "Error: You do not have a current request to transfer items.");
				}
				return true;
			} else if(cmd.equals("info") | cmd.equals("i")) {
				
				if(!commandSender.hasPermission("itemtransfer.info")) {
					commandSender.sendMessage(TIString + "Error: You do not have permission "
											   + "to use this sub-command!");
					return true;
				}
				
				String receiverName = commandSender.getName();
				
				if(pending.containsKey(receiverName)) {
					
					// Shows the template stack captured when the request was sent, not what the
					// sender holds now.
					ItemStack items = events.get(receiverName).itemsInHand;
					ItemMeta itemMeta = items.getItemMeta();
					commandSender.sendMessage(ChatColor.GOLD + "Sender: " + ChatColor.YELLOW + pending.get(receiverName));
					commandSender.sendMessage(ChatColor.GOLD + "Item Type: " + ChatColor.YELLOW + items.getType().toString());
					
					String enchants = "";
					// Builds one line such as "NAME Level 2 " for each enchantment on the item,
					// with a trailing space.
					for(Enchantment enchant : itemMeta.getEnchants().keySet()) {
						enchants += enchant.getName() + " Level ";
						enchants += itemMeta.getEnchantLevel(enchant) + " ";
					}
					
					if(enchants.equals("")) enchants = "None";
					
					commandSender.sendMessage(ChatColor.GOLD + "Enchantments: " + ChatColor.YELLOW + enchants);
						 
					// The item's durability value counts damage taken, so remaining durability is
					// the maximum minus it, for example 250 - 40 shows 210/250.
					short maxDur = items.getType().getMaxDurability();
					commandSender.sendMessage(ChatColor.GOLD + "Durability: " + ChatColor.YELLOW +
											  (maxDur - items.getDurability()) + "/" + maxDur);
					// The requested amount can be larger than the template stack's own count.
					commandSender.sendMessage(ChatColor.GOLD + "Amount: " + ChatColor.YELLOW +
											  events.get(receiverName).noOfItems);
					
					String displayName = "Display Name: " + ChatColor.YELLOW;
					if(itemMeta.hasDisplayName()) displayName += itemMeta.getDisplayName();
					else displayName += "None";
					commandSender.sendMessage(ChatColor.GOLD + displayName);
					
					return true;
				} else {
					commandSender.sendMessage(TIString + "Error: You do not have a current request to transfer items.");
				}
				
				return true;
				
			} else if(cmd.equals("toggle") | cmd.equals("t")) {
				
				if(!commandSender.hasPermission("itemtransfer.toggle")) {
					commandSender.sendMessage(TIString + "Error: You do not have permission "
											   + "to use this sub-command!");
					return true;
				}
				
				Player player = (Player)commandSender;
				// togglePlayer returns the new flag, and true means transfers are now refused.
				if(togglePlayer(player.getUniqueId())) {
					commandSender.sendMessage(TIString + ChatColor.GOLD + "Disabled item transfer.");
				} else {
					commandSender.sendMessage(TIString + ChatColor.GOLD + "Enabled item transfer.");
				}
				
				return true;
				
			} else if(cmd.equals("help") | cmd.equals("h")) {
				
				// One argument shows general help, two show help on a topic, and any other count
				// shows the usage line.
				switch(args.length) {
					case 1:
						commandSender.sendMessage("");
						commandSender.sendMessage(ChatColor.YELLOW + "ItemTransfer version " +
												  plugin.getDescription().getVersion());
						commandSender.sendMessage(ChatColor.YELLOW + "Plugin developed by bluefox12");
						commandSender.sendMessage(ChatColor.BLUE + "/itemtransfer" + ChatColor.GOLD +
												  " can be used to send/receive items from other players.");
						commandSender.sendMessage(ChatColor.GOLD + "You must use a sub-command when using " +
												  ChatColor.BLUE + "/itemtransfer" + ChatColor.GOLD + ".");
						commandSender.sendMessage(ChatColor.GOLD + "Type " + ChatColor.BLUE +
												  "/itemtransfer help command" + ChatColor.GOLD + " for more help on sub-commands.");
						commandSender.sendMessage(ChatColor.GOLD + "Type " + ChatColor.BLUE +
												  "/itemtransfer help <sub-command> " + ChatColor.GOLD +
												  "for more help on a specific sub-command.");
						commandSender.sendMessage("");
						break;
					case 2:
						// Topics are compared exactly as typed, so "Send" falls to the default
						// message.
						switch(args[1]) {
							case "command":
								commandSender.sendMessage("");
								commandSender.sendMessage(ChatColor.GOLD + "Available sub-commands:");
								commandSender.sendMessage(ChatColor.YELLOW + "send, toggle, info, help, accept, reject");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: /itemtransfer <sub-command> <args>");
								commandSender.sendMessage("");
								break;
							case "send":
								commandSender.sendMessage("");
								commandSender.sendMessage(ChatColor.GOLD + "Information about the sub-command " + 
														  ChatColor.BLUE + "send" + ChatColor.GOLD + ":");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: " + ChatColor.BLUE +
														  "/itemtransfer send <player name> <amount>");
								commandSender.sendMessage(ChatColor.GOLD + "Send will send the designated player " +
														  "the amount of item(s) specified that are in your hand.");
								commandSender.sendMessage(ChatColor.GOLD + "It will use the item in your hand " +
														  "as a template of what to send.");
								commandSender.sendMessage(ChatColor.GOLD + "Example: " + ChatColor.BLUE +
														  "/itemtransfer send bluefox12 1 " + ChatColor.GOLD +  
														  "will send the player \"bluefox12\" 1 of whatever is in your "
														  + "hand at the time.");
								commandSender.sendMessage(ChatColor.GOLD + 
														  "Notes: You can send more than one stack of the item in your hand, if desired.");
								commandSender.sendMessage("");
								break;
							case "help":
								commandSender.sendMessage("");
								commandSender.sendMessage(ChatColor.GOLD + 
														  "Information about the sub-command " + ChatColor.BLUE + "help" + ChatColor.GOLD + ":");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: " + ChatColor.BLUE + 
														  "/itemtransfer help <sub-command>");
								commandSender.sendMessage(ChatColor.GOLD + "This sub-command will give you help on another" +
														  " specific sub command.");
								commandSender.sendMessage(ChatColor.GOLD + "You can also use the sub-command " +
														  "\"command\" if you want to list all of the possible sub-commands.");
								commandSender.sendMessage(ChatColor.GOLD + "Example: " + ChatColor.BLUE + "/itemtransfer help send " +
														  ChatColor.GOLD + "will give you information about the \"" + ChatColor.BLUE +
														  "send" + ChatColor.GOLD + "\" sub-command.");
								commandSender.sendMessage("");
								break;
							case "accept":
								commandSender.sendMessage("");
								commandSender.sendMessage(ChatColor.GOLD + "Information about the sub-command " +
														  ChatColor.BLUE + "accept" + ChatColor.GOLD + ":");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: " + ChatColor.BLUE +
														  "/itemtransfer accept");
								commandSender.sendMessage(ChatColor.GOLD + "This sub-command accepts your" +
														  " current " + ChatColor.BLUE + "/itemtransfer send" + ChatColor.GOLD +
														  " request, if you have one.");
								commandSender.sendMessage("");
								break;
							case "reject":
								commandSender.sendMessage("");
								commandSender.sendMessage(ChatColor.GOLD + "Information about the sub-command " +
														  ChatColor.BLUE + "reject" + ChatColor.GOLD + ":");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: " + ChatColor.BLUE +
														  "/itemtransfer reject");
								commandSender.sendMessage(ChatColor.GOLD + "This sub-command rejects your" +
														  " current " + ChatColor.BLUE + "/itemtransfer send" + ChatColor.GOLD +
														  " request, if you have one.");
								commandSender.sendMessage("");
								break;
							case "info":
								commandSender.sendMessage("");
								commandSender.sendMessage(ChatColor.GOLD + "Information about the sub-command " +
														  ChatColor.BLUE + "info" + ChatColor.GOLD + ":");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: " + ChatColor.BLUE +
														  "/itemtransfer info");
								commandSender.sendMessage(ChatColor.GOLD + "This sub-command gets extra information about" +
														  " your current " + ChatColor.BLUE + "/itemtransfer send" + ChatColor.GOLD +
														  " request, if you have one.");
								commandSender.sendMessage("");
								break;
							case "toggle":
								commandSender.sendMessage(ChatColor.GOLD + "Information about the sub-command " +
														  ChatColor.BLUE + "toggle" + ChatColor.GOLD + ":");
								commandSender.sendMessage(ChatColor.GOLD + "Usage: " + ChatColor.BLUE +
														  "/itemtransfer toggle");
								commandSender.sendMessage(ChatColor.GOLD + "This sub-command toggles on/off " +
														  "whether or not player can send items to you via " + 
														  ChatColor.BLUE + "/itemtransfer send" + ChatColor.GOLD + ".");
								break;
							default:
								commandSender.sendMessage(TIString + "Error: Please enter a sub-command you need help on.");
								commandSender.sendMessage(ChatColor.DARK_RED + "Type " + ChatColor.BLUE +
														  "/itemtransfer help command " +
														  ChatColor.DARK_RED + "if you want to list all of the sub-commands.");
								break;
						}
						break;
					default:
						commandSender.sendMessage(TIString + "Usage: " + ChatColor.BLUE + "/itemtransfer help " +
												  ChatColor.DARK_RED + "<sub-command>");
						commandSender.sendMessage(ChatColor.DARK_RED + "Type " + ChatColor.BLUE
												  + "/itemtransfer help help" + ChatColor.DARK_RED + " for more information.");
						break;
				}
				
				return true;
			} else {
				commandSender.sendMessage(TIString + "Error: Could not find the sub-command \"" + 
										  ChatColor.BLUE + cmd + ChatColor.DARK_RED + "\".");
				commandSender.sendMessage(ChatColor.DARK_RED + "Usage: " + ChatColor.BLUE +
										  "/itemtransfer <sub-command>");
				commandSender.sendMessage(ChatColor.DARK_RED + "Type " + ChatColor.BLUE +
										  "/itemtransfer help command" + ChatColor.DARK_RED + 
										  " to list all of the available sub-commands.");
				commandSender.sendMessage(ChatColor.DARK_RED + "Type " + ChatColor.BLUE +
										  "/itemtransfer help" + ChatColor.DARK_RED + 
										  " for more information.");
				return true;
			}
		}
		
		// False tells Bukkit the command was not handled here, and it then shows the command's
		// usage text.
		return false;
	}
	
	/**
	 * Returns true only when the player has opted out of receiving transfers; an absent entry is
	 * written as false, saved, and read as false.
	 */
	public boolean isToggled(UUID uuid) {
		String path = "toggle." + uuid.toString();
		
		if(getConfig().contains(path)) {
			return getConfig().getBoolean(path);
		}
		else {
			getConfig().set(path, false);
			saveConfig();
		}
		
		return false;
	}
	
	/**
	 * Flips the stored flag, where an absent entry counts as false and so becomes true, then saves
	 * and returns the new value read back through isToggled.
	 */
	public boolean togglePlayer(UUID uuid) {
		String path = "toggle." + uuid.toString();
		
		if(getConfig().contains(path)) {
			getConfig().set(path, !getConfig().getBoolean(path));
		} else {
			getConfig().set(path, true);
		}
		
		saveConfig();		
		
		return isToggled(uuid);
	}
	
	/**
	 * Clears a receiver's request from both maps; a name with no request is a no-op.
	 */
	public void removePlayer(String name) {
		pending.remove(name);
		events.remove(name);
	}
	
	/**
	 * Overwrites any entry the receiver already had, so the send handler checks for duplicates
	 * before calling this.
	 */
	public void addPlayer(String senderName, String receiverName, TransferEvent event) {
		pending.put(receiverName, senderName);
		events.put(receiverName, event);
	}
	
	
}
