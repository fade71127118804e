import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Base of the table screen: the seats and their places, the soft keys, the menu entries every table
// has, the turn timer, and the hooks that the keys and menu entries call.
public abstract class TableScreen {

	/**
	 * Empty until the first table message, which is how a first join is recognised. After that it
	 * always holds five seats.
	 */
	public static Vector players = new Vector();      // the five seats, index = seat number
	public static int roomId;
	public static int tableId;
	public static int ownerId;                         // the table owner's player id
	public static int turnDeadline;                    // seconds the current phase lasts
	public static int elapsed;                         // seconds since the phase began
	/**
	 * Whole seconds, taken from currentTimeMillis / 1000.
	 */
	public static long startedAt;
	public static Image[] avatarImages = new Image[7]; // 0 the avatar, 5 the ready marker, 6 the owner's
	/**
	 * renderOverlay goes through this, so changing it moves where the seat texts appear.
	 */
	public static int[] seatIndex = {0, 1, 2, 3, 4};   // the screen position of each seat
	public static Spot[] seatPositions;                // where each screen position's avatar stands
	public static Spot[] nameLayouts;                  // where its name and money are written
	/**
	 * These are static but built by each constructor, so the last screen built owns them.
	 */
	public static Button infoItem;
	public static Button quitItem;

	public int entryFee;
	public int gameMode;
	public int currentTurn = -1;
	public boolean playing;                            // a round is being played at the table
	public boolean submitted;
	public boolean resultShown;
	public Button leftKey;
	public Button rightKey;
	public Button selectButton;
	public Button confirmButton;
	public Button inviteItem;
	public Button joinItem;
	public Button watchItem;
	public Button backItem;
	private Button startButton;
	/**
	 * One per seat by seat number, with null meaning no text.
	 */
	private String[] seatTexts = new String[5];

	// A point on the screen and how text written there is aligned.
	static final class Spot {
		int x;
		int y;
		int align;

		Spot(int x, int y, int align) {
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}

	/**
	 * Builds the entries every table shares, and the subclass decides which ones show.
	 */
	protected TableScreen() {
		startButton = new Button("B\u1eaft \u0111\u1ea7u", new Runnable() {
			public void run() {
				requestStart();
			}
		});
		selectButton = new Button("Ch\u1ecdn", new Runnable() {
			public void run() {
				selectSlot();
			}
		});
		confirmButton = new Button("Xong", new Runnable() {
			public void run() {
				cancelSelection();
			}
		});
		inviteItem = new Button("M\u1eddi ch\u01a1i", new FindPlayerAction(this));
		joinItem = new Button("S\u1eb5n s\u00e0ng", new Runnable() {
			public void run() {
				NetworkSender.instance.send(6, roomId, tableId, new int[0]);
			}
		});
		watchItem = new Button("Xem", new Runnable() {
			public void run() {
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < players.size(); i++) {
					PlayerState player = (PlayerState) players.elementAt(i);
					// Only occupied seats are listed, and each line ends with a newline, the last
					// one included.
					if (player.id != -1) {
						text.append(player.name).append(": ").append(player.coins).append("$\n");
					}
				}
				Canvas.showMessage(text.toString());
			}
		});
		// A null action, so choosing it only returns to the table.
		backItem = new Button("Tr\u1edf v\u1ec1", null);
		infoItem = new Button("Th\u00f4ng tin", new Runnable() {
			public void run() {
				Canvas.showMessage(new StringBuffer("Ph\u00f2ng ").append(roomId).append(", b\u00e0n ").append(tableId).append(", m\u1ee9c c\u01b0\u1ee3c ").append(entryFee).toString());
			}
		});
		quitItem = new Button("R\u1eddi b\u00e0n", new Runnable() {
			public void run() {
				onLeaveAttempt();
			}
		});
	}

	protected abstract void requestStart();

	protected abstract void openMenu();

	public abstract void selectSlot();

	protected abstract void cancelSelection();

	public abstract void leaveTable();

	public static int countSeated() {
		int count = 0;
		for (int i = 0; i < players.size(); i++) {
			if (((PlayerState) players.elementAt(i)).id != -1) {
				count++;
			}
		}
		return count;
	}

	// The seat of the player with this id, or -1.
	public static int seatOf(int id) {
		for (int i = 0; i < players.size(); i++) {
			if (((PlayerState) players.elementAt(i)).id == id) {
				return i;
			}
		}
		return -1;
	}

	// Starts the timer of a new phase.
	public void refreshTurn() {
		// Kept in whole seconds, and elapsed restarts with it.
		startedAt = System.currentTimeMillis() / 1000L;
		elapsed = 0;
	}

	// Takes the soft keys away while a request waits for the server's answer.
	public void resetPending() {
		// refreshItems gives the keys back between rounds.
		leftKey = null;
		rightKey = null;
	}

	// Between rounds the owner's left key starts a round, and the right key opens the menu.
	public void refreshItems() {
		// During a round, after submitting, or while results show, the keys are left as they are.
		if (!playing && !submitted && !resultShown) {
			// Only the owner gets the start key, compared by player id.
			leftKey = ownerId == GameMidlet.localPlayer.id ? startButton : null;
			rightKey = null;
		}
	}

	// Writes a text, such as a round's score, by the player's seat.
	public void showPlayerText(int id, String text) {
		// The id must be seated, because seatOf's -1 is not an index.
		seatTexts[seatOf(id)] = text;
	}

	// Clears the texts by the seats.
	public void clearSeatTexts() {
		for (int i = 0; i < seatTexts.length; i++) {
			seatTexts[i] = null;
		}
	}

	protected void onReset() {
		clearSeatTexts();
	}

	protected void onLeaveAttempt() {
		leaveTable();
	}

	public void hideMenus() {
		Canvas.display.setCurrent(Canvas.instance);
	}

	// Lays the seats out anew for the screen: avatars 0-1 on the left, 2 at the top centre and 3-4
	// on the right, each name and its money under the avatar.
	public void refreshSeats() {
		int width = Canvas.screenWidth;
		int middle = Canvas.screenHeight / 2;
		// On a 240x320 screen the middle is 160, so the avatars stand at (16,150), (16,220),
		// (120,70), (224,150) and (224,220).
		seatPositions = new Spot[] {new Spot(16, middle - 10, 0), new Spot(16, middle + 60, 0), new Spot(width / 2, middle - 90, 2), new Spot(width - 16, middle - 10, 1), new Spot(width - 16, middle + 60, 1)};
		nameLayouts = new Spot[5];
		for (int i = 0; i < 5; i++) {
			Spot seat = seatPositions[i];
			// Right-aligned names end 2 px from the screen's edge, not at the avatar, and every
			// name sits 2 px below the avatar's foot.
			nameLayouts[i] = new Spot(seat.align == 1 ? width - 2 : seat.x, seat.y + 2, seat.align);
		}
	}

	// Moves the flying texts and counts down the notice.
	public void updateState() {
		// The loop runs backwards so that removing an element never skips the next one.
		for (int i = Canvas.floatTexts.size() - 1; i >= 0; i--) {
			FloatingText floatText = (FloatingText) Canvas.floatTexts.elementAt(i);
			floatText.update();
			if (!floatText.visible) {
				Canvas.floatTexts.removeElementAt(i);
			}
		}
		if (Canvas.noticeTicks > 0) {
			Canvas.noticeTicks--;
		}
	}

	// The soft keys: the left one runs its key, the right one its key or, when it has none, the menu.
	public void handleInput() {
		if (Canvas.keys[Canvas.LEFT_SOFT]) {
			// The key is cleared before its action runs, so one press runs it once.
			Canvas.keys[Canvas.LEFT_SOFT] = false;
			if (leftKey != null) {
				leftKey.action.run();
			}
		}
		if (Canvas.keys[Canvas.RIGHT_SOFT]) {
			Canvas.keys[Canvas.RIGHT_SOFT] = false;
			if (rightKey != null) {
				rightKey.action.run();
			} else {
				openMenu();
			}
		}
	}

	public void renderScreen(Graphics graphics) {
		graphics.setColor(0x006000);
		graphics.fillRect(0, 0, Canvas.screenWidth, Canvas.screenHeight);
	}

	// The texts by the occupied seats, the flying texts and the notice.
	public void renderOverlay(Graphics graphics) {
		for (int i = 0; i < seatTexts.length; i++) {
			// Texts by empty seats are kept but not drawn.
			if (seatTexts[i] != null && ((PlayerState) players.elementAt(i)).id != -1) {
				// Beside the avatar, on the side of the table's middle.
				Spot seat = seatPositions[seatIndex[i]];
				// The text goes 14 px toward the middle and 22 px above the avatar's foot. The top
				// centre seat, with align 2, gets left-aligned text starting 14 px to its right.
				FontRenderer.largeFont.drawText(graphics, seatTexts[i], seat.x + (seat.align == 1 ? -14 : 14), seat.y - 22, seat.align == 1 ? 1 : 0);
			}
		}
		for (int i = 0; i < Canvas.floatTexts.size(); i++) {
			((FloatingText) Canvas.floatTexts.elementAt(i)).draw(graphics);
		}
		if (Canvas.noticeTicks > 0) {
			// 40 px above the bottom, clear of the soft key line.
			FontRenderer.largeFont.drawText(graphics, Canvas.notice, Canvas.centerX, Canvas.screenHeight - 40, 2);
		}
	}

	// The soft keys' labels along the bottom.
	public void renderHud(Graphics graphics) {
		if (leftKey != null) {
			FontRenderer.smallFont.drawText(graphics, leftKey.label, 2, Canvas.screenHeight - 14, 0);
		}
		// With no right key the label falls back to Menu, which matches handleInput opening the
		// menu.
		FontRenderer.smallFont.drawText(graphics, rightKey != null ? rightKey.label : "Menu", Canvas.screenWidth - 2, Canvas.screenHeight - 14, 1);
	}
}
