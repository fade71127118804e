/*
 * Drives the menu through the test phone: each test seats the phone at a table, opens the menu
 * with the right soft key and picks entries by label. It then checks the entries listed, the
 * message shown, the request bytes sent and whether the MIDlet ended.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

// The menu's entries and leaving the table.
public class MenuTest extends PhoneTest {

	/**
	 * With no right key set, the right soft key opens the menu; the labels are joined with commas
	 * so a whole menu is compared as one string.
	 */
	static String menu() throws Exception {
		press(Canvas.RIGHT_SOFT);
		List menu = (List) shown(List.class);
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < menu.size(); i++) {
			labels.append(menu.getString(i)).append(i < menu.size() - 1 ? ", " : "");
		}
		return labels.toString();
	}

	@Test
	public void theMenuOffersEachTheirEntries() throws Exception {
		table(1, 10, 1, 2);
		assertEquals("the owner", "C\u00e0i \u0111\u1eb7t, M\u1eddi ch\u01a1i, S\u1eb5n s\u00e0ng, Xem, Th\u00f4ng tin, R\u1eddi b\u00e0n, Chia s\u1ebb, T\u00ecm ng\u01b0\u1eddi ch\u01a1i, Tho\u00e1t, Tr\u1edf v\u1ec1", menu());
		choose("Tr\u1edf v\u1ec1");
		assertEquals(Canvas.instance, shown(Canvas.class));
		startPhone();
		table(1, 10, 2, 2);
		assertEquals("a player", "M\u1eddi ch\u01a1i, S\u1eb5n s\u00e0ng, Xem, Th\u00f4ng tin, R\u1eddi b\u00e0n, Chia s\u1ebb, Tho\u00e1t, Tr\u1edf v\u1ec1", menu());
		choose("Tr\u1edf v\u1ec1");
		// Message 2 starts a round with 20 seconds for placing, which cuts the menu down to three
		// entries.
		serverSays(2, (byte) 20);
		// "Xong" leaves the right soft key to the menu.
		press(Canvas.RIGHT_SOFT);
		assertEquals("a player in a round", "Th\u00f4ng tin, R\u1eddi b\u00e0n, Tr\u1edf v\u1ec1", menu());
	}

	@Test
	public void settingsSendTheEntryFee() throws Exception {
		table(1, 10, 1, 2);
		menu();
		choose("C\u00e0i \u0111\u1eb7t");
		TextBox box = (TextBox) shown(TextBox.class);
		assertEquals("10", box.getString());
		box.setString("25");
		command(new Command("OK", Command.OK, 1), box);
		// The expected bytes follow NetworkSender.send: code 7, room 1 and table 1 as bytes, then
		// 25 as an int.
		assertArrayEquals(requests(new int[] {7, 1, 1, 25}), sent.toByteArray());
	}

	@Test
	public void entriesAskTheServer() throws Exception {
		table(1, 10, 1, 2);
		menu();
		choose("T\u00ecm ng\u01b0\u1eddi ch\u01a1i");
		menu();
		choose("S\u1eb5n s\u00e0ng");
		menu();
		choose("Chia s\u1ebb");
		// These are three requests in menu order, none with values: 8 seats a computer player, 6
		// is ready and 9 is share.
		assertArrayEquals("find player, join, share", requests(new int[] {8, 1, 1}, new int[] {6, 1, 1}, new int[] {9, 1, 1}), sent.toByteArray());
	}

	@Test
	public void watchAndInfoTellTheTable() throws Exception {
		table(1, 10, 2, 2);
		menu();
		choose("Xem");
		// Only occupied seats are listed, one line each with the seat's name and coins.
		assertEquals("P1: 1000$\nP2: 1000$\nP3: 1000$\n", message());
		startPhone();
		table(1, 10, 2, 2);
		menu();
		choose("Th\u00f4ng tin");
		assertEquals("Ph\u00f2ng 1, b\u00e0n 1, m\u1ee9c c\u01b0\u1ee3c 10", message());
	}

	@Test
	public void leavingIsRefusedDuringThePlayersRoundThenEndsTheProgram() throws Exception {
		table(1, 10, 2, 2);
		serverSays(2, (byte) 20);
		serverSays(4, (byte) 1);
		press(Canvas.LEFT_SOFT);
		press(Canvas.LEFT_SOFT);
		sent.reset();
		menu();
		choose("R\u1eddi b\u00e0n");
		assertEquals("B\u1ea1n kh\u00f4ng th\u1ec3 r\u1eddi b\u00e0n khi v\u00e1n c\u00f2n \u0111ang ch\u01a1i", message());
		assertFalse(destroyed);
		// Message 8 carries the five seats' scores. Leaving then sends 10 for the table and 11 for
		// the room, whose table byte is 0 as stopAll writes it.
		serverSays(8, 0, 0, 0, 0, 0);
		menu();
		choose("R\u1eddi b\u00e0n");
		assertArrayEquals("the table, then the room", requests(new int[] {10, 1, 1}, new int[] {11, 1, 0}), sent.toByteArray());
		assertTrue(destroyed);
	}

	@Test
	public void exitEndsTheProgram() throws Exception {
		table(1, 10, 2, 2);
		menu();
		choose("Tho\u00e1t");
		assertTrue(destroyed);
		// The exit entry calls notifyDestroyed directly, so no request is sent.
		assertEquals(0, sent.size());
	}
}
