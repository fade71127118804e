/*
 * Checks that a table message reaches the shared table state and the screen. It then draws the
 * table at 176 by 220 and at 240 by 320, reading single pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Joining and showing the table, on both screen sizes.
public class TableTest extends PhoneTest {

	@Test
	public void theServersTableReachesTheScreen() throws Exception {
		// Ids 1 to 3 fill seats 0 to 2 and -1 fills the other two, so three are seated, and this
		// phone is player 2.
		table(1, 10, 2, 2);
		assertEquals(1, TableScreen.ownerId);
		assertEquals(3, TableScreen.countSeated());
		PlayerState second = (PlayerState) TableScreen.players.elementAt(1);
		assertEquals("P2", second.name);
		assertEquals(1000, second.coins);
		assertTrue(second.ready);
		assertEquals(2, GameMidlet.localPlayer.id);
		assertEquals(1000, GameMidlet.localPlayer.money);
		assertEquals(10, SlotTableScreen.instance.entryFee);
		assertEquals(Canvas.instance, Canvas.display.getCurrent());
	}

	@Test
	public void theTableIsDrawnOnBothScreens() throws Exception {
		// startPhone runs again for each size, on top of the 176 by 220 start from @Before.
		for (int height = 220; height <= 320; height += 100) {
			startPhone(height == 220 ? 176 : 240, height);
			table(1, 10, 2, 2);
			SlotTableScreen screen = SlotTableScreen.instance;
			Image image = Image.createImage(Canvas.screenWidth, Canvas.screenHeight);
			synchronized (screen) {
				screen.startRound((byte) 20);
				screen.renderScreen(image.getGraphics());
			}
			// Seat 1 holds player 2, this phone's player.
			TableScreen.Spot seat = TableScreen.seatPositions[1];
			TableScreen.Spot top = TableScreen.seatPositions[2];
			assertEquals("the first slot", 0xff0000, pixel(image, screen.slotsY + 2, (Canvas.screenWidth - 3 * SlotTableScreen.slotWidth - 20) / 2 + 2));
			assertEquals("the player's avatar", 0xcccccc, pixel(image, seat.y - 2, seat.x - 10));
			assertEquals("its ready marker", 0x30c030, pixel(image, seat.y - 2, seat.x));
			assertEquals("its tile, the first colour", 0xffd000, pixel(image, seat.y + 36, seat.x));
			// On the 220-high screen, seat 2's avatar is checked 40 pixels below its stored spot.
			assertEquals("the top seat, lower on a small screen", 0xcccccc, pixel(image, top.y - 2 + (height == 220 ? 40 : 0), top.x - 10));
			// The arrow's y shifts with Canvas.tick modulo 4, so the expected row follows the
			// current frame.
			assertEquals("the cursor arrow on the first slot", 0xffffff, pixel(image, screen.slotsY + SlotTableScreen.slotHeight / 2 + 5 + Canvas.tick % 4, (Canvas.screenWidth - 3 * SlotTableScreen.slotWidth - 20) / 2 + SlotTableScreen.slotWidth / 2));
		}
	}

	/**
	 * Reads one pixel, y before x, and masks off alpha so only RGB is compared.
	 */
	static int pixel(Image image, int y, int x) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
