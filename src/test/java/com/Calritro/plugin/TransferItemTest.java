/*
 * Drives the item-transfer command end to end through console lines and checks the text each line
 * prints and the items each player ends with. A fresh server per test shares one output buffer
 * with the helpers. type() empties the buffer, runs the lines and returns only what they printed,
 * assertSaid() looks for each expected piece in that text, and amount() totals a player's items.
 * Timeouts are tested by calling tick() directly, and persistence by stopping the server and
 * running start() again on the same folder.
 */
package com.Calritro.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the stand-in server, which loads the plug-in from plugin.yml, and types console lines into it.
class TransferItemTest {

	/**
	 * A new temporary folder is made for each test, and start() reuses it, so anything the plug-in
	 * saved under plugins/ there is still present after a restart.
	 */
	@TempDir
	File folder;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;

	@BeforeEach
	void start() throws Exception {
		// Every sender prints through this stream into output, prefixed with its name, which is
		// how the assertions tell alice's, bob's and CONSOLE's messages apart.
		server = new Server(folder, new PrintStream(output, true));
		// addItem splits alice's 100 diamonds into 64 in slot 0, the held slot, and 36 in slot 1;
		// bob starts with nothing.
		type("join alice", "join bob", "give alice DIAMOND 100");
	}

	// Runs the lines and returns what they printed.
	String type(String... lines) {
		// Clearing first keeps earlier text out of the result; requestExpiresAfterAMinute reads
		// output directly instead, since ticks print without going through type().
		output.reset();
		for(String line : lines) server.command(line);
		return output.toString();
	}

	void assertSaid(String printed, String... messages) {
		// Each message only has to appear somewhere in the text, and the whole text becomes the
		// failure message.
		for(String message : messages) assertTrue(printed.contains(message), printed);
	}

	int amount(String player) {
		int amount = 0;
		// getContents spans all 41 slots, armour and off-hand included, so a stack moved to the
		// off-hand still counts.
		for(ItemStack item : server.getPlayer(player).getInventory().getContents()) {
			if(item != null) amount += item.getAmount();
		}
		return amount;
	}

	@Test
	void loadsThePluginFromPluginYml() {
		assertTrue(TransferItem.plugin instanceof TransferItem);
		// getServer() returns the server handed to init(), so this passes only if the static field
		// holds the instance this server created.
		assertSame(server, TransferItem.plugin.getServer());
	}

	@Test
	void dispatchesAndReportsItsErrors() {
		assertSaid(type("alice /itemtransfer"), "alice: [ItemTransfer] Usage: /itemtransfer <sub-command>");
		assertSaid(type("alice /itemtransfer foo"), "Could not find the sub-command \"foo\"", "Usage: /itemtransfer <sub-command>");
		// A line that starts with / runs as CONSOLE rather than as a player.
		assertSaid(type("/itemtransfer send bob 1"), "CONSOLE: [ItemTransfer] Error: Only players can use this command.");
	}

	@Test
	void sendAsksTheReceiverForMoreThanAStack() {
		// alice has only 64 in hand but owns 100, and the send is still taken as a request.
		assertSaid(type("alice /itemtransfer s bob 100"), "alice: [ItemTransfer] Sent bob a request to transfer items!",
				"bob: [ItemTransfer] alice has requested to send you 100 DIAMOND");
	}

	@Test
	void acceptMovesTheItems() {
		// alice owns 100 diamonds and 5 stone, and bob owns 10 diamonds; moving 70 leaves alice
		// with 35 and bob with 80.
		type("give alice STONE 5", "give bob DIAMOND 10", "alice /itemtransfer send bob 70");
		assertSaid(type("bob /itemtransfer a"), "alice: [ItemTransfer] Succesfully sent items!", "bob: [ItemTransfer] Succesfully sent items!");
		assertEquals(35, amount("alice"));
		assertEquals(80, amount("bob"));
		assertSaid(type("bob /itemtransfer accept"), "You do not have a current request");
	}

	@Test
	void rejectTellsTheSenderAndDropsTheRequest() {
		type("alice /itemtransfer send bob 1");
		assertSaid(type("bob /itemtransfer r"), "alice: [ItemTransfer] bob has rejected your request", "bob: [ItemTransfer] You have rejected alice's request");
		// contains() needs only one match, so this passes if either line reports that there is no
		// request.
		assertSaid(type("bob /itemtransfer accept", "bob /itemtransfer reject"), "You do not have a current request");
		assertEquals(0, amount("bob"));
	}

	@Test
	void infoDescribesTheRequest() {
		assertSaid(type("bob /itemtransfer info"), "bob: [ItemTransfer] Error: You do not have a current request");
		// The sword lands in slot 2, after the two diamond stacks, and with damage 100 its
		// durability reads 1561 - 100 = 1461; enchant and name act on the held stack.
		type("give alice DIAMOND_SWORD 1 100", "hold alice 2", "enchant alice DAMAGE_ALL 5", "name alice Ice Blade", "alice /itemtransfer send bob 1");
		assertSaid(type("bob /itemtransfer i"), "Sender: alice", "Item Type: DIAMOND_SWORD", "Enchantments: DAMAGE_ALL Level 5",
				"Durability: 1461/1561", "Amount: 1", "Display Name: Ice Blade");
		// Slot 0 holds diamonds, whose maximum durability is 0, hence 0/0.
		type("bob /itemtransfer reject", "hold alice 0", "alice /itemtransfer send bob 1");
		assertSaid(type("bob /itemtransfer info"), "Enchantments: None", "Durability: 0/0", "Display Name: None");
	}

	@Test
	void toggleRefusesSendsAndSurvivesARestart() throws Exception {
		assertSaid(type("bob /itemtransfer t"), "bob: [ItemTransfer] Disabled item transfer.");
		assertSaid(type("alice /itemtransfer send bob 1"), "alice: [ItemTransfer] Error: bob has their item transfer disabled!");
		// stop() only calls onDisable; start() then builds a new server on the same folder and
		// gives alice another 100 diamonds.
		server.stop();
		start();
		assertSaid(type("alice /itemtransfer send bob 1"), "bob has their item transfer disabled!");
		assertSaid(type("bob /itemtransfer toggle", "alice /itemtransfer send bob 1"), "Enabled item transfer.", "Sent bob a request");
	}

	@Test
	void helpPrintsItsTexts() {
		assertSaid(type("alice /itemtransfer h"), "ItemTransfer version 1.0", "Plugin developed by bluefox12");
		assertSaid(type("alice /itemtransfer help toggle"), "Usage: /itemtransfer toggle");
		assertSaid(type("alice /itemtransfer help foo"), "Error: Please enter a sub-command you need help on.");
		assertSaid(type("alice /itemtransfer help send bob"), "Usage: /itemtransfer help <sub-command>");
	}

	@Test
	void requestExpiresAfterAMinute() {
		type("alice /itemtransfer send bob 1");
		// At 20 ticks a second a minute is 1200 ticks: after 1199 nothing has timed out, and the
		// 1200th tick prints the message.
		for(int i = 1; i < 1200; i++) server.tick();
		assertFalse(output.toString().contains("timed out"));
		server.tick();
		assertSaid(output.toString(), "alice: [ItemTransfer] Your /itemtransfer request has timed out.");
		assertSaid(type("bob /itemtransfer accept"), "You do not have a current request");
		// The rejected request is sent one tick before the next one, so 1199 ticks later is
		// exactly 1200 after the rejected one; Amount: 2 shows that its timer did not drop the
		// newer request.
		type("alice /itemtransfer send bob 1", "bob /itemtransfer reject");
		server.tick();
		type("alice /itemtransfer send bob 2");
		for(int i = 1; i < 1200; i++) server.tick();
		assertSaid(type("bob /itemtransfer info"), "Amount: 2");
	}

	@Test
	void sendRefusesWhatItCannotDo() {
		assertSaid(type("alice /itemtransfer send bob"), "Usage: /itemtransfer send <player name> <amount>");
		assertSaid(type("alice /itemtransfer send bob ten"), "Error: \"ten\" is not a number.");
		assertSaid(type("alice /itemtransfer send bob -1"), "Error: Cannot send a negative amount of items!");
		assertSaid(type("alice /itemtransfer send carol 1"), "Error: Cannot find player \"carol\"");
		assertSaid(type("alice /itemtransfer send bob 101"), "Error: You do not have enough items in your hand to send!");
		// Slot 5 is empty, so getItemInHand gives AIR of amount 0.
		assertSaid(type("hold alice 5", "alice /itemtransfer send bob 1"), "Error: Your hand is empty!");
		// A sword stacks to 1, so the two swords go to slots 2 and 3 and the held stack is a
		// single item.
		assertSaid(type("give alice DIAMOND_SWORD 2", "hold alice 2", "alice /itemtransfer send bob 2"), "Cannot send more than one of this item");
		type("alice /itemtransfer send bob 1");
		assertSaid(type("alice /itemtransfer send bob 1"), "Error: You already have sent a request to someone!");
		// carol's send is refused while bob still has alice's request, which info then shows
		// unchanged.
		assertSaid(type("join carol", "give carol STONE 1", "carol /itemtransfer send bob 1"), "Error: bob already has a request to answer!");
		assertSaid(type("bob /itemtransfer info"), "Sender: alice");
	}

	@Test
	void acceptRefusesWhatTheTransferCannotDo() {
		// swap moves the 64 held diamonds to off-hand slot 40 while slot 1 keeps the other 36, and
		// the failed accept leaves all 100 with alice.
		type("swap alice", "hold alice 1", "alice /itemtransfer send bob 100");
		assertSaid(type("bob /itemtransfer accept"), "alice: [ItemTransfer] Error: Could not send items.");
		assertEquals(100, amount("alice"));
		// 2303 stone fills 35 slots of 64 and puts 63 in the last of bob's 36 main slots, so no
		// slot is free for diamonds and bob still has 2303 at the end.
		type("hold alice 0", "give bob STONE 2303", "alice /itemtransfer send bob 2");
		assertSaid(type("bob /itemtransfer accept"), "alice: [ItemTransfer] Error: The person you are trying to send your items to has their inventory full!",
				"bob: [ItemTransfer] Error: We tried to send you the items, but your inventory is full!");
		type("alice /itemtransfer send bob 100", "enchant alice DAMAGE_ALL 1");
		assertSaid(type("bob /itemtransfer accept"), "alice: [ItemTransfer] Error: You do not have enough items", "bob: [ItemTransfer] Error: alice did not have enough items to send!");
		// quit takes alice off the server before bob accepts.
		type("alice /itemtransfer send bob 1", "quit alice");
		assertSaid(type("bob /itemtransfer accept"), "bob: [ItemTransfer] Error: Cannot find player \"alice\"");
		assertEquals(2303, amount("bob"));
	}

	@Test
	void refusesAPlayerWithoutThePermission() {
		// The first word of each sub-command gives its permission node, and perm false removes
		// that node from alice's set, which join filled from the plugin.yml defaults.
		for(String sub : new String[] {"send bob 1", "accept", "reject", "info", "toggle"}) {
			assertSaid(type("perm alice itemtransfer." + sub.split(" ")[0] + " false", "alice /itemtransfer " + sub),
					"alice: [ItemTransfer] Error: You do not have permission to use this sub-command!");
		}
	}
}
