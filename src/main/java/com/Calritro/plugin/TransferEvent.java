package com.Calritro.plugin;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TransferEvent {
	
	String senderName;
	String receiverName;
	ItemStack itemsInHand;
	int noOfItems;

	/**
	 * The amount of currItemInHand is never used; noOfItems sets the count.
	 */
	public TransferEvent(String senderName, String receiverName,int noOfItems,ItemStack currItemInHand) {
		this.senderName = senderName;
		this.receiverName = receiverName;
		itemsInHand = currItemInHand;
		this.noOfItems = noOfItems;
	}
	public void transfer() {
		
		// Players are looked up by name each time, so either may have gone offline.
		Player receiver = TransferItem.plugin.getServer().getPlayer(receiverName);
		Player sender = TransferItem.plugin.getServer().getPlayer(senderName);
		if (receiver == null && sender != null) {
			sender.sendMessage(TransferItem.TIString + "Error: Cannot find player \"" + receiverName + "\"");
			return;
		} else if (sender == null && receiver != null) {
			receiver.sendMessage(TransferItem.TIString + "Error: Cannot find player \"" + senderName + "\"");
			return;
		} else if (sender == null || receiver == null) { // Neither player is online, nobody to notify
			return;
		} else if(!(sender.getInventory().containsAtLeast(itemsInHand, noOfItems))) {
			// Have to make sure the user has the total amount of items they want to send.
			sender.sendMessage(TransferItem.TIString + "Error: You do not have enough items in your hand to send!");
			receiver.sendMessage(TransferItem.TIString + "Error: " + ChatColor.RED + senderName + ChatColor.DARK_RED + " did not have enough items to send!");
			return;
		}

		/////// check room in the receiver's inventory
		
		int emptySlots = 0; // There can be empty slots already
		int freeRoom = 0; // There can be free room in partially full stacks.
		
		int maxStackSize = itemsInHand.getType().getMaxStackSize();
		
		for(ItemStack item : Arrays.copyOf(receiver.getInventory().getContents(), 36)) { // Only the main inventory and hotbar take items
			if(item == null) { // Empty slot
				emptySlots++;
			} else if(item.isSimilar(itemsInHand)) { // Compare with the items you want to send
				freeRoom += maxStackSize - item.getAmount(); // Get the amount of free room
			}
		}
		
		// Each empty slot holds a full stack. With 2 empty slots, a max stack of 64 and 10 free in
		// partial stacks, 138 items fit, so a request for 140 is refused.
		if(emptySlots * maxStackSize + freeRoom < noOfItems){ // Not enough room, we can't add the items to their inventory
			sender.sendMessage(TransferItem.TIString + "Error: The person you are trying to send your items to has their inventory full!");
			receiver.sendMessage(TransferItem.TIString + "Error: We tried to send you the items, but your inventory is full!");
			return;
		}
		
		// The requested count is kept here because noOfItems counts down to zero while items are
		// removed below.
		int sentNo = noOfItems;
		
		int takeAway = 0;
		if(noOfItems != 0){ // Not gonna bother with 0
			ItemStack[] inv = sender.getInventory().getContents();
			for(int i = 0; i < 36; i++){ // Only the first 36 slots (main inventory and hotbar)
				if(inv[i] != null && inv[i].isSimilar(itemsInHand)){ // dont even bother with different ItemStacks.
					
					// Take up to what is still owed from each matching slot. With 64 in the slot
					// and 100 owed, the slot is emptied and 36 remain.
					takeAway = Math.min(inv[i].getAmount(), noOfItems);
					if(takeAway == inv[i].getAmount()){
						sender.getInventory().setItem(i, null);
					}else{ 
						sender.getInventory().getItem(i).setAmount(inv[i].getAmount() - takeAway);
					}
					noOfItems -= takeAway;
					if(noOfItems == 0){
						break;
					}
				}
			}
		}
		
		// Items are only taken from the first 36 slots, so fewer may be found than the earlier
		// check counted; whatever was taken is handed back.
		if(noOfItems != 0){
			ItemStack takenItems = new ItemStack(itemsInHand);
			takenItems.setAmount(sentNo - noOfItems);
			sender.getInventory().addItem(takenItems); // Give back what was taken
			sender.sendMessage(TransferItem.TIString + "Error: Could not send items.");
			return;
		}
		
		ItemStack sentItems = new ItemStack(itemsInHand.getType(), sentNo, itemsInHand.getDurability());
		sentItems.setItemMeta(itemsInHand.getItemMeta());
		
		receiver.getInventory().addItem(sentItems);
		sender.sendMessage(TransferItem.TIString + ChatColor.GOLD + "Succesfully sent items!");
		receiver.sendMessage(TransferItem.TIString + ChatColor.GOLD + "Succesfully sent items!");
	}

}
