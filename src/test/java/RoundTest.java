/*
 * Drives rounds through PhoneTest's helpers. Server messages go in with serverSays in the codes
 * TableServer sends: 2 starts placing with its seconds, 3 gives a seat's six counts, 4 a turn, 5 a
 * move, and 6 to 9 end the round. Keys go through press, and `sent` is compared byte for byte with
 * requests(). Calls of updateState under the screen's lock stand in for canvas frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// A round between the table's owner (player 1, seat 0) and player 2 (seat 1).
public class RoundTest extends PhoneTest {

	@Test
	public void theOwnerStartsOnlyAReadyTable() throws Exception {
		// With a fee of 50 and only player 2 ready, the refusal text differs from the two refusals
		// below at fee 10.
		table(1, 50, 1, 2);
		SlotTableScreen.instance.requestStart();
		assertEquals("B\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 2400\u0111\u1ec3 b\u1eaft \u0111\u1ea7u ch\u01a1i", message());
		// startPhone builds a new NetworkSender over the same `sent`, so the size check after the
		// third refusal covers all three attempts.
		startPhone();
		table(1, 10, 1, 2);
		SlotTableScreen.instance.requestStart();
		assertEquals("the third player is not ready", "\u0110\u1ed1i th\u1ee7 ch\u01b0a s\u1eb5n s\u00e0ng", message());
		startPhone();
		table(1, 10, 1);
		SlotTableScreen.instance.requestStart();
		assertEquals("nobody is ready", "\u0110\u1ed1i th\u1ee7 ch\u01b0a s\u1eb5n s\u00e0ng", message());
		assertEquals(0, sent.size());
		startPhone();
		table(1, 10, 1, 2, 3);
		// One updateState step runs under the lock that press also takes, before the key is
		// pressed with players 2 and 3 ready.
		synchronized (SlotTableScreen.instance) {
			SlotTableScreen.instance.updateState();
		}
		press(Canvas.LEFT_SOFT);
		assertEquals("\u0110ang b\u1eaft \u0111\u1ea7u", Canvas.notice);
		// The start request is code 2, room 1 and table 1, with no ints.
		assertArrayEquals(requests(new int[] {2, 1, 1}), sent.toByteArray());
	}

	@Test
	public void thePlayerPlacesSixChipsAndEveryClientShowsThem() throws Exception {
		// This phone is player 2 in seat 1, against owner 1, and code 2 gives 20 placing seconds.
		table(1, 10, 2, 2);
		serverSays(2, (byte) 20);
		SlotTableScreen screen = SlotTableScreen.instance;
		assertEquals("\u0110\u1eb7t", screen.leftKey.label);
		assertEquals("Xong", screen.rightKey.label);
		press(Canvas.LEFT_SOFT);
		press(Canvas.LEFT_SOFT);
		press(6);
		press(Canvas.LEFT_SOFT);
		press(4);
		press(4);
		press(Canvas.LEFT_SOFT);
		press(2);
		press(2);
		press(Canvas.LEFT_SOFT);
		// Three slot widths plus 20 are centred on the screen, so left is the first column's x.
		// The tap falls in the second column of the second row, which is slot index 4 with three
		// slots to a row.
		int left = (Canvas.screenWidth - 3 * SlotTableScreen.slotWidth - 20) / 2;
		synchronized (screen) {
			Canvas.pointerX = left + SlotTableScreen.slotWidth + 12;
			Canvas.pointerY = screen.slotsY + SlotTableScreen.slotHeight + 10;
			Canvas.pointerPressed = true;
			screen.handleInput();
		}
		press(Canvas.LEFT_SOFT);
		press(Canvas.RIGHT_SOFT);
		// After code 3, room 1 and table 1 comes one int per slot in order: 2, 1, 1, 0, 1, 1.
		assertArrayEquals("six chips: two on the first slot, one on each of slots 1, 5, 2 and the tapped 4", requests(new int[] {3, 1, 1, 2, 1, 1, 0, 1, 1}), sent.toByteArray());
		assertNull(screen.leftKey);

		serverSays(3, (byte) 1, new byte[] {2, 1, 1, 0, 1, 1});
		Image image = Image.createImage(Canvas.screenWidth, Canvas.screenHeight);
		synchronized (screen) {
			screen.renderScreen(image.getGraphics());
		}
		assertEquals("the chips in the first colour at the slot's corner", 0xffd000, TableTest.pixel(image, screen.slotsY + SlotTableScreen.slotHeight - 11, left + SlotTableScreen.slotWidth - 11));
		assertEquals("no chips on the fourth slot", 0x00ff00, TableTest.pixel(image, screen.slotsY + 2 * SlotTableScreen.slotHeight - 3, left + SlotTableScreen.slotWidth - 3));
	}

	@Test
	public void onItsTurnThePlayerPicksDropsAndMoves() throws Exception {
		table(1, 10, 2, 2);
		serverSays(2, (byte) 20);
		// The turn goes to seat 1, this phone's seat. The right key's label changes after a pick
		// and returns when the right key undoes it.
		serverSays(4, (byte) 1);
		SlotTableScreen screen = SlotTableScreen.instance;
		assertEquals("Ch\u1ecdn", screen.leftKey.label);
		assertEquals("B\u1ecf l\u01b0\u1ee3t", screen.rightKey.label);
		press(Canvas.LEFT_SOFT);
		assertEquals("Ch\u1ecdn l\u1ea1i", screen.rightKey.label);
		press(Canvas.RIGHT_SOFT);
		assertEquals("B\u1ecf l\u01b0\u1ee3t", screen.rightKey.label);
		press(6);
		press(Canvas.LEFT_SOFT);
		press(8);
		press(Canvas.LEFT_SOFT);
		// Code 4 with ints 1 and 4 moves the chips of slot 1 onto slot 4.
		assertArrayEquals(requests(new int[] {4, 1, 1, 1, 4}), sent.toByteArray());

		sent.reset();
		serverSays(2, (byte) 20);
		serverSays(3, (byte) 2, new byte[] {0, 0, 3, 0, 0, 0});
		// Seat 2 moves slot 2 onto slot 5, and the counts arrive after the move. This phone's next
		// pick is held while that move is shown.
		serverSays(5, (byte) 2, (byte) 2, (byte) 5, new byte[] {0, 0, 0, 0, 0, 3});
		serverSays(4, (byte) 1);
		press(Canvas.LEFT_SOFT);
		press(4);
		press(Canvas.LEFT_SOFT);
		assertEquals("no pair while the third player's move flies", 0, sent.size());
		synchronized (screen) {
			for (int i = 0; i < 20; i++) {
				// Twenty steps let the move land, after which a single left press sends slot 4
				// onto slot 3.
				screen.updateState();
			}
		}
		press(Canvas.LEFT_SOFT);
		assertArrayEquals("the second pick made again once the move has landed", requests(new int[] {4, 1, 1, 4, 3}), sent.toByteArray());

		sent.reset();
		serverSays(2, (byte) 20);
		serverSays(4, (byte) 1);
		press(Canvas.RIGHT_SOFT);
		assertArrayEquals("B\u1ecf l\u01b0\u1ee3t", requests(new int[] {5, 1, 1}), sent.toByteArray());
	}

	@Test
	public void theTimerEndsPlacingAndTheTurnOnce() throws Exception {
		table(1, 10, 2, 2);
		serverSays(2, (byte) 20);
		SlotTableScreen screen = SlotTableScreen.instance;
		synchronized (screen) {
			// Moving startedAt back by 21 passes the 20 placing seconds. Two steps still send only
			// one request, with all-zero counts.
			TableScreen.startedAt -= 21;
			screen.updateState();
			screen.updateState();
		}
		assertArrayEquals(requests(new int[] {3, 1, 1, 0, 0, 0, 0, 0, 0}), sent.toByteArray());
		sent.reset();
		serverSays(4, (byte) 1);
		synchronized (screen) {
			// Moving it back by 16 passes the table's 15-second turns, and again two steps give
			// one end-of-turn request.
			TableScreen.startedAt -= 16;
			screen.updateState();
			screen.updateState();
		}
		assertArrayEquals(requests(new int[] {5, 1, 1}), sent.toByteArray());
	}

	@Test
	public void everyClientShowsAMove() throws Exception {
		table(1, 10, 1, 2);
		serverSays(2, (byte) 20);
		serverSays(3, (byte) 1, new byte[] {0, 0, 3, 0, 0, 0});
		serverSays(3, (byte) 2, new byte[] {0, 0, 4, 0, 0, 0});
		serverSays(5, (byte) 1, (byte) 2, (byte) 5, new byte[] {0, 0, 0, 0, 0, 3});
		SlotTableScreen screen = SlotTableScreen.instance;
		Image image = Image.createImage(Canvas.screenWidth, Canvas.screenHeight);
		synchronized (screen) {
			for (int i = 0; i < 20; i++) {
				screen.updateState();
			}
			screen.renderScreen(image.getGraphics());
		}
		// This x lies 11 pixels in from the right end of the three-slot row, inside the third
		// column.
		int third = (Canvas.screenWidth - 3 * SlotTableScreen.slotWidth - 20) / 2 + 3 * SlotTableScreen.slotWidth + 20 - 11;
		assertEquals("the third slot's chips are gone", 0xffff00, TableTest.pixel(image, screen.slotsY + SlotTableScreen.slotHeight - 11, third));
		assertEquals("the sixth slot has them", 0xffd000, TableTest.pixel(image, screen.slotsY + 2 * SlotTableScreen.slotHeight + 8 - 11, third));
		assertEquals("the third player's chips stay on the third slot", 0xff3030, TableTest.pixel(image, screen.slotsY + 1, third - SlotTableScreen.slotWidth + 12));
	}

	@Test
	public void theRoundEndsWithScoresAndTheTableComesBack() throws Exception {
		// This phone is owner 1 in seat 0. The rewards come up on slot 1 twice and slot 4 once,
		// the scores are +60 for seat 0 and -60 for seat 1, and message 9 moves 60 from seat 1 to
		// seat 0. That takes the coins from 1000 to 1060 and 940.
		table(1, 10, 1, 2);
		serverSays(2, (byte) 20);
		serverSays(6);
		serverSays(7, new byte[] {1, 1, 4});
		serverSays(8, 60, -60, 0, 0, 0);
		serverSays(9, (byte) 1, (byte) 0, 60);
		assertEquals(1060, ((PlayerState) TableScreen.players.elementAt(0)).coins);
		assertEquals(940, ((PlayerState) TableScreen.players.elementAt(1)).coins);
		assertEquals(1060, GameMidlet.localPlayer.money);
		assertEquals("+60", ((FloatingText) Canvas.floatTexts.lastElement()).text);
		SlotTableScreen screen = SlotTableScreen.instance;
		assertEquals("Ti\u1ebfp t\u1ee5c", screen.leftKey.label);
		// Continuing and then one updateState step bring back the left key's start label.
		press(Canvas.LEFT_SOFT);
		synchronized (screen) {
			screen.updateState();
		}
		assertEquals("B\u1eaft \u0111\u1ea7u", screen.leftKey.label);
	}
}
